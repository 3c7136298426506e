/*
 * Feeds home-page banners to a view pager: each position gets a new Ced_HomeFragment whose
 * arguments copy that banner's banner_image, link_to and id, and the page count is the list size.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class Ced_HomePageBanner extends FragmentPagerAdapter {

    ArrayList<HashMap<String, String>> banners = new ArrayList<HashMap<String, String>>();
    Context context;

    public Ced_HomePageBanner(FragmentManager fm, Context con, ArrayList<HashMap<String, String>> banners) {
        super(fm);
        this.context = con;
        // The caller's list is kept, not copied, so later changes to it change what getItem and
        // getCount see.
        this.banners = banners;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new Ced_HomeFragment();
        Bundle args = new Bundle();
        args.putString("banner_image", banners.get(i).get("banner_image"));
        args.putString("link_to", banners.get(i).get("link_to"));
        args.putString("id", banners.get(i).get("id"));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return banners.size();
    }
}
