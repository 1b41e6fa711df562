package com.raldanex.ovoweb.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Random;

public class DrawableUtils {

    private static final Random random = new Random();

    /**
     * Loads a drawable resource, vector drawables included.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * Draws a drawable resource into a bitmap. Vector and adaptive icons have no bitmap of their
     * own, so every drawable is drawn on a canvas of its intrinsic size.
     */
    public static Bitmap getBitmap(Context context, int resId) {
        Drawable drawable = getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Converts dp to pixels with the screen's density.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns a random index from 0 to max, both included.
     */
    public static int randomIndex(int max) {
        return random.nextInt(max + 1);
    }

    /**
     * A web address as typed by a user: the scheme may be left out ("example.com/page").
     */
    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * Puts the ad's assets into the views registered on the ad view and hands it the ad. Views of
     * assets that the ad does not have are hidden.
     */
    public static void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        setText(adView.getHeadlineView(), nativeAd.getHeadline());
        setText(adView.getBodyView(), nativeAd.getBody());
        setText(adView.getCallToActionView(), nativeAd.getCallToAction());
        setText(adView.getPriceView(), nativeAd.getPrice());
        setText(adView.getStoreView(), nativeAd.getStore());
        setText(adView.getAdvertiserView(), nativeAd.getAdvertiser());

        View iconView = adView.getIconView();
        if (iconView != null) {
            boolean hasIcon = nativeAd.getIcon() != null;
            if (hasIcon) {
                ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            iconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        }

        View starsView = adView.getStarRatingView();
        if (starsView != null) {
            Double stars = nativeAd.getStarRating();
            if (stars != null) {
                ((RatingBar) starsView).setRating(stars.floatValue());
            }
            starsView.setVisibility(stars != null ? View.VISIBLE : View.INVISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    private static void setText(View view, String text) {
        if (view == null) {
            return;
        }
        if (text != null) {
            ((TextView) view).setText(text);
        }
        view.setVisibility(text != null ? View.VISIBLE : View.INVISIBLE);
    }
}
