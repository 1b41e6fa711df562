package com.raldanex.ovoweb.imageeditengine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.raldanex.ovoweb.billing.BillingHelper;
import com.raldanex.ovoweb.imageeditengine.freedrawview.HistoryPath;
import com.raldanex.ovoweb.imageeditengine.model.ImageFilter;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.StickerPath;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.TextPath;
import com.raldanex.ovoweb.util.TemplateFiles;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Hosts the image editor for the image file given in EXTRA_IMAGE_PATH. The saved image replaces
 * that file.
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

    /**
     * Lets the user pick one of the project's images, then opens it in the editor.
     */
    public static void chooseProjectImage(final Activity activity, String projectFolder) {
        final ArrayList<String> images = new ArrayList<>();
        for (File file : TemplateFiles.listFilesRecursive(new File(projectFolder))) {
            if (file.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|webp|bmp)")) images.add(file.getPath());
        }
        if (images.isEmpty()) {
            com.zhihu.matisse.internal.ui.widget.b_2.a(activity, "The project has no images");
            return;
        }
        String[] names = new String[images.size()];
        for (int i = 0; i < names.length; i++) names[i] = images.get(i).substring(projectFolder.length());
        new AlertDialog.Builder(activity).setTitle("Open image").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(activity, ImageEditActivity.class)
                        .putExtra(EXTRA_IMAGE_PATH, images.get(which)));
            }
        }).show();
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
