/*
 * Shows one home-page banner image and opens a screen when it is tapped. The adapter passes
 * banner_image, link_to and id in the arguments bundle. onCreateView loads the image with Glide
 * and writes link_to and id into two text views. On tap, link_to picks the target: category opens
 * sub-categories, product opens the product page, website opens the web view with id as the link.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.meldevex.application.Ced_MageNative_CheckoutProcess.Ced_Payment_Webview;
import com.meldevex.application.R;

public class Ced_HomeFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        try {
            // Inflated with a null parent, so the root layout params from XML are not applied; any
            // exception during setup, such as missing arguments, is caught, and the method then
            // returns a partly set-up view or null.
            v = inflater.inflate(R.layout.magenative_banner_layout, null);

            ImageView bannerimage = (ImageView) v.findViewById(R.id.MageNative_bannerimage);

            TextView link_to = (TextView) v.findViewById(R.id.link_to);
            link_to.setText(getArguments().getString("link_to"));
            TextView id = (TextView) v.findViewById(R.id.id);
            id.setText(getArguments().getString("id"));

            // The same placeholder shows while the image loads and when the load fails.
            Glide.with(getActivity()).asBitmap().load(getArguments().getString("banner_image")).placeholder(R.drawable.bannerplaceholder).error(R.drawable.bannerplaceholder).into(bannerimage);
            bannerimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent;
                    // The three checks are separate ifs, but their values differ, so at most one
                    // screen opens; any other link_to value does nothing.
                    if (getArguments().getString("link_to").equals("category")) {

                        intent = new Intent(getActivity(), Ced_Sub_Categories.class);
                        intent.putExtra("cat_id", getArguments().getString("id"));

                        startActivity(intent);

                    }
                    if (getArguments().getString("link_to").equals("product")) {

                        intent = new Intent(getActivity(), Ced_ProductView.class);
                        intent.putExtra("product_id", getArguments().getString("id"));

                        startActivity(intent);

                    }
                    if (getArguments().getString("link_to").equals("website")) {

                        // For website banners the id argument holds the address, passed as the
                        // link extra.
                        intent = new Intent(getActivity(), Ced_Payment_Webview.class);
                        intent.putExtra("link", getArguments().getString("id"));

                        startActivity(intent);

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

}
