/*
 * Puts ImageEditFragment in the content area and answers its callbacks. onSaveEdits lays a crop
 * screen over the editor and hands the chosen crop and rotation back to the fragment, and
 * onImageSaved copies the finished file over the opened one and closes. The activity also passes
 * purchase results to the fragment, and Back closes the crop screen or filter list before leaving.
 * chooseProjectImage starts the activity with a picked image path.
 */
package com.raldanex.ovoweb.imageeditengine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.billing.BillingHelper;
import com.raldanex.ovoweb.imageeditengine.freedrawview.HistoryPath;
import com.raldanex.ovoweb.imageeditengine.model.ImageFilter;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.StickerPath;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.TextPath;
import com.raldanex.ovoweb.util.TemplateFiles;
import com.raldanex.ovoweb.util.ToastUtils;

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
     * The crop screen over the editor while it is open, else null.
     */
    private View cropScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        // A recreated activity gets its fragment back from the fragment manager; adding another
        // here would stack two editors.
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
            // Lower-casing first makes the match ignore case, and matches needs the whole name, so
            // only names ending in one of these extensions count.
            if (file.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|webp|bmp)")) images.add(file.getPath());
        }
        if (images.isEmpty()) {
            ToastUtils.show(activity, "The project has no images");
            return;
        }
        String[] names = new String[images.size()];
        // Names are shown relative to the project: folder /p/site and file /p/site/img/a.png show
        // as /img/a.png.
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
        // The crop screen shows the file at about screen size; the chosen rectangle is handed back
        // in the full-size file's pixels, and the preview is cut from the screen-size copy.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without reading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final int width = options.outWidth;
        final int height = options.outHeight;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        options.inJustDecodeBounds = false;
        // The longer side of the file over the longer side of the screen, rounded down: 4000 by
        // 3000 on a 1080 by 1920 screen gives 2, a 2000 by 1500 copy. A file smaller than the
        // screen gives 0, which decodes at full size.
        options.inSampleSize = Math.max(width, height) / Math.max(metrics.widthPixels, metrics.heightPixels);
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        cropScreen = getLayoutInflater().inflate(R.layout.crop_screen, null);
        final CropView cropView = cropScreen.findViewById(R.id.crop_view);
        cropView.setBitmap(bitmap);
        // The crop screen opens at the editor's current rotation, and Rotate adds quarter turns to
        // it.
        cropView.setRotation(rotation);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.crop_rotate) {
                    cropView.turn(90);
                    return;
                }
                if (view.getId() == R.id.crop_done) {
                    // One selection is mapped twice: onto the decoded copy for cutting, and onto
                    // width and height for the fragment.
                    Rect part = cropView.getCrop(bitmap.getWidth(), bitmap.getHeight());
                    Matrix turn = new Matrix();
                    // createBitmap applies this matrix to the cut, so the preview comes out
                    // turned; true asks for smooth sampling.
                    turn.postRotate(cropView.getRotation());
                    fragment.setImageRect(cropView.getCrop(width, height));
                    fragment.updatePreview(Bitmap.createBitmap(bitmap, part.left, part.top, part.width(),
                            part.height(), turn, true));
                    // The new preview is the turned cut itself, so the edits layer needs no scale or shift.
                    fragment.setTransform(1, cropView.getRotation(), 0, 0);
                }
                // Cancel and Done both end here; only Rotate returns above and keeps the screen
                // open.
                closeCrop();
            }
        };
        cropScreen.findViewById(R.id.crop_cancel).setOnClickListener(listener);
        cropScreen.findViewById(R.id.crop_rotate).setOnClickListener(listener);
        cropScreen.findViewById(R.id.crop_done).setOnClickListener(listener);
        // addContentView lays the screen over the fragment instead of replacing it, and closeCrop
        // takes it away again.
        addContentView(cropScreen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void closeCrop() {
        ((ViewGroup) cropScreen.getParent()).removeView(cropScreen);
        cropScreen = null;
    }

    @Override
    public void onImageSaved(String path) {
        try {
            // On success the activity closes; on failure it stays open with a message. A missing
            // EXTRA_IMAGE_PATH leaves imagePath null, so new File throws NullPointerException and
            // ends in the same message.
            FileUtils.copyFile(new File(path), new File(imagePath));
            finish();
        } catch (IOException | NullPointerException e) {
            ToastUtils.show(this, "Couldn't save the image");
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
        // Back closes the crop screen first, then the filter list when hideFilterList returns
        // true, and only otherwise leaves the activity.
        if (cropScreen != null) closeCrop();
        else if (!fragment.hideFilterList()) super.onBackPressed();
    }
}
