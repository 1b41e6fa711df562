/*
 * Serves as the app's start screen. It shows an auto-cycling carousel of bundled templates, plus
 * one native ad page, and offers several ways to bring a web page into a shared work folder: a
 * bundled template, a .zip, a .html file, a .mht archive, a saved project, or a download from a
 * URL. Every extraction path goes through runExtraction and ExtractTask, which clear the work
 * folder, fill it and then open WebEditorActivity on it. The non-cancelable loadingDialog and the
 * loading flag are shared state. They are released either by an extraction error or by changes to
 * two preference files that onSharedPreferenceChanged watches. onCreate checks permissions before
 * anything is built, and onResume rebuilds the template slides.
 */
package com.raldanex.ovoweb.intro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.file.ConnectionChecker;
import com.raldanex.ovoweb.file.FileChooser;
import com.raldanex.ovoweb.file.FileSelectListener;
import com.raldanex.ovoweb.intro.listeners.MessageListener;
import com.raldanex.ovoweb.intro.listeners.PageLifecycleCallbacks;
import com.raldanex.ovoweb.intro.sliders.BaseSlider;
import com.raldanex.ovoweb.intro.sliders.NativeAdSlider;
import com.raldanex.ovoweb.intro.sliders.TemplateSlider;
import com.raldanex.ovoweb.intro.tricks.ViewPagerEx;
import com.raldanex.ovoweb.intro.widgets.MenuFloatingActionButton;
import com.raldanex.ovoweb.intro.widgets.SliderLayout;
import com.raldanex.ovoweb.intro.widgets.FabSheet;
import com.raldanex.ovoweb.intro.widgets.SpotlightBuilder;
import com.raldanex.ovoweb.intro.widgets.TutorialBuilder;
import com.raldanex.ovoweb.updates.UpdateReceiver;
import com.raldanex.ovoweb.update.VersionUtils;
import com.raldanex.ovoweb.update.model.VersionInfo;
import com.raldanex.ovoweb.update.receiver.ConnectivityReceiver;
import com.raldanex.ovoweb.util.DrawableUtils;
import com.raldanex.ovoweb.util.TemplateFiles;
import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;
import com.raldanex.ovoweb.savedProject.ProjectActivity;
import com.raldanex.ovoweb.services.HTMLResourceService;
import com.raldanex.ovoweb.services.SavePageService;
import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.util.ToastUtils;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;
import com.raldanex.ovoweb.webpage.downloadAnim.DownloadAnimView;
import com.raldanex.ovoweb.widgets.CheckBox;
import com.raldanex.ovoweb.widgets.Switch;
import com.raldanex.ovoweb.widgets.LoadingGhostView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.james.mime4j.dom.SingleBody;
import org.apache.james.mime4j.dom.field.ContentTypeField;
import org.apache.james.mime4j.stream.MimeConfig;

public class IntroActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        MessageListener, BaseSlider.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    /**
     * Set only when the stored latest version is not newer than the installed one; onDestroy
     * unregisters it and clears it.
     */
    private ConnectivityReceiver connectivityReceiver;
    private SliderLayout slider;
    private MenuFloatingActionButton fab;
    private FabSheet fabSheet;
    /**
     * Maps each template key (data_1 to data_5) to its preview drawable. Insertion order fixes the
     * slide order, and the map's size tells the ad callback when all template slides are present.
     */
    private HashMap<String, Integer> templateResources;
    private AdLoader adLoader;
    private AlertDialog loadingDialog;
    private AdRequest adRequest;
    private UpdateReceiver saveReceiver;
    /**
     * Set on a template tap so that further taps start no second extraction. It is cleared again
     * on an extraction error, on an HTML resource error, or when the web editor preference key
     * changes.
     */
    private boolean loading = false;
    /**
     * Non-null while the download overlay is on screen. onBackPressed will not leave the activity
     * in that state, and the overlay's cancel handler sets it back to null.
     */
    private DownloadAnimView downloadAnim;
    /**
     * The most recently loaded ad is kept so that it can be destroyed when a newer one arrives and
     * again in onDestroy.
     */
    private UnifiedNativeAd nativeAd;
    private LoadingGhostView progressView;

    /**
     * Hands the folder path and page title to the editor under the keys it reads. Request code 22
     * is not matched in onActivityResult, so that result falls through to super.
     */
    private void openWebEditor(String sourcePath, String pageTitle) {
        Intent intent = new Intent(IntroActivity.this, WebEditorActivity.class);
        intent.putExtra("base_location_edit_activity", sourcePath);
        intent.putExtra("base_name_edit_activity", pageTitle);

        startActivityForResult(intent, 22);
    }

    /**
     * Turns an index into a page transformer: 0 gives Accordion, 5 gives Fade and 15 gives
     * ZoomOutSlide. Any value outside 0 to 15 falls back to Accordion.
     */
    private SliderLayout.Transformer toTransformer(int transformer) {
        switch (transformer) {
            case 0:
                return SliderLayout.Transformer.Accordion;
            case 1:
                return SliderLayout.Transformer.Background2Foreground;
            case 2:
                return SliderLayout.Transformer.CubeIn;
            case 3:
                return SliderLayout.Transformer.Default;
            case 4:
                return SliderLayout.Transformer.DepthPage;
            case 5:
                return SliderLayout.Transformer.Fade;
            case 6:
                return SliderLayout.Transformer.FlipHorizontal;
            case 7:
                return SliderLayout.Transformer.FlipPage;
            case 8:
                return SliderLayout.Transformer.Foreground2Background;
            case 9:
                return SliderLayout.Transformer.RotateDown;
            case 10:
                return SliderLayout.Transformer.RotateUp;
            case 11:
                return SliderLayout.Transformer.Stack;
            case 12:
                return SliderLayout.Transformer.Tablet;
            case 13:
                return SliderLayout.Transformer.ZoomIn;
            case 14:
                return SliderLayout.Transformer.ZoomOut;
            case 15:
                return SliderLayout.Transformer.ZoomOutSlide;
            default:
                return SliderLayout.Transformer.Accordion;
        }
    }

    /**
     * Wires up every view and receiver the screen needs. It runs only from onCreate, and only once
     * permissions are granted, so slider and fab stay null otherwise.
     */
    private void setupViews() {
        // The version check runs on its own thread, so the preference reads and the comparison
        // happen off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Context context = IntroActivity.this;

                // Until a value has been stored, the latest version is taken as "1.0.0" with code
                // 1.
                String latestVersion = PreferenceManager.getDefaultSharedPreferences(context).getString("latest_version", "1.0.0");
                int latestVersionCode = PreferenceManager.getDefaultSharedPreferences(context).getInt("latest_version_code", 1);

                VersionInfo currentVersionInfo = new VersionInfo(VersionUtils.getVersionName(context),
                        VersionUtils.getVersionCode(context));

                VersionInfo latestVersionInfo = new VersionInfo(latestVersion, latestVersionCode);

                // The stored version is built into a VersionInfo and compared with the installed
                // one. Only when VersionUtils reports it as newer is the notification shown;
                // otherwise connectivity changes are watched.
                if (VersionUtils.isNewerVersion(currentVersionInfo, latestVersionInfo)) {
                    // If newer version available, show update notification
                    ConnectivityReceiver.showUpdateNotification(context, latestVersion, null);
                } else {
                    // If no newer version, register the ConnectivityReceiver
                    IntentFilter filter = new IntentFilter();
                    // The field is assigned on this worker thread and read later by onDestroy to
                    // unregister it.
                    connectivityReceiver = new ConnectivityReceiver();

                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    registerReceiver(connectivityReceiver, filter);
                }
            }
        }).start();

        // Initialize SliderLayout
        slider = findViewById(R.id.slider);

        // Setup fab button
        setupFab();

        // Registered before any download starts. At this point downloadAnim is still null;
        // showDownloadAnim hands the receiver its view later.
        registerSaveReceiver();

        // Register the Preference Change Listener for web editor and html resource activity
        getSharedPreferences("web_editor_activity_started", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        // Both preference files report to onSharedPreferenceChanged, which moves the progress view
        // and dismisses the loading dialog.
        getSharedPreferences("html_resources_activity_started", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        // Initialize progress view and dialog
        progressView = new LoadingGhostView(this);
        // Built non-cancelable, so the user cannot dismiss it with back or an outside tap. Only
        // onSharedPreferenceChanged and ExtractTask.onPostExecute dismiss it.
        loadingDialog = new AlertDialog.Builder(this).setView(progressView).setCancelable(false).create();

        // Build the open template option btn
        findViewById(R.id.openTemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Build a file chooser and show it when the open option is selected,
                 * the chosen .zip or .html file is then opened
                 */
                FileChooser chooser = FileChooser.from(IntroActivity.this);
                chooser.setTitle("Select a .zip or .html file");
                chooser.setFileSelectListener(new FileSelectListener() {
                    @Override
                    public void onFileSelected(File file, String pathName) {
                        // The extension is lowercased so that "ZIP" or "Html" still match the
                        // cases below.
                        String extension = org.apache.commons.io.FilenameUtils.getExtension(pathName).toLowerCase();
                        String fileName = org.apache.commons.io.FilenameUtils.getBaseName(pathName);

                        switch (extension) {
                            case "zip":
                                // Zip archives are extracted by ExtractTask in mode 222, which
                                // unzips them, with the unique-name check turned on.
                                runExtraction(pathName, fileName, 222, true);

                                break;
                            case "html":
                                // HTML files are not extracted here. HTMLResourceService receives
                                // the path, and its progress, errors and title come back through
                                // the html_resources_activity_* preference keys.
                                loadingDialog.show();
                                Intent intent = new Intent(IntroActivity.this, HTMLResourceService.class);
                                intent.putExtra("page_path", pathName);
                                startService(intent);

                                break;
                            default:
                                ToastUtils.show(IntroActivity.this, "Select a .zip or .html file");

                                break;
                        }
                    }
                });

                chooser.show(); // Show the chooser
            }
        });

        // Build the saved project option btn
        findViewById(R.id.savedProject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent projectActivity = new Intent(IntroActivity.this, ProjectActivity.class);
                // Request code 222 makes onActivityResult extract the returned project path in
                // template mode 111, without the unique-name check.
                IntroActivity.this.startActivityForResult(projectActivity, 222);
            }
        });

        // Build the open template server option btn
        findViewById(R.id.openServer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PHP host screen opens only when ConnectionChecker reports a connection;
                // otherwise only a toast is shown.
                if (ConnectionChecker.isConnected(IntroActivity.this)) {
                    Intent intent = new Intent(IntroActivity.this, PhpHostActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_activity, R.anim.slide_out_activity);
                } else {
                    ToastUtils.show(IntroActivity.this, R.string.connect_to_access_feature);
                }
            }
        });

        // Hand tutorial
        new TutorialBuilder.Builder(this)
                .setDelay(200)
                .setCancelable(true)
                .setListener(this)
                .setCancelOnTouch(true)
                .setText("Swipe to see more template and click to select")
                .setTarget(slider)
                .setTag("TutorialHandView")
                .show();

        // Sets an animation to be played on every page change
        slider.setPresetTransformer(toTransformer(DrawableUtils.randomIndex(15)));

        // Sets the position of the indicator
        slider.setPresetIndicator(SliderLayout.IndicatorPosition.Center_Top);

        // Use the custom indicator view from the layout
        slider.setCustomIndicator(findViewById(R.id.custom_indicator));

        // Sets duration for every page change animation
        slider.setCustomAnimation(new com.raldanex.ovoweb.intro.animations.CustomAnimation());
        slider.setDuration(3000L);
        slider.addOnPageChangeListener(this);
    }

    /**
     * Runs on every onResume. Each call builds a fresh map and adds one TemplateSlider per key to
     * the slider.
     */
    private void loadTemplates() {
        // Add templates and map them to drawables
        templateResources = new LinkedHashMap<>();
        templateResources.put("data_1", R.drawable.ovoweb_template_1);
        templateResources.put("data_2", R.drawable.ovoweb_template_2);
        templateResources.put("data_3", R.drawable.ovoweb_template_3);
        templateResources.put("data_4", R.drawable.ovoweb_template_4);
        templateResources.put("data_5", R.drawable.ovoweb_template_5);

        // Adding templates to the slider
        for (String key : templateResources.keySet()) {
            TemplateSlider templateSlider = new TemplateSlider(IntroActivity.this);

            // Initialize slider view and parse parameters
            String title = "";
            // The title is shown on the slide and later becomes the project name. A key not listed
            // here would keep an empty title.
            switch (key) {
                case "data_1":
                    title = "Minimalista - Business Template";

                    break;
                case "data_2":
                    title = "Fashion - Blog Template";

                    break;
                case "data_3":
                    title = "OnePage - Business Template";

                    break;
                case "data_4":
                    title = "Prospera - Business Template";

                    break;
                case "data_5":
                    title = "Virtua - Business Template";

                    break;
            }

            templateSlider
                    .setTitle(title)
                    .setImageResource(templateResources.get(key))
                    .setScaleType(BaseSlider.ScaleType.CenterInside)
                    .setOnSliderClickListener(IntroActivity.this);

            //add your extra information
            templateSlider.setBundle(new Bundle());
            // onSliderClick prefixes this key with "data/", so data_3 becomes the source
            // "data/data_3" for template extraction.
            templateSlider.getBundle().putString("fileName", key);

            // Adding templates to the slider
            slider.addSlider(templateSlider);
        }
    }

    /**
     * Builds the ad loader and its single request once, then starts the first load. Every later
     * load reuses both through showAd.
     */
    private void loadAds() {
        AdLoader.Builder adLoaderBuilder =

                new AdLoader.Builder(IntroActivity.this, getString(R.string.ovo_hostserver_ad));

        // Initialize the template ad and set proper callbacks
        final NativeAdSlider nativeSlider = new NativeAdSlider(IntroActivity.this);
        // A single ad view is inflated once and reused. Each newly loaded ad repopulates it
        // instead of inflating a new one.
        final UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);

        // Registers each asset view with the native ad view, so that populateAdView and the SDK
        // know where the media, headline, body and other parts go.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The previous ad is destroyed before it is replaced, so only the newest ad is
                // held and onDestroy has just one left to release.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

                nativeAd = unifiedNativeAd;

                DrawableUtils.populateAdView(unifiedNativeAd, adView);
                nativeSlider.bind(adView, IntroActivity.this);

                // The ad page is added only while the slider holds exactly the template pages.
                // With 5 templates and 5 pages it becomes the sixth page; on a later load the
                // count is 6, so the existing page is only rebound.
                if (slider.getCount() == templateResources.size()) {
                    slider.addSlider(nativeSlider);
                } else {
                    // Nothing
                }
            }
        });

        // Video ads start with sound, because start-muted is false.
        VideoOptions videoOptions
                = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        adLoaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        // On any load failure, showAd is called at once and re-sends the same request.
        adLoader = adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Request the ad again
                showAd();
            }
        }).build();

        // Create ad request
        adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device))
                .build();

        // Load the ad
        showAd();
    }

    private void registerSaveReceiver() {
        /**
         * Initializing receiver to handle
         * broadcasts from SavePageService
         */
        saveReceiver = new UpdateReceiver(downloadAnim, this);
        // The filter matches only the "save_page_update_receiver" action, which carries the
        // SavePageService updates.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("save_page_update_receiver");
        // On API level O and above the receiver is registered with the not-exported flag. Below
        // that, the plain two-argument call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) registerReceiver(saveReceiver, filter, RECEIVER_NOT_EXPORTED); else registerReceiver(saveReceiver, filter);
    }

    /**
     * Links the fab, its sheet and the overlay into one FabSheet, then binds the three sheet
     * options and the market button.
     */
    private void setupFab() {
        // Initialize fab and fab sheet
        fab = findViewById(R.id.more);
        final View fabSheetView = findViewById(R.id.fab_sheet);
        final View overlay = findViewById(R.id.overlay);

        // Initialize fab sheet with default colors and callbacks
        int sheetColor = getResources().getColor(R.color.colorAccent);
        int fabColor = getResources().getColor(R.color.colorAccent);

        // The sheet and the fab get the same accent color. The lifecycle callbacks set below do
        // nothing.
        fabSheet = new FabSheet<>(fab, fabSheetView, overlay, sheetColor, fabColor);
        fabSheet.setCallbacks(new PageLifecycleCallbacks() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {

            }
        });

        // Open a .mht archive when the archive option is clicked
        findViewById(R.id.fab_sheet_archive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the chooser opens, so the two are never shown
                // together.
                fabSheet.hide();
                final FileChooser chooser = FileChooser.from(IntroActivity.this);
                chooser.setTitle("Select a .mht file");
                chooser.setFileSelectListener(new FileSelectListener() {
                    @Override
                    public void onFileSelected(File file, String pathName) {
                        String extension = org.apache.commons.io.FilenameUtils.getExtension(pathName).toLowerCase();

                        // Only .mht files are accepted. They are extracted by ExtractTask in mode
                        // 333, which runs parseMht, with the unique-name check.
                        if (extension.equalsIgnoreCase("mht")) {
                            String name = org.apache.commons.io.FilenameUtils.getBaseName(pathName);

                            // Extract the archive in a background task
                            runExtraction(pathName, name, 333, true);
                        } else {
                            ToastUtils.show(IntroActivity.this, "Select a .mht file");
                        }
                    }
                });

                chooser.show();
            }
        });

        // Show download dialog when the download fab sheet option is clicked
        findViewById(R.id.fab_sheet_download_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabSheet.hide(); // Hide the fab sheet
                showDownloadDialog();
            }
        });

        // Build the templates trade link
        findViewById(R.id.market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabSheet.hide();

                // Opens the shop screen without waiting for a result.
                Intent intent = new Intent(IntroActivity.this, ShoppingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the URL download dialog. Its save button stays disabled until the URL passes
     * DrawableUtils.isValidUrl, and a confirmed save starts SavePageService with the overlay
     * showing.
     */
    private void showDownloadDialog() {
        // Default save location
        final String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Inflated fresh on every call, so each dialog starts from the layout's default field
        // values.
        View layout = View.inflate(IntroActivity.this, R.layout.download_webpage_dialog, null);
        final EditText saveIn = layout.findViewById(R.id.save_in);
        final EditText webPageUrl = layout.findViewById(R.id.webpage_url);
        final CheckBox desktopMode = layout.findViewById(R.id.desktop_view);
        final Switch javascriptMode = layout.findViewById(R.id.javascript_mode);
        final View switchLayout = layout.findViewById(R.id.switch_layout);

        // Show the download dialog and grab its save button
        final Button saveButton = new AlertDialog.Builder(IntroActivity.this)
                .setTitle("Download Webpage")
                .setView(layout)
                .setPositiveButton("save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Show download animation
                        showDownloadAnim();

                        // The receiver is null here if an earlier download was cancelled, since
                        // cancelling unregisters it. Because showDownloadAnim has already stored
                        // the new overlay, the re-created receiver is built with it.
                        if (saveReceiver == null) {
                            registerSaveReceiver();
                        }

                        /**
                         * Start service to download webpage
                         * and save all related assets and files(images,scripts, stylesheets etc)
                         */
                        Intent intent = new Intent(IntroActivity.this, SavePageService.class);
                        // Passes the URL, the target folder and the two mode flags to
                        // SavePageService, which reports back through saveReceiver.
                        intent.putExtra("page_url", webPageUrl.getText().toString());
                        intent.putExtra("page_path", saveIn.getText().toString());
                        intent.putExtra("desktop_mode", desktopMode.isChecked());
                        intent.putExtra("javascript_mode", javascriptMode.isChecked());
                        startService(intent);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismiss dialog
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show()
                .getButton(AlertDialog.BUTTON_POSITIVE);

        // Disable save button until a valid web page url is provided
        saveButton.setEnabled(false);

        // Grab caret focus
        webPageUrl.setSelection(webPageUrl.getText().length());

        // Set listener to listen for changes in the web page url text field
        webPageUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every edit. The button starts disabled and follows isValidUrl, so
                // clearing the field disables it again.
                boolean valid = DrawableUtils.isValidUrl(s.toString());
                saveButton.setEnabled(valid);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A tap anywhere on the row toggles the JavaScript switch, not only a tap on the switch
        // itself.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                javascriptMode.setChecked(!javascriptMode.isChecked());
            }
        });

        // The target folder defaults to the root of external storage until the user picks another.
        saveIn.setText(downloadPath);

        // Tapping the folder field opens a directory-only chooser, and the chosen path replaces
        // the field's text.
        saveIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show a dialog to choose save directory
                FileChooser chooser = FileChooser.from(IntroActivity.this);
                // Show folders only
                chooser.setFilterType(FileChooser.FilterType.DIRECTORY_ONLY);

                chooser.setFileSelectListener(new FileSelectListener() {
                    @Override
                    public void onFileSelected(File file, String pathName) {
                        saveIn.setText(pathName);
                    }
                });

                chooser.show();
            }
        });
    }

    /**
     * The null check and the reset keep the receiver from being unregistered twice;
     * unregisterReceiver throws for a receiver that is not registered. Both onDestroy and the
     * overlay's cancel handler call this.
     */
    private void unregisterSaveReceiver() {
        if (saveReceiver != null) {
            unregisterReceiver(saveReceiver);
            saveReceiver = null;
        }
    }

    /**
     * The page-change callbacks are registered in setupViews but have empty bodies.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The page comes from slider.getCurrentSlider(), not from the clicked argument. For example,
     * with the third template showing, the source "data/data_3" is extracted in mode 111 under the
     * title "OnePage - Business Template".
     */
    @Override
    public void onSliderClick(BaseSlider slider) {
        if (!loading) {
            loading = true;

            BaseSlider currentSlider = this.slider.getCurrentSlider();
            if (currentSlider instanceof TemplateSlider) {
                // Only template pages start an extraction. A tap on the ad page reaches the else
                // branch, which does nothing.
                runExtraction(("data/" + currentSlider.getBundle().get("fileName")), currentSlider.getTitle(), 111, true);
            } else {
                // Do nothing
            }
        }
    }

    /**
     * Relies on loadAds having built adLoader and adRequest first; it reuses the same request for
     * every load.
     */
    public void showAd() {
        adLoader.loadAd(adRequest);
    }

    /**
     * The message text is not used. Any message shows the spotlight that points at the fab.
     */
    @Override
    public void onMessage(String message) {
        // Show fab info
        new SpotlightBuilder.Builder(IntroActivity.this)
                .setDuration(400)
                .setCancelable(true)
                .setFadeDuration(400L)
                .setBackgroundColor(Color.parseColor("#eb273f"))
                .setTitleSize(32)
                .setTitle("More")
                .setTitleColor(Color.parseColor("#ffffff"))
                .setDescriptionSize(16)
                .setDescription("Edit website templates from other sources e.g url")
                .setTarget(fab)
                .setTag("SpotlightView")
                .setDelay(400L).setDescriptionColor(Color.parseColor("#eb273f"))
                .show();
    }

    /**
     * Shows the loading dialog on the calling thread, then starts a new ExtractTask. dataSource
     * selects the extractor: 111 for a template, 222 for a zip, 333 for an mht. Any other value
     * extracts nothing and counts as success.
     */
    public void runExtraction(String source, String dirName, int dataSource, boolean checkName) {
        loadingDialog.show();
        new IntroActivity.ExtractTask(source, dirName, dataSource, checkName).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 222 is sent by the saved-project button. Any non-null data triggers an
        // extraction without the unique-name check, whatever the result code.
        if ((requestCode == 222) && (data != null)) {
            runExtraction(data.getStringExtra("project_activity_path"), data.getStringExtra("project_activity_name"),
                    111, false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back first closes an open fab sheet. While the download overlay is up, back is consumed and
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        if (fabSheet.isShowing()) {
            fabSheet.hide();
        } else if (downloadAnim == null) {
            super.onBackPressed();
        }
    }

    /**
     * Without all permissions, the activity hands over to PermissionsActivity and finishes.
     * Because setupViews never runs on that path, slider stays null, which onPause and onResume
     * check for.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Start permissions activity if no permission is found, else continue
        if (!PermissionsActivity.hasAllPermissions(this)) {
            startActivity(new Intent(IntroActivity.this, PermissionsActivity.class));
            finish();
        } else {
            // Ads are set up before the views. Pages are added to the slider only in onResume,
            // through loadTemplates.
            loadAds();

            setupViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * connectivityReceiver can be null here: when an update was found, or when the version thread
     * has not reached registration yet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterSaveReceiver();

        if (nativeAd != null) {
            nativeAd.destroy();
        }

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Auto-cycling stops and the fab is hidden only when setupViews has run; slider is null on the
     * permissions path.
     */
    @Override
    public void onPause() {
        if (slider != null) {
            slider.stopAutoCycle();
            slider.release();
            fab.hide();
        } else {
            // Nothing
        }

        super.onPause();
    }

    /**
     * loadTemplates runs on every resume before cycling restarts and the fab is shown again.
     */
    @Override
    public void onResume() {
        if (slider != null) {
            loadTemplates();
            slider.startAutoCycle();
            fab.show();
        } else {
            // Nothing
        }

        super.onResume();
    }

    /**
     * Each branch acts only while loadingDialog is showing, so preference changes that arrive
     * while idle are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key.equals("web_editor_activity_value") && loadingDialog.isShowing()) {
            loading = false;
            loadingDialog.dismiss();
        } else {
            // Nothing
        }

        if (key.equals("html_resources_activity_value") && loadingDialog.isShowing()) {
            int percent = preferences.getInt("html_resources_activity_value", 0);

            // -1 is the error value: a toast is shown, the dialog is closed and taps work again.
            if (percent == -1) {
                ToastUtils.show(IntroActivity.this, "An error occurred");

                // Stop loading animation
                loading = false;
                loadingDialog.dismiss();
            } else {
                // Only values strictly between 10 and 90 move the progress view. For example, 50
                // sets 50%, while 5 or 95 leave it unchanged.
                if ((percent > 10) && (percent < 90)) {
                    progressView.setPercentage(percent);
                } else {
                    // Nothing
                }
            }
        } else {
            // Nothing
        }

        if (key.equals("html_resources_activity_title") && loadingDialog.isShowing()) {
            // Keeps the text before the first colon, so "Home: My Site" becomes "Home". An empty
            // stored value gives an empty title. The editor then opens on Work_Dir, the same
            // folder ExtractTask fills.
            String title = preferences.getString("html_resources_activity_title", "").split(":")[0];
            openWebEditor((getFilesDir() + "/ovoweb_template/Work_Dir/"), title);
        }
    }

    /**
     * Adds a full-screen overlay to the window's decor view and returns it. Cancelling removes the
     * overlay, unregisters saveReceiver, sends SavePageService a cancel flag and clears
     * downloadAnim, which lets back work again.
     */
    public DownloadAnimView showDownloadAnim() {
        downloadAnim = new DownloadAnimView(this);

        downloadAnim.setBackgroundColor("#7000796B");
        downloadAnim.setOnCancelListener(new DownloadAnimView.OnCancelListener() {
            @Override
            public void onCancel() {
                ((ViewGroup) getWindow().getDecorView()).removeView(downloadAnim);
                unregisterSaveReceiver();
                // Stops the service's download, if it still runs.
                startService(new Intent(IntroActivity.this, SavePageService.class).putExtra("save_page_cancelled", true));
                downloadAnim = null;
            }
        });
        ((ViewGroup) getWindow().getDecorView()).addView(downloadAnim);

        // Update saveReceiver
        if (saveReceiver != null) {
            // The receiver already exists at this point, so it is handed the new overlay. When it
            // does not exist, registerSaveReceiver later builds it with this overlay.
            saveReceiver.setDownloadAnim(downloadAnim);
        } else {
            // Nothing
        }

        return downloadAnim;
    }

    /**
     * A single extraction run. doInBackground assigns workDir and may change name to a unique one;
     * onPostExecute then reads both on the main thread.
     */
    private class ExtractTask extends AsyncTask<Void, Integer, String> {
        File workDir;

        String name;
        String source;

        int sourceType;

        boolean uniqueName;

        public ExtractTask(String file, String dirName, int type, boolean checkName) {
            source = file;
            name = dirName;
            sourceType = type;
            uniqueName = checkName;
        }

        /**
         * An empty string means success and any other string is the error to show. It must run
         * after workDir is set, because every extractor writes into it.
         */
        private String extract() {
            switch (sourceType) {
                case 111:
                    return TemplateFiles.extractTemplate(IntroActivity.this, source, workDir);
                case 222:
                    return TemplateFiles.unzipFile(new File(source), workDir);
                case 333:
                    return parseMht(new File(source));
                default:
                    return "";
            }
        }

        /**
         * Canonical paths resolve ".." and symbolic links before the comparison. Requiring the
         * base followed by a separator means a sibling such as ".../Work_Dir2/x" is not treated as
         * inside ".../Work_Dir".
         */
        private boolean isInsideDir(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        }

        /**
         * Works in two passes over the multipart parts. First it writes every non-HTML part under
         * workDir at the path from its content-location. Then it writes the first HTML part as
         * index.html or index.htm, with those locations rewritten to local relative paths.
         */
        private String parseMht(File mhtFile) {
            String outDir = workDir.getAbsolutePath();

            try {
                // Update progress
                publishProgress(55);

                /**
                 * Initialize mhtLoader with default settings and load mht from file
                 */
                MimeConfig config = MimeConfig.custom().setMaxLineLen(-1).setMaxHeaderLen(-1).build();
                // Negative limits in the MimeConfig turn off the line and header length limits, so
                // long lines or headers do not stop parsing.
                org.apache.james.mime4j.message.DefaultMessageBuilder mhtLoader = new org.apache.james.mime4j.message.DefaultMessageBuilder();
                mhtLoader.setMimeEntityConfig(config);

                InputStream mhtStream = new FileInputStream(mhtFile);
                org.apache.james.mime4j.dom.Body mhtData = mhtLoader.parseMessage(mhtStream).getBody();
                mhtStream.close();

                // Update progress
                publishProgress(60);

                // A message that is not multipart returns an empty string, which counts as success
                // and leaves workDir empty.
                if (mhtData instanceof org.apache.james.mime4j.dom.Multipart) {
                    org.apache.james.mime4j.dom.Multipart multipart = (org.apache.james.mime4j.dom.Multipart) mhtData;
                    Map<String, String> resources = new HashMap<>();

                    /**
                     * Iterate through mht parts and extract
                     * all assets(e.g js, css, images, etc). based on their content-location(s)
                     */
                    for (org.apache.james.mime4j.dom.Entity part : multipart.getBodyParts()) {
                        /**
                         * The content-type header of the mht part tells
                         * which kind of file the part holds
                         */
                        ContentTypeField contentTypeHeader = (ContentTypeField) part.getHeader().getField("content-type");
                        // The subtype is the part after the slash: "text/css" gives "css" and
                        // "text/html" gives "html".
                        String ext = contentTypeHeader.getSubType();

                        if (ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("htm")) {
                            continue; // Leave html till last
                        } else {
                            // Nothing
                        }

                        // Grab web page location header
                        org.apache.james.mime4j.dom.field.ContentLocationField locationHeader = (org.apache.james.mime4j.dom.field.ContentLocationField) part.getHeader().getField("content-location");

                        // Parse the url and grab a relative url
                        String relativeUrl = Uri.parse(locationHeader.getLocation()).getPath();
                        File file = new File(outDir + "/" + relativeUrl);

                        // Only store resources that resolve inside the work directory
                        if (!isInsideDir(workDir, file)) {
                            // A part whose path resolves outside workDir, such as "/../../x", is
                            // skipped and left out of the rewrite map.
                            continue;
                        }

                        // Remember where each resource location is stored locally
                        resources.put(locationHeader.getLocation(), relativeUrl);

                        // Create directory to hold file
                        if (!file.getParentFile().exists()) {
                            // Parent folders are created as needed, so nested paths such as
                            // css/img/ can be written.
                            file.getParentFile().mkdirs();
                        } else {
                            // Nothing
                        }

                        org.apache.james.mime4j.dom.Body entity = part.getBody();

                        // Evaluate the entity for loading
                        if (entity instanceof SingleBody) {
                            // Only single-body parts are written. Nested multipart bodies are
                            // skipped, although their location is already in the rewrite map.
                            SingleBody body = (SingleBody) entity;
                            OutputStream outputStream = new FileOutputStream(file);
                            body.writeTo(outputStream);
                            outputStream.close();
                        } else {
                            // Nothing
                        }
                    }

                    // Update progress
                    publishProgress(65);

                    // Parse main html
                    for (org.apache.james.mime4j.dom.Entity part : multipart.getBodyParts()) {
                        // Second pass: the resource map is complete now, so every stored location
                        // can be rewritten in the page.
                        ContentTypeField contentTypeHeader = (ContentTypeField) part.getHeader().getField("content-type");
                        String ext = contentTypeHeader.getSubType();

                        if (ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("htm")) {
                            // Grab web page location header
                            org.apache.james.mime4j.dom.field.ContentLocationField locationHeader = (org.apache.james.mime4j.dom.field.ContentLocationField) part.getHeader().getField("content-location");

                            String mainLocation = locationHeader.getLocation();
                            // The output name follows the part's subtype, so it is index.html or
                            // index.htm.
                            File file = new File(outDir, ("/index." + ext));

                            /**
                             * Load html from file and
                             * replace all resources sources with the new local urls
                             */
                            // Create directory to hold file
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            } else {
                                // Nothing
                            }

                            org.apache.james.mime4j.dom.Body entity = part.getBody();

                            // Evaluate the entity for loading
                            if (entity instanceof SingleBody) {
                                SingleBody body = (SingleBody) entity;
                                InputStream inputStream = body.getInputStream();
                                // The page is decoded with the charset from its content-type
                                // header and written back with the same charset.
                                String html = org.apache.commons.io.IOUtils.toString(inputStream, contentTypeHeader.getCharset());

                                // Remove the page's own location
                                html = html.replace(mainLocation, "");

                                // Point to local cached resources
                                for (String resource : resources.keySet()) {
                                    html = html.replace(resource, resources.get(resource).replaceFirst("/", ""));
                                }

                                // Save changes
                                org.apache.commons.io.FileUtils.writeStringToFile(file, html, contentTypeHeader.getCharset());
                            } else {
                                // Nothing
                            }

                            // Only the first html part is used
                            break;
                        }
                    }

                    // Update progress
                    publishProgress(70);

                    return "";
                } else {
                    // Not a multipart message, nothing to extract
                    return "";
                }
            } catch (Exception e) {
                // Any exception, including a part without a content-type or content-location
                // header, ends parsing with this message, which onPostExecute shows as a toast.
                return "Parsing failed, malformed .mht file";
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Reports progress at 25, 50, 75 and 90. parseMht adds 55, 60, 65 and 70 between 50
            // and 75.
            String OVOWEB_DIR = getFilesDir() + "/ovoweb_template/";
            List<String> existingFiles = new ArrayList<>();

            publishProgress(25);

            // Setup Template Directory
            /**
             * Work files are found in getFilesDir()/ovoweb_template/Work_Dir
             */
            workDir = new File(OVOWEB_DIR + "/Work_Dir");
            // The work folder holds one project: the files of the last one go first.
            TemplateFiles.deleteRecursively(workDir);

            // Check if name to be chosen is unique
            if (uniqueName) {
                /**
                 * Collect the names of the stored files so that
                 * the new name does not clash with one of them
                 */
                File[] storedFiles = new File(OVOWEB_DIR).listFiles();
                // listFiles returns null when the folder does not exist yet, so the check skips
                // collecting names in that case.
                if (storedFiles != null && storedFiles.length > 0) {
                    // Skipped entries: .ovo files, folders and any name containing "temp". Only
                    // the remaining file names count as taken.
                    for (File file : storedFiles) {
                        // Add only non project(ovo) files
                        if (org.apache.commons.io.FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("ovo")
                                || file.isDirectory() || file.getName().contains("temp")) {
                            continue;
                        } else {
                            existingFiles.add(file.getName());
                        }
                    }
                }

                // Append a counter until the name is unused
                String originalName = name;
                int i = 1;
                // Each candidate is built from originalName, not from the last candidate. For
                // example, with "Site" and "Site (Project_1)" taken, the loop tries "Site
                // (Project_1)" and then settles on "Site (Project_2)".
                while (existingFiles.contains(name)) {
                    name = (originalName + " (Project_" + i + ")");
                    i++;
                }
            } else {
                // Nothing
            }

            publishProgress(50);

            // Extract the template into the work directory
            String response = extract();

            publishProgress(75);

            // A non-empty response is an error and is returned at once, skipping the 90% update.
            if (!response.isEmpty()) {
                return response;
            } else {
                // Nothing
            }

            publishProgress(90);

            return response;
        }

        @Override
        protected void onPostExecute(String text) {
            // Runs on the main thread. On an error it shows a toast and releases the dialog and
            // tap lock. On success it opens the editor and leaves the dialog up; the web editor
            // preference change dismisses it.
            if (!text.isEmpty()) {
                ToastUtils.show(IntroActivity.this, text);

                loading = false;
                loadingDialog.dismiss();
            } else {
                openWebEditor(workDir.getAbsolutePath() + "/", name);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Only the first value of each progress call is used and passed straight to the
            // progress view.
            progressView.setPercentage(progress[0]);
        }
    }
}
