/*
 * Supplies a pager with one image page per URL in the given list. A copy of the list is made at
 * construction as an array, and both the page count and each page's arguments come from that
 * array. Each page also gets the whole URL array and its own index, so a tapped image can open the
 * zoom viewer at that position.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class Ced_ProductViewImagSlider extends FragmentPagerAdapter {
    ArrayList<String> images;
    Context context;
    CharSequence[] stringArray;

    public Ced_ProductViewImagSlider(FragmentManager fm, Context productview, ArrayList<String> piclist) {
        super(fm);
        this.context = productview;
        this.images = piclist;
        stringArray = piclist.toArray(new String[piclist.size()]);

    }

    @Override
    public Fragment getItem(final int position) {
        // return the particular fragment which user wants
        Ced_ProductViewImageFragment tab1 = new Ced_ProductViewImageFragment();

        Bundle bundle = new Bundle();
        // Each page receives its own URL, the full URL array and its index.
        bundle.putString("url", String.valueOf(stringArray[position]));
        bundle.putCharSequenceArray("stack", stringArray);
        bundle.putInt("position", position);

        tab1.setArguments(bundle);
        return tab1;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return stringArray.length;
    }


}
