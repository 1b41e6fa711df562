package com.raldanex.ovoweb.imageeditengine;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.raldanex.ovoweb.billing.BillingHelper;
import com.raldanex.ovoweb.imageeditengine.freedrawview.HistoryPath;
import com.raldanex.ovoweb.imageeditengine.model.ImageFilter;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.StickerPath;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.TextPath;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Hosts the image editor for the image file given in EXTRA_IMAGE_PATH. The saved image replaces
 * that file, and the activity finishes with RESULT_OK and the same extra.
 */
public class ImageEditActivity extends AppCompatActivity implements ImageEditFragment.EditorCallback {
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    private RewardedVideoAd rewardedAd;
    private ImageEditFragment fragment;
    private String imagePath;
    /**
     * What the crop button handed over: the image and its edits, for a crop screen.
     */
    private String cropImagePath;
    private ArrayList<HistoryPath> cropDrawPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (savedInstanceState == null) {
            fragment = ImageEditFragment.newInstance(imagePath);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            fragment = (ImageEditFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    public RewardedVideoAd getRewardedAd() {
        return rewardedAd;
    }

    @Override
    public void onSaveEdits(String path, ImageFilter filter, float rotation, ArrayList<HistoryPath> drawPaths,
                            ArrayList<TextPath> textPaths, ArrayList<StickerPath> stickerPaths) {
        cropImagePath = path;
        cropDrawPaths = drawPaths;
    }

    @Override
    public void onImageSaved(String path) {
        try {
            FileUtils.copyFile(new File(path), new File(imagePath));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_PATH, imagePath));
            finish();
        } catch (IOException | NullPointerException e) {
            com.zhihu.matisse.internal.ui.widget.b_2.a(this, "Couldn't save the image");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase is started from the activity, so its result is handed to the fragment.
        if (requestCode == BillingHelper.REQUEST_PURCHASE) fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!fragment.hideFilterList()) super.onBackPressed();
    }
}
