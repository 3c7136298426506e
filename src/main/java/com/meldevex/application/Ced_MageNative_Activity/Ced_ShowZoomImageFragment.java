/*
 * Shows one image, loaded by Glide from the "current" argument, with a close button that hands
 * control to the activity's back handling.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.meldevex.application.R;

public class Ced_ShowZoomImageFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments holding a "current" string; a null
        // getArguments() would fail here.
        Bundle bundle = getArguments();
        String current = bundle.getString("current");
        View view = inflater.inflate(R.layout.magenative_fragment_show_zoom_image, null);
        final Ced_ScaleImageView imageView = view.findViewById(R.id.MageNative_image);
        ImageView cross = view.findViewById(R.id.MageNative_cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // The placeholder drawable shows while the image loads and stays if loading fails.
        Glide.with(getActivity()).asBitmap().load(current).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView);

        return view;
    }

}
