/*
 * Shows the order-placed screen inside the navigation activity's frame with the toolbar hidden,
 * and sets the shared cart count to zero on creation. The cont view is the only way to leave: it
 * starts the home page as the root of a fresh task, and back presses are ignored.
 */
package com.meldevex.application.Ced_MageNative_CheckoutProcess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevex.application.Ced_MageNative_Activity.MageNative_Homepage;
import com.meldevex.application.Ced_MageNative_Activity.MageNative_MainActivity;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.R;

public class Ced_PaymentCompletion extends MageNative_NavigationActivity {
    TextView cont;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is placed, so the server's cart is empty.
        MageNative_MainActivity.latestcartcount = "0";
        ViewGroup contentFrameLayout =  findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_payment_completion, contentFrameLayout,true);
        hide_toolbar();
        cont=findViewById(R.id.cont);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(getApplicationContext(),MageNative_Homepage.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back
                // from the home page cannot reach the checkout screens again.
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(home);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            }
        });
    }
    /**
     * Super is not called, so pressing back does nothing and the user leaves only through cont.
     */
    @Override
    public void onBackPressed() {

    }
}
