/*
 * Builds the shared chrome for the shop screens: a toolbar colored from session settings, a header
 * logo, a bottom bar of home, wishlist, notification and account shortcuts, and a navigation
 * drawer hosted by Ced_FragmentDrawer. onCreate finds the views and wires the click routing,
 * onResume rebuilds the drawer entries and attaches the drawer fragment, and onCreateOptionsMenu
 * adds a tinted search icon and a cart badge. Every route reads the one
 * MageNative_SessionManagement taken from the application object, so the stored theme, login flag
 * and drawer state decide which screen opens. Public helpers let other code open or close the
 * drawer, hide the bottom bar or highlight one bottom icon.
 */
package com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_CartListing;
import com.meldevex.application.Ced_MageNative_Activity.Ced_Search;
import com.meldevex.application.Ced_MageNative_Activity.Ced_UserProfile;
import com.meldevex.application.Ced_MageNative_Activity.CustomHomepage;
import com.meldevex.application.Ced_MageNative_Activity.Login;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainActivity;
import com.meldevex.application.Ced_MageNative_Activity.WishList;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_Notification.Ced_Notification_Activity;
import com.meldevex.application.R;

/**
 * Implements FragmentDrawerListener so the drawer fragment can report taps back to this activity
 * through onDrawerItemSelected once setDrawerListener has run in onResume.
 */
public class MageNative_NavigationActivity extends AppCompatActivity implements Ced_FragmentDrawer.FragmentDrawerListener {

    RelativeLayout bottom_toolbar;
    ImageView drawer_menu;
    ImageView home_icon;
    ImageView header_image;
    ImageView wish_icon;
    ImageView notification_icon;
    ImageView user_icon;
    /**
     * Parallel with items_drawables: index 0 is the sign-in or sign-out entry and index 1 is
     * Notifications. Both arrays are rebuilt on every onResume.
     */
    private String[] items;
    private Integer[] items_drawables;
    private Toolbar mToolbar;
    AutoCompleteTextView autocomplete_editText;
    /**
     * Assigned in onCreate before any listener or the options menu reads it, so every handler
     * below depends on onCreate having finished.
     */
    MageNative_SessionManagement cedSessionManagement;
    /**
     * Set only in onResume, so openDrawer and closedrawer need onResume to have run at least once.
     */
    private Ced_FragmentDrawer drawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.magenative_nav_main);
        // Keeps the soft keyboard hidden when the screen opens, even if a text field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        bottom_toolbar = (RelativeLayout) findViewById(R.id.bottom_toolbar);
        drawer_menu = (ImageView) findViewById(R.id.drawer_menu);
        home_icon = (ImageView) findViewById(R.id.home_icon);
        header_image = (ImageView) findViewById(R.id.header_image);
        wish_icon = (ImageView) findViewById(R.id.wish_icon);
        notification_icon = (ImageView) findViewById(R.id.notification_icon);
        user_icon = (ImageView) findViewById(R.id.user_icon);

        AnalyticsApplication mageApplication = (AnalyticsApplication) getApplication();
        // Fetched before the Glide call and the listeners, because all of them read session
        // values.
        cedSessionManagement = mageApplication.getSession();

        // The logo source comes from the session. woologo shows while the image loads and stays if
        // the load fails.
        Glide.with(this).load(cedSessionManagement.get_header_logo_image())
                .placeholder(R.drawable.woologo).error(R.drawable.woologo).into(header_image);

        header_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Picks the home screen by theme: a theme string equal to the defaultxt resource
                // opens MageNative_Homepage, and any other value opens CustomHomepage.
                if (cedSessionManagement.get_theme().equals(getResources().getString(R.string.defaultxt))) {
                    intent = new Intent(MageNative_NavigationActivity.this, MageNative_Homepage.class);
                } else {
                    intent = new Intent(MageNative_NavigationActivity.this, CustomHomepage.class);
                }
                // With SINGLE_TOP, a target activity already at the top of the task is reused
                // rather than stacked as a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        LinearLayout drawer_menu_sect = (LinearLayout) findViewById(R.id.drawer_menu_sect);
        LinearLayout home_icon_sect = (LinearLayout) findViewById(R.id.home_icon_sect);
        LinearLayout wish_icon_sect = (LinearLayout) findViewById(R.id.wish_icon_sect);
        LinearLayout notification_icon_sect = (LinearLayout) findViewById(R.id.notification_icon_sect);
        LinearLayout user_icon_sect = (LinearLayout) findViewById(R.id.user_icon_sect);

        // Uses the same theme-based routing as the header logo, so both lead to the same home
        // screen.
        home_icon_sect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (cedSessionManagement.get_theme().equals(getResources().getString(R.string.defaultxt))) {
                    intent = new Intent(MageNative_NavigationActivity.this, MageNative_Homepage.class);
                } else {
                    intent = new Intent(MageNative_NavigationActivity.this, CustomHomepage.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        wish_icon_sect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users open the wishlist. Guests open Login, and that intent has no
                // SINGLE_TOP flag, so repeated taps can stack Login screens.
                if (cedSessionManagement.islogin()) {
                    Intent intent = new Intent(MageNative_NavigationActivity.this, WishList.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                } else {
                    Intent intent = new Intent(MageNative_NavigationActivity.this, Login.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }
        });

        // Notifications open whether or not the user is logged in.
        notification_icon_sect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MageNative_NavigationActivity.this, Ced_Notification_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

            }
        });

        // Uses the same login gate as the wishlist, with Ced_UserProfile as the target for
        // logged-in users.
        user_icon_sect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cedSessionManagement.islogin()) {
                    Intent intent = new Intent(MageNative_NavigationActivity.this, Ced_UserProfile.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                } else {
                    Intent intent = new Intent(MageNative_NavigationActivity.this, Login.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }
        });

        // The click listener is on the whole section layout rather than the icon, so taps anywhere
        // in the section open the drawer.
        drawer_menu_sect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        mToolbar = (Toolbar) findViewById(R.id.MageNative_toolbar);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything else. The session's navigation bar color must
        // therefore be stored in a parseable form, or onCreate fails here.
        mToolbar.setBackgroundColor(Color.parseColor(cedSessionManagement.get_navigation_bar_color_field()));
        // Sets the translucent status flag, then clears it from the window attributes
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getAttributes().flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The getSupportActionBar calls below need this toolbar to be installed as the action bar
        // first.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Home-button taps arrive in onOptionsItemSelected as android.R.id.home, where they toggle
        // the drawer.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    protected void onResume() {

        // The login check runs on every resume, so the labels update after returning from Login.
        // For example, a logged-in user gets the SignOut text with the sign_out icon, and a guest
        // gets SignIn with sign_in. Notifications and ring always stay at index 1.
        if (cedSessionManagement.islogin()) {
            items = new String[]{getResources().getString(R.string.SignOut), getResources().getString(R.string.Notifications)};
            items_drawables = new Integer[]{R.drawable.sign_out, R.drawable.ring};
        } else {
            items = new String[]{getResources().getString(R.string.SignIn), getResources().getString(R.string.Notifications)};
            items_drawables = new Integer[]{R.drawable.sign_in, R.drawable.ring};
        }

        // The drawer fragment is declared in the layout and is only looked up here. setUp receives
        // the drawer layout and the toolbar, and the listener is registered again on each resume.
        drawerFragment = (Ced_FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.MageNative_fragment_navigation_drawer);
        drawerFragment.setUp(R.id.MageNative_fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.MageNative_drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.magenative_menu_main, menu);
        MenuItem cart_iconitem = menu.findItem(R.id.MageNative_action_cart);
        // Replaces the cart item's icon with a custom layout so a count badge can be drawn over
        // it. The count view it produces is fetched on the next line.
        MenuItemCompat.setActionView(cart_iconitem, R.layout.magenative_feed_update_count);

        View count = MenuItemCompat.getActionView(cart_iconitem);
        MenuItem search_icon = menu.findItem(R.id.MageNative_action_search);
        // SRC_ATOP paints the tint color only over the icon's opaque pixels, so the icon keeps its
        // shape. The tint string follows the same parseColor rules as the toolbar color.
        search_icon.getIcon().setColorFilter(Color.parseColor(cedSessionManagement.get_navigation_tint_color_field()), PorterDuff.Mode.SRC_ATOP);
        // Returns the same action view as count, cast here so the bell image inside can be tinted.
        FrameLayout rootView = (FrameLayout) menu.findItem(R.id.MageNative_action_cart).getActionView();
        ImageView cartImage = (ImageView) rootView.findViewById(R.id.MageNative_hotlist_bell);
        cartImage.setColorFilter(Color.parseColor(cedSessionManagement.get_navigation_tint_color_field()), PorterDuff.Mode.SRC_ATOP);
        // latestcartcount is a static string shared through MageNative_MainActivity. A value of
        // "0" shows "0", and any other value is shown as given, for example "3".
        if (MageNative_MainActivity.latestcartcount.equals("0")) {
            ((TextView) count.findViewById(R.id.MageNative_hotlist_hot)).setText("0");
            Log.i("cartcount", "if true count 0");
        } else {
            ((TextView) count.findViewById(R.id.MageNative_hotlist_hot))
                    .setText(MageNative_MainActivity.latestcartcount);
            Log.i("cartcount", "else executes " + MageNative_MainActivity.latestcartcount);
        }
        // Clicks on the custom action view are handled by this listener, which opens the cart with
        // the same flags and animation as the menu case below.
        count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MageNative_NavigationActivity.this, Ced_CartListing.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The drawer state is also stored as a string in the session. A null value means the
            // drawer has never been toggled, so it opens and "open" is stored. Otherwise this
            // screen's own drawer decides, since the stored string is shared by every screen: an
            // open drawer closes and "close" is stored, a closed one opens and "open" is stored.
            case android.R.id.home:
                // Toggle this screen's drawer
                if (cedSessionManagement.getdrawer() != null) {
                    if (((DrawerLayout) findViewById(R.id.MageNative_drawer_layout)).isDrawerOpen(findViewById(R.id.MageNative_fragment_navigation_drawer))) {
                        Log.i("firsttime", "open");
                        closedrawer();
                        cedSessionManagement.drawer("close");
                    } else {
                        Log.i("firsttime", "close");
                        openDrawer();
                        cedSessionManagement.drawer("open");
                    }
                } else {
                    Log.i("firsttime", "IN");
                    openDrawer();
                    cedSessionManagement.drawer("open");
                }
                return true;

            // Cart and search both open with SINGLE_TOP and the same slide animation used
            // everywhere in this activity.
            case R.id.MageNative_action_cart:
                Log.i("cartdata", "case action cart executes");
                Intent intent = new Intent(this, Ced_CartListing.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                return true;
            case R.id.MageNative_action_search:
                Intent searchIntent = new Intent(this, Ced_Search.class);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(searchIntent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                return true;
            default:
                // Menu items not matched above are passed to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {

    }

    /**
     * Delegates to the fragment assigned in onResume. The public opener and closer do not update
     * the drawer string in the session; only the home-button toggle does.
     */
    public void openDrawer() {
        drawerFragment.open();
    }

    public void closedrawer() {
        drawerFragment.close();
    }

    /**
     * GONE also removes the bar from the layout, so the content can use its space.
     */
    public void hide_toolbar() {
        bottom_toolbar.setVisibility(View.GONE);
    }

    /**
     * Each selection helper tints one bottom icon with the session's color and sets the other
     * three icons back to their default drawables. The color string follows the parseColor rules
     * noted for the toolbar.
     */
    public void home_selected() {
        home_icon.setColorFilter(Color.parseColor(cedSessionManagement.get_color_field()));
        wish_icon.setImageResource(R.drawable.wishlist);
        notification_icon.setImageResource(R.drawable.ring);
        user_icon.setImageResource(R.drawable.user);
    }

    public void wishlist_selected() {
        home_icon.setImageResource(R.drawable.home);
        wish_icon.setColorFilter(Color.parseColor(cedSessionManagement.get_color_field()));
        notification_icon.setImageResource(R.drawable.ring);
        user_icon.setImageResource(R.drawable.user);
    }

    public void notification_selected() {
        home_icon.setImageResource(R.drawable.home);
        wish_icon.setImageResource(R.drawable.wishlist);
        notification_icon.setColorFilter(Color.parseColor(cedSessionManagement.get_color_field()));
        user_icon.setImageResource(R.drawable.user);
    }

    public void account_selected() {
        home_icon.setImageResource(R.drawable.home);
        wish_icon.setImageResource(R.drawable.wishlist);
        notification_icon.setImageResource(R.drawable.ring);
        user_icon.setColorFilter(Color.parseColor(cedSessionManagement.get_color_field()));
    }


}
