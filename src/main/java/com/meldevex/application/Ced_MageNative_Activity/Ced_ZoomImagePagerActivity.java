package com.meldevex.application.Ced_MageNative_Activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meldevex.application.R;

/**
 * Full-screen gallery opened from a product image: one Ced_ShowZoomImageFragment per URL of the
 * "IMAGEURL" extra (a CharSequence array), opening at the index in "POS". Each page's cross button
 * calls onBackPressed, which closes this screen.
 */
public class Ced_ZoomImagePagerActivity extends AppCompatActivity {
    ViewPager pager;
    CharSequence[] images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magenative_zoom_image_pager);
        pager = findViewById(R.id.MageNative_zoompager);

        images = getIntent().getCharSequenceArrayExtra("IMAGEURL");
        if (images == null) {
            images = new CharSequence[0];
        }
        int position = getIntent().getIntExtra("POS", 0);

        pager.setAdapter(new ZoomImageAdapter(getSupportFragmentManager(), images));
        if (position >= 0 && position < images.length) {
            pager.setCurrentItem(position, false);
        }
    }

    /**
     * Each page gets its own URL as the "current" argument, which Ced_ShowZoomImageFragment reads.
     */
    static class ZoomImageAdapter extends FragmentStatePagerAdapter {
        private final CharSequence[] images;

        ZoomImageAdapter(FragmentManager fm, CharSequence[] images) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.images = images;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Ced_ShowZoomImageFragment fragment = new Ced_ShowZoomImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("current", String.valueOf(images[position]));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return images.length;
        }
    }
}
