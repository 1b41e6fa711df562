/*
 * Builds the page view on the first getView call and caches it: a full-size image plus a text band
 * along the bottom, with a click handler on the whole frame.
 */
package com.raldanex.ovoweb.intro.sliders;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A template page: the template's picture with its title along the bottom edge. A tap on the page
 * goes to the click listener.
 */
public class TemplateSlider extends BaseSlider {

    private View view;

    public TemplateSlider(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (view != null) {
            return view;
        }

        FrameLayout frame = new FrameLayout(context);
        ImageView image = new ImageView(context);
        // Scale type, image and title are read only here, so setters called after the first
        // getView do not change the built page.
        image.setScaleType(scaleType.imageScaleType);
        image.setImageResource(imageResource);
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView description = new TextView(context);
        // CustomAnimation looks up this tag to bounce the title in.
        description.setTag("description");
        description.setText(title);
        description.setTextColor(Color.WHITE);
        description.setBackgroundColor(0x99000000);
        // 8 dp of padding, converted to pixels.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        description.setPadding(padding, padding, padding, padding);
        frame.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the view is built still
                // receives taps.
                if (clickListener != null) {
                    clickListener.onSliderClick(TemplateSlider.this);
                }
            }
        });
        view = frame;
        return view;
    }
}
