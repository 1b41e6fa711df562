package com.raldanex.ovoweb.views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A full-screen picture shown behind the permission request.
 */
public class ImageIntroView extends AppCompatImageView {

    public ImageIntroView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
