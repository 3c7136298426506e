/*
 * Shows one product image inside the pager and opens the zoom viewer at the same index when
 * tapped. Before touching the arguments it checks the device's memory state. On low memory the
 * view is returned with no image loaded and no click handler. If setup throws, it restarts the
 * main activity in a new, cleared task.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.meldevex.application.R;

public class Ced_ProductViewImageFragment extends Fragment {
    ImageView image;
    View v;
    String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        final ActivityManager.MemoryInfo mi;
        try {
        // The inflate happens inside the try, so a failure here also leads to the main-activity
        // restart below.
        v = inflater.inflate(R.layout.magenative_image, container, false);
            // getAvailableMemory fills the MemoryInfo, so lowMemory tells whether the device is
            // low on memory.
            mi = getAvailableMemory();
            if (!mi.lowMemory) {
        image = v.findViewById(R.id.MageNative_image);
        url = getArguments().getString("url");
        final CharSequence[] stack;
        stack = getArguments().getCharSequenceArray("stack");
        // The full URL array and this page's index go to the zoom viewer, so that it opens on the
        // tapped image.
        final int position = getArguments().getInt("position");
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), Ced_ZoomImagePagerActivity.class);

                        i.putExtra("IMAGEURL", stack);
                        i.putExtra("POS", position);
                        startActivity(i);
                    }
                });

            }
    }catch(Exception e){
            // FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK drops the current back stack and
            // starts the main activity as the sole task.
            Intent i = new Intent(getActivity(), MageNative_MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(i);
            getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            return v;
        }
            try {
                // Glide loads the URL as a bitmap and shows the placeholder both while loading and
                // on failure. Any exception from starting the load is ignored, and the view is
                // returned without the image.
                if (!mi.lowMemory) {

                    Glide.with(getActivity())
                    .asBitmap()
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder).into(image);

                }
        } catch
        (    Exception e){

        }
        return v;
    }
    /**
     * getMemoryClass is called but its result is discarded. The returned object is filled by
     * getMemoryInfo.
     */
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        activityManager.getMemoryClass();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
    /**
     * Returns null when the fragment was created on low memory, because url is only read when
     * memory is not low.
     */
    public String geturl(){
        return url;
    }

}
