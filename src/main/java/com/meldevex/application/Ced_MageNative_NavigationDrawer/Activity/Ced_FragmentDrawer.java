/*
 * Builds and runs the app's navigation drawer as a fragment. It shows a header with the user's
 * name and email on a session-colored background, a short list of top-level categories, and rows
 * that open other activities or log the user out. Category and store lists come from a
 * fragment-scoped Category view model. onCreateView requests categories only when the static cache
 * MageNative_MainActivity.categories is empty, and the LiveData observers set in onCreate pass
 * results to checkstatus and getLanguage, which build views through createcategories and
 * setLanguage. The host activity must call setUp before open or close are used, because setUp is
 * the only place that sets mDrawerLayout and containerView. Picking a theme or store saves it in
 * the session and restarts MageNative_MainActivity as a fresh task.
 */
package com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.login.LoginManager;
import com.meldevex.application.Ced_MageNative_Activity.AnalyticsApplication;
import com.meldevex.application.Ced_MageNative_Activity.Ced_MyDownloadableProducts;
import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_Activity.Ced_ProductListing;
import com.meldevex.application.Ced_MageNative_Activity.Ced_Sub_Categories;
import com.meldevex.application.Ced_MageNative_Activity.Ced_UserProfile;
import com.meldevex.application.Ced_MageNative_Activity.CustomHomepage;
import com.meldevex.application.Ced_MageNative_Activity.Login;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainActivity;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainCategories;
import com.meldevex.application.Ced_MageNative_Activity.WishList;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.Ced_MageNative_Notification.Ced_Notification_Activity;
import com.meldevex.application.Ced_MageNative_OrderActivity.MageNative_OrderListing;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Category;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields are filled in three stages, in this order: onCreate (session, view model,
 * loader), onCreateView (views and click handlers) and setUp (drawer layout and toggle).
 */
public class Ced_FragmentDrawer extends Fragment {

    /**
     * Progress loader passed to the view model's fetch calls. It is created in onCreate so it
     * exists before onCreateView may start a category fetch.
     */
    private Ced_NewLoader ced_newLoader;
    private TextView more;
    private LinearLayout main_categories_layout;
    private RelativeLayout more_categories;
    /**
     * Obtained with ViewModelProviders.of(this), so it is scoped to this fragment and keeps its
     * last results across configuration changes.
     */
    private Category category;
    private RelativeLayout header,logout_user;
    private TextView username, emailid, profile,store, myorder;
    /**
     * Session read from the application object. It supplies login state, colors, theme name, store
     * id and user details, and it records the drawer's open or closed state.
     */
    private MageNative_SessionManagement cedSessionManagement;
    private TextView mydownloads;
    private TextView wishlist;
    private TextView notifications;
    /**
     * The toggle, the layout and the container view are set only in setUp. open and close read
     * mDrawerLayout and containerView.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private FragmentDrawerListener drawerListener;
    private View containerView;

    /**
     * Only stores the listener reference.
     */
    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is attached by onCreate, so the cast to AnalyticsApplication reaches the
        // app-wide session object.
        cedSessionManagement = ((AnalyticsApplication) getActivity().getApplication()).getSession();
        category = ViewModelProviders.of(this).get(Category.class);
        // Both observers are tied to the fragment's lifecycle. Results that arrive while the
        // fragment is stopped are delivered when it starts again. A result that the view model
        // kept through a rotation was handled by the fragment before this one, so it is skipped.
        Apirequest kept = category.getData().getValue(), keptLanguage = category.getResponseLanguage().getValue();
        category.getData().observe(this, result -> { if (result != kept) checkstatus(result); });
        category.getResponseLanguage().observe(this, result -> { if (result != keptLanguage) getLanguage(result); });

        // Created after the observers are registered but before onCreateView runs, which may pass
        // it to category.getCatgories.
        ced_newLoader = new Ced_NewLoader(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.magenative_fragment_navigation_drawer, container, false);

        CardView shop_for = (CardView) view.findViewById(R.id.shopfor);
        more_categories = (RelativeLayout) view.findViewById(R.id.more_categories);
        more = (TextView) view.findViewById(R.id.more);
        // Opens the full main-categories screen with the slide animation and closes the drawer.
        // close() relies on setUp having been called.
        shop_for.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent main_categories = new Intent(getActivity(), MageNative_MainCategories.class);
                startActivity(main_categories);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                close();

            }
        });
        header = (RelativeLayout) view.findViewById(R.id.header);
        username = (TextView) view.findViewById(R.id.username);
        emailid = (TextView) view.findViewById(R.id.emailid);
        profile = (TextView) view.findViewById(R.id.profile);
        myorder = (TextView) view.findViewById(R.id.myorder);
        notifications = (TextView) view.findViewById(R.id.notifications);
        mydownloads = (TextView) view.findViewById(R.id.mydownloads);

        store = (TextView) view.findViewById(R.id.store);

        main_categories_layout = (LinearLayout) view.findViewById(R.id.drawermain_categories);

        logout_user = (RelativeLayout) view.findViewById(R.id.logout_user);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // session's color field must hold a color such as "#RRGGBB".
        header.setBackgroundColor(Color.parseColor(cedSessionManagement.get_color_field()));


        // Logout is offered only to a logged-in user. onResume shows it after a login elsewhere.
        if (cedSessionManagement.islogin())
            logout_user.setVisibility(View.VISIBLE);
        else
            logout_user.setVisibility(View.GONE);

        // An empty static cache means no successful category response is held, either because none
        // was fetched or because createcategories cleared it after a failed answer. A non-empty
        // cache is reused without a request. Both paths end in createcategories, the fetch path
        // going through the observer and checkstatus.
        if (MageNative_MainActivity.categories.equals("")) {
            category.getCatgories(ced_newLoader);
        } else {
            createcategories(MageNative_MainActivity.categories);
        }

        // Asks for confirmation before clearing the session.
        logout_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(R.string.app_name);
                    alert.setIcon(R.mipmap.ic_launcher);
                    alert.setMessage(R.string.surelogout);

                    // The cancel handler is empty. The dialog closes on its own when the button is
                    // tapped.
                    alert.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                }
                            });
                    alert.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    // Resets the static cart count shown elsewhere before the
                                    // session is cleared.
                                    MageNative_MainActivity.latestcartcount = "0";
                                    cedSessionManagement.logout();
                                    // Also logs out of the Facebook SDK login, so the next
                                    // Facebook login does not reuse the old account.
                                    LoginManager.getInstance().logOut();
                                    Intent home;
                                    // Chooses the home screen from the stored theme. The stored
                                    // value is compared with the string resource
                                    // R.string.defaultxt, which the theme picker saves as a button
                                    // label.
                                    if (cedSessionManagement.get_theme().equals(getResources().getString(R.string.defaultxt))) {
                                        home = new Intent(getActivity(), MageNative_Homepage.class);
                                    } else {
                                        home = new Intent(getActivity(), CustomHomepage.class);
                                    }
                                    // CLEAR_TASK together with NEW_TASK empties the back stack, so
                                    // Back cannot return to screens opened while logged in.
                                    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(home);
                                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                    // Finishes the host activity as well, after the new task has
                                    // been started.
                                    getActivity().finish();

                                }
                            });
                    alert.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Tapping the header opens the profile when logged in and the login screen otherwise. Both
        // paths close the drawer.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cedSessionManagement.islogin()) {
                    Intent profile = new Intent(getActivity(), Ced_UserProfile.class);
                    startActivity(profile);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                } else {
                    Intent profile = new Intent(getActivity(), Login.class);
                    startActivity(profile);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                }
            }
        });

        // Uses the same routing as the header: profile for a logged-in user, login otherwise.
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cedSessionManagement.islogin()) {
                    Intent profile = new Intent(getActivity(), Ced_UserProfile.class);
                    startActivity(profile);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                } else {
                    Intent profile = new Intent(getActivity(), Login.class);
                    startActivity(profile);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                }

            }
        });
        wishlist = (TextView) view.findViewById(R.id.wishlist);
        // The wishlist needs a logged-in user. Others are sent to Login instead.
        wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cedSessionManagement.islogin()) {
                    Intent wishlist = new Intent(getActivity(), WishList.class);
                    startActivity(wishlist);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                } else {
                    Intent wishlist = new Intent(getActivity(), Login.class);
                    startActivity(wishlist);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                }

            }
        });


        // The order list needs a logged-in user. Others are sent to Login.
        myorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cedSessionManagement.islogin()) {
                    Intent myorder = new Intent(getActivity(), MageNative_OrderListing.class);
                    startActivity(myorder);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                } else {
                    Intent myorder = new Intent(getActivity(), Login.class);
                    startActivity(myorder);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                }

            }
        });

        // Downloadable products need a logged-in user. Others are sent to Login.
        mydownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cedSessionManagement.islogin()) {
                    Intent mydownloads = new Intent(getActivity(), Ced_MyDownloadableProducts.class);
                    startActivity(mydownloads);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                } else {
                    Intent mydownloads = new Intent(getActivity(), Login.class);
                    startActivity(mydownloads);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                }

            }
        });

        // Opens the same main-categories screen as the shop-for card. The row is shown only when
        // createcategories finds five or more categories.
        more_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent main_categories = new Intent(getActivity(), MageNative_MainCategories.class);
                startActivity(main_categories);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                close();

            }
        });
        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notification = new Intent(getActivity(),Ced_Notification_Activity.class);
                // SINGLE_TOP reuses the notification activity if it is already on top instead of
                // stacking a second one. Unlike the other rows, this handler does not close the
                // drawer.
                notification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(notification);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        // Theme picker: a dialog with two radio buttons whose labels are the values stored as the
        // theme.
        RelativeLayout theme_section = (RelativeLayout)view.findViewById(R.id.theme_section);

        theme_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws NullPointerException when the fragment is no longer
                // attached, instead of passing null to the Dialog constructor.
                Dialog listDialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.PauseDialog);
                listDialog.setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.change_theme) + "</font>"));
                // Reuses the sort-options layout as a container. The radio group is added into its
                // sortbylayout child after the dialog is shown.
                View convertView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.magenative_custom_options_sort, null, false);
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.sortbylayout);
                listDialog.setContentView(convertView);
                listDialog.setCancelable(true);
                listDialog.show();
                // Two fixed options: index 0 is labelled with R.string.defaultxt and index 1 with
                // R.string.custom.
                final RadioButton[] rdbtn = new RadioButton[2];
                RadioGroup curr = new RadioGroup(getActivity());
                linearLayout.addView(curr);

                for (int i = 0; i < 2; i++) {
                    rdbtn[i] = new RadioButton(getActivity());
                    rdbtn[i].setTextColor(getResources().getColor(R.color.black));
                    rdbtn[i].setButtonTintList(ColorStateList.valueOf(Color.parseColor("#000000")));
                    curr.addView(rdbtn[i]);

                    if (i==0)
                        rdbtn[i].setText(R.string.defaultxt);
                    else
                        rdbtn[i].setText(R.string.custom);

                    // A per-iteration copy of i, because the anonymous listener can only capture
                    // effectively final locals.
                    int finalI1 = i;
                    rdbtn[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saves the button's visible label as the theme. For example, choosing
                            // index 0 stores the text of R.string.defaultxt, and the logout
                            // handler later compares the theme with that same resource string to
                            // pick MageNative_Homepage.
                            cedSessionManagement.set_theme(rdbtn[finalI1].getText().toString());
                            if (listDialog.isShowing())
                                listDialog.dismiss();
                            // Restarts the main activity as a new, cleared task so every screen is
                            // rebuilt with the new theme.
                            Intent main_activity = new Intent(getActivity(), MageNative_MainActivity.class);
                            main_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            main_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(main_activity);
                            getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        }
                    });

                    // Pre-checks the button whose label equals the stored theme. If neither label
                    // matches, no button is checked. setChecked does not fire the OnClickListener,
                    // so no restart is triggered here.
                    if (rdbtn[i].getText().toString().equals(cedSessionManagement.get_theme()))
                        rdbtn[i].setChecked(true);
                }
            }
        });

        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the fetch. The result arrives through the getResponseLanguage
                // observer, then getLanguage, then setLanguage.
                category.getLanguage(ced_newLoader);

            }
        });

        return view;
    }

    /**
     * Shows a store-picker dialog from a JSON array of objects, each with "name" and "id".
     * Choosing one saves its id, applies the language and restarts the main activity.
     */
    private void setLanguage(String response) {
        try {

            String lang_id_current;
            // A stored id equal to the text "null" is treated as no selection, so lang_id_current
            // becomes "" and normally no button is pre-checked.
            if(!cedSessionManagement.get_store_id().equals("null")){
                lang_id_current = cedSessionManagement.get_store_id();
            } else{
                lang_id_current = "";
            }

            // Maps each visible store name to its id. If two entries share a name, the later id
            // overwrites the earlier one, and both buttons then resolve to it.
            HashMap<String,String> lang_id = new HashMap<>();

            Dialog listDialog = new Dialog(getActivity(), R.style.PauseDialog);
            // Recolors the view at index 1 inside the dialog decor's first child, relying on the
            // child structure of the R.style.PauseDialog window.
            ViewGroup parentView  = (ViewGroup) ((ViewGroup)listDialog.getWindow().getDecorView()).getChildAt(0);
            View seperator = parentView.getChildAt(1);
            seperator.setBackgroundColor(getActivity().getResources().getColor(R.color.BLACK_444));
            listDialog.setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.selectstore) + "</font>"));
            View convertView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.magenative_custom_options_sort, null, false);

            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.sortbylayout);

            // Looks up a framework drawable by name at run time. getIdentifier returns 0 when the
            // name is not found, and setButtonDrawable(0) then leaves the button with no drawable.
            Resources vResources = Resources.getSystem();
            int currentRadio = vResources.getIdentifier("btn_check_holo_light", "drawable", "android");

            listDialog.setContentView(convertView);
            listDialog.setCancelable(true);
            // The dialog is shown before the response is parsed. If parsing fails partway, it
            // stays open with the buttons added up to that point.
            listDialog.show();

            JSONArray languages = new JSONArray(response);

            // One radio button per array entry. An empty array gives a dialog with an empty group.
            final RadioButton[] rdbtn = new RadioButton[languages.length()];
            RadioGroup curr = new RadioGroup(getActivity());

            linearLayout.addView(curr);

            for (int i = 0; i < languages.length(); i++) {

                JSONObject language = languages.getJSONObject(i);
                lang_id.put(language.getString("name"), language.getString("id"));

                rdbtn[i] = new RadioButton(getActivity());
                rdbtn[i].setTextColor(getResources().getColor(R.color.black));

                rdbtn[i].setButtonDrawable(currentRadio);

                curr.addView(rdbtn[i]);

                rdbtn[i].setText(language.getString("name"));

                // A per-iteration copy of i, captured by the click listener.
                int finalI = i;
                rdbtn[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Resolves the id from the button's label through lang_id. For example, an
                        // entry {"name":"English","id":"1"} gives a button "English" whose tap
                        // stores store id "1".
                        String language_name = rdbtn[finalI].getText().toString();
                        String id = lang_id.get(language_name);

                        // Saves the store id and empties the category cache, so the restarted
                        // drawer fetches categories again for the new store. The application's
                        // language helper then applies the saved id to the activity.
                        cedSessionManagement.set_storeid(id);
                        MageNative_MainActivity.categories = "";
                        ((AnalyticsApplication) getActivity().getApplication()).getlang().setLanguagetoLoad(cedSessionManagement.get_store_id(), getActivity());
                        if (listDialog.isShowing()) {

                            listDialog.dismiss();

                        }
                        // Restarts the main activity as a new, cleared task so all screens reload
                        // for the chosen store.
                        Intent main_activity = new Intent(getActivity(), MageNative_MainActivity.class);
                        main_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        main_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(main_activity);
                        getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                    }
                });

                // Logs each entry's id next to the saved id.
                Log.i("languageid","object id "+language.getString("id")+" saved id "+lang_id_current);
                // String comparison of ids, so "1" matches only "1". When the saved id was "null",
                // only an entry with id "" would match.
                if (language.getString("id").equals(lang_id_current)) {
                    rdbtn[i].setChecked(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles category LiveData results. Only SUCCESS acts: it caches the response text in the
     * static field and builds the rows. LOADING and ERROR leave the drawer unchanged.
     */
    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS: {
                // Caching the raw response here lets later drawers skip the request in
                // onCreateView. createcategories empties the cache again if the response is not
                // "success".
                MageNative_MainActivity.categories = apirequest.data.toString();
                createcategories(MageNative_MainActivity.categories);
            }
            break;
            case LOADING: {}
            break;
            case ERROR: {}
            break;
        }
    }

    /**
     * Handles store-list LiveData results. Each SUCCESS value opens a new store dialog, and
     * LOADING and ERROR do nothing.
     */
    private void getLanguage(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS: {
                setLanguage(apirequest.data.toString());
            }
            break;
            case LOADING: {}
            break;
            case ERROR: {}
            break;
        }
    }

    /**
     * Parses {"status":"success","data":{"categories":[...]}} and adds one row per category, up to
     * five, each with category_name, category_id and has_child. Rows are added to whatever
     * main_categories_layout already holds. Five or more categories show the "more" row. With 7
     * categories the first 5 get rows and "more" is shown. With exactly 5, all 5 get rows and
     * "more" is still shown. With 3, 3 rows appear and "more" is hidden.
     */
    private void createcategories(String category_data) {

        try {

            JSONObject category_json = new JSONObject(category_data);
            if (category_json.getString("status").equals("success")) {
                JSONObject category_data_json = category_json.getJSONObject("data");
                JSONArray categories = category_data_json.getJSONArray("categories");
                if (categories.length() > 0) {

                    if (categories.length() >= 5) {
                        more_categories.setVisibility(View.VISIBLE);
                        // Only the first five entries get rows. The rest are reachable through the
                        // "more" row.
                        for (int i = 0; i < 5; i++) {

                            JSONObject current_category = categories.getJSONObject(i);

                            View myView = View.inflate(getActivity(), R.layout.magenative_drawer_categories, null);

                            LinearLayout main_layout = (LinearLayout) myView.findViewById(R.id.main_cat_layout);
                            TextView cat_title = (TextView) myView.findViewById(R.id.cat_title);
                            // Hidden text views hold each row's data. The click handler reads
                            // cat_id and has_child back from them instead of from the JSON.
                            TextView cat_id = (TextView) myView.findViewById(R.id.cat_id);

                            String cat_tittle_replace = current_category.getString("category_name");
                            // Names can arrive HTML-escaped. Only "&amp;" is turned back into "&";
                            // other entities are shown as they are.
                            if(cat_tittle_replace.contains("&amp;"))
                                cat_title.setText(cat_tittle_replace.replace("&amp;","&"));
                            else
                                cat_title.setText(current_category.getString("category_name"));

                            cat_id.setText(current_category.getString("category_id"));
                            TextView has_child = (TextView) myView.findViewById(R.id.has_child);

                            // The boolean is stored as the text "true" or "false", which the click
                            // handler compares with "true".
                            has_child.setText(String.valueOf(current_category.getBoolean("has_child")));

                            main_categories_layout.addView(main_layout);

                            main_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Categories with children open the sub-category screen.
                                    // Others open the product listing. Both pass the category id
                                    // as the "cat_id" extra and close the drawer.
                                    if (has_child.getText().toString().equals("true")) {
                                        Intent sub_category = new Intent(getActivity(), Ced_Sub_Categories.class);
                                        sub_category.putExtra("cat_id", cat_id.getText().toString());
                                        startActivity(sub_category);
                                            getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                        close();
                                    } else {
                                        Intent product_listing = new Intent(getActivity(), Ced_ProductListing.class);
                                        product_listing.putExtra("cat_id", cat_id.getText().toString());
                                        startActivity(product_listing);
                                            getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                        close();
                                    }
                                }
                            });
                        }
                    } else {
                        more_categories.setVisibility(View.GONE);
                        // Same row building as above, for all entries when there are fewer than
                        // five.
                        for (int i = 0; i < categories.length(); i++) {

                            JSONObject current_category = categories.getJSONObject(i);

                            View myView = View.inflate(getActivity(), R.layout.magenative_drawer_categories, null);

                            LinearLayout main_layout = (LinearLayout) myView.findViewById(R.id.main_cat_layout);
                            TextView cat_title = (TextView) myView.findViewById(R.id.cat_title);
                            TextView cat_id = (TextView) myView.findViewById(R.id.cat_id);

                            String cat_tittle_replace = current_category.getString("category_name");
                            if(cat_tittle_replace.contains("&amp;"))
                                cat_title.setText(cat_tittle_replace.replace("&amp;","&"));
                            else
                                cat_title.setText(current_category.getString("category_name"));

                            cat_id.setText(current_category.getString("category_id"));

                            TextView has_child = (TextView) myView.findViewById(R.id.has_child);
                            has_child.setText(String.valueOf(current_category.getBoolean("has_child")));

                            main_categories_layout.addView(main_layout);

                            main_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Routes the tap the same way as the five-row branch:
                                    // sub-categories when has_child is "true", otherwise the
                                    // product listing.
                                    if (has_child.getText().toString().equals("true")) {
                                        Intent sub_category = new Intent(getActivity(), Ced_Sub_Categories.class);
                                        sub_category.putExtra("cat_id", cat_id.getText().toString());
                                        startActivity(sub_category);
                                            getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                        close();
                                    } else {
                                        Intent product_listing = new Intent(getActivity(), Ced_ProductListing.class);
                                        product_listing.putExtra("cat_id", cat_id.getText().toString());
                                        startActivity(product_listing);
                                            getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                        close();
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // An empty array hides both the category list and the "more" row.
                    more_categories.setVisibility(View.GONE);
                    main_categories_layout.setVisibility(View.GONE);
                }
            } else {
                // A failed answer is not kept, so the next drawer fetches the categories again.
                MageNative_MainActivity.categories = "";
                // Also hides both the list and the "more" row when the status is not "success".
                more_categories.setVisibility(View.GONE);
                main_categories_layout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // On malformed JSON the error is only printed. Any rows already added stay visible,
            // and the cache keeps the response that failed to parse.
            e.printStackTrace();
        }
    }

    /**
     * Connects this fragment to the host's DrawerLayout and toolbar. drawerFragment is the id of
     * the drawer's container view in the activity layout. It must be called after onCreate,
     * because the toggle callbacks and the arrow color read cedSessionManagement.
     */
    public void setUp(int drawerFragment, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(drawerFragment);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Invalidates the options menu so the host can rebuild it for the open state.
                getActivity().invalidateOptionsMenu();
                // Records the open state in the session as "open". onDrawerClosed records "close".
                cedSessionManagement.drawer("open");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
                cedSessionManagement.drawer("close");

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Delegating to the superclass keeps the toggle's arrow animation in step with the
                // slide.
                super.onDrawerSlide(drawerView, slideOffset);


            }
        };
        // Registers the toggle as the layout's drawer listener, so the open and close callbacks
        // above run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The arrow or hamburger icon takes the navigation tint from the session, which must be a
        // color string Color.parseColor accepts.
        mDrawerToggle.getDrawerArrowDrawable().setColor(Color.parseColor(cedSessionManagement.get_navigation_tint_color_field()));
        // syncState runs on a later pass of the layout's message queue, once the open or closed
        // state has settled, so the toolbar icon matches it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }

    /**
     * Opens the drawer that holds containerView. Needs setUp to have run first.
     */
    public void open() {
        mDrawerLayout.openDrawer(containerView);
    }

    /**
     * Called by most click handlers after starting an activity. Needs setUp to have run first.
     */
    public void close() {

        mDrawerLayout.closeDrawer(containerView);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The name, email and logout row are refreshed on every resume because login can finish
        // in another activity while this fragment stays alive. When logged out, the previous text
        // is left as it is.
        if (cedSessionManagement.islogin()) {
            logout_user.setVisibility(View.VISIBLE);
            emailid.setText(cedSessionManagement.getuseremail());
            if (cedSessionManagement.getdisplayname() != null && !cedSessionManagement.getdisplayname().equals(""))
                username.setText("Hey! " + cedSessionManagement.getdisplayname());
            else
                username.setText(getResources().getString(R.string.heyuser));
        }
    }

    /**
     * Callback shape for taps and long taps on a positioned item.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Type of the listener stored by setDrawerListener, which reports a selected drawer item with
     * its view and position.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
