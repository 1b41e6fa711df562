/*
 * Shows the saved projects found in the app's template folder and can hand a chosen one back to
 * the calling activity. On create it shows a loading view, wires the toolbar, search view and
 * floating button, sets up an ad on a separate thread and starts an AsyncTask that lists the
 * files; when that ends, the loading view is swapped for the list or an empty view. Opening search
 * moves the button along a curve into the toolbar, hides it, grows a coloured circle over the
 * toolbar and fades the search view in, and closing reverses those steps.
 */
package com.raldanex.ovoweb.savedProject;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.animation.BezierEvaluator;
import com.raldanex.ovoweb.animation.PathPoints;
import com.raldanex.ovoweb.savedProject.model.PageEntry;
import com.raldanex.ovoweb.savedProject.model.PageList;
import com.raldanex.ovoweb.savedProject.view.EmptyProjectView;
import com.raldanex.ovoweb.savedProject.view.ProjectView;
import com.raldanex.ovoweb.widgets.ExpandingCircleView;
import com.raldanex.ovoweb.widgets.LoadingGhostView;

import java.io.File;

public class ProjectActivity
        extends AppCompatActivity
        implements SearchView.OnQueryTextListener {

    /**
     * Stays null until the first load that finds projects; after that the same view is reused and
     * given each new list.
     */
    protected ProjectView projectView;
    /**
     * Written on the AsyncTask's worker thread and read in onPostExecute on the main thread after
     * the load ends.
     */
    private PageList projectList;
    /**
     * Holds one child at a time, the loading, empty or project view; each show step removes the
     * previous one first.
     */
    protected ViewGroup contentContainer;
    private AdView adView;
    private SearchView searchView;
    private FloatingActionButton fabButton;
    private CoordinatorLayout rootLayout;
    private Toolbar toolbar;
    /**
     * Created in addExpandingView; openSearch shrinks it to the toolbar's height before revealing
     * it.
     */
    private ExpandingCircleView expandingView;

    /**
     * Start is the button's layout position; setX and setY only change translation, so getLeft and
     * getTop still give that spot and closing returns the button there. End centres the button on
     * the toolbar: with a toolbar 1080 wide at left 0 and a button 168 wide, endX is 540 - 84 + 0
     * = 456. Halves use integer division, so a width of 1081 also gives 540.
     */
    private PathPoints createFabBounds(boolean isOpening) {
        float startX = fabButton.getLeft();
        float startY = fabButton.getTop();

        float endX = toolbar.getWidth() / 2 - fabButton.getWidth() / 2 + toolbar
                .getLeft();
        float endY = toolbar.getHeight() / 2 - fabButton.getHeight() / 2 + toolbar.getTop();
        if (isOpening) {
            return new PathPoints(startX, startY, endX, endY);
        } else {
            return new PathPoints(endX, endY, startX, startY);
        }
    }

    /**
     * A fading-in search view is shown at the start; the rest of the visibility and the query
     * listener are switched only after the fade ends, so the toolbar stays shown during fade-in.
     */
    private void animateSearchVisibility(final boolean visible) {
        // Alpha runs 0 to 1 when showing and 1 to 0 when hiding, over 500 ms.
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(searchView, "alpha", visible ? new float[] {0.0f, 1.0f}
                        : new float[] {1.0f, 0.0f});
        animator.setDuration(500);
        animator.setInterpolator(new androidx.interpolator.view.animation.FastOutLinearInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (visible) {
                    toolbar.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                    searchView.setOnQueryTextListener(ProjectActivity.this);
                    searchView.setIconified(false);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                }
            }
        });
        // The view must be visible before a fade-in starts or nothing is seen; when hiding it
        // stays visible until the end handler sets it to GONE.
        if (visible) {
            searchView.setVisibility(View.VISIBLE);
        }
        animator.start();
    }

    /**
     * Runs three stages in sequence: the search view fades out over 500 ms, the circle shrinks
     * after a 500 ms delay so it begins as the fade ends, and when that finishes the button
     * reappears and slides back over another 500 ms, about 1.5 s in all.
     */
    private void closeSearch() {
        animateSearchVisibility(false);
        Animator revealCircle = expandingView.createHideAnimator();
        revealCircle.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        revealCircle.setDuration(500);
        revealCircle.setStartDelay(500);
        revealCircle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The button is shown first so it is seen travelling; its translation still places
                // it over the toolbar from openSearch.
                fabButton.show();

                expandingView.setVisibility(View.GONE);
                PathPoints fabAnimationBounds = createFabBounds(false);
                // ObjectAnimator finds setFabPosition from the property name fabPosition, so
                // renaming that method stops this movement.
                ObjectAnimator fabMove = ObjectAnimator.ofObject(ProjectActivity.this,
                        "fabPosition",
                        new BezierEvaluator(),
                        fabAnimationBounds.getPoints());
                fabMove.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
                fabMove.setDuration(500);
                fabMove.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        expandingView.setVisibility(View.GONE);
                    }
                });
                fabMove.start();
            }
        });
        revealCircle.start();
    }

    /**
     * The button first slides to the toolbar centre over 500 ms; only when it arrives is it hidden
     * and the circle revealed in its place, and the search fade-in starts after the reveal ends.
     */
    private void openSearch() {
        final PathPoints fabAnimationBounds = createFabBounds(true);
        ObjectAnimator fabMove = ObjectAnimator.ofObject(this,
                "fabPosition", new BezierEvaluator(), fabAnimationBounds.getPoints());
        fabMove.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        fabMove.setDuration(500);

        fabMove.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fabButton.hide();

                final CoordinatorLayout.LayoutParams params =
                        (CoordinatorLayout.LayoutParams) expandingView.getLayoutParams();
                // Pins the circle view to the top and makes it as tall as the toolbar, so the
                // reveal covers only the toolbar band instead of the full screen set in
                // addExpandingView.
                params.topMargin = 0;
                expandingView.getLayoutParams().height = toolbar.getHeight();
                // The circle takes the button's default tint colour, or black when the button has
                // no tint list.
                expandingView.setColor(fabButton.getBackgroundTintList() != null
                        ? fabButton.getBackgroundTintList().getDefaultColor()
                        : Color.BLACK);
                expandingView.setVisibility(View.VISIBLE);
                Animator circularReveal = expandingView.createRevealAnimator();
                circularReveal.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animateSearchVisibility(true);
                        expandingView.setVisibility(View.VISIBLE);
                    }
                });
                circularReveal.start();
            }
        });
        fabMove.start();
    }

    private void addExpandingView() {
        expandingView = new ExpandingCircleView(this);
        // The view stays hidden until search opens.
        final CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        expandingView.setVisibility(View.GONE);
        rootLayout.addView(expandingView, params);
        // The circle view, added last, would draw above everything; bringing the search view to
        // the front keeps it on top.
        searchView.bringToFront();
    }

    /**
     * Hands the entry's path and name back under these extra keys with result code 222 and closes
     * the activity; the caller must match both.
     */
    public void returnSelectedProject(PageEntry item) {
        Intent data = new Intent();
        data.putExtra("project_activity_path", item.getPath());
        data.putExtra("project_activity_name", item.getName());
        setResult(222, data);
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The project view exists only after the first load finishes, so queries can arrive while
        // it is null.
        if (projectView != null) {
            projectView.onSubmitQuery(query);
        }
        // False lets the search view carry out its default submit action after the project view
        // handles the query.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (projectView != null) {
            projectView.filterPages(newText);
        }
        return true;
    }

    /**
     * Builds the ad on a new thread, then finds the toolbar, search view and button, sets their
     * listeners, starts the project load and adds the circle view. rootLayout must be set before
     * this is called.
     */
    public void initViews() {
        adView = new AdView(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(getResources().getString(R.string.project_banner_view_ad));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.pause();
                        super.onAdLoaded();
                        adView.setId(2000);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        adView.setId(2001);
                    }
                });
                final AdRequest adRequest =
                        new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device))
                                .build();
                // Only loadAd is posted back to the main thread; the size, unit id and listener
                // are set on the new thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.loadAd(adRequest);
                    }
                });
            }
        }).start();

        searchView = rootLayout.findViewById(R.id.search);
        fabButton = rootLayout.findViewById(R.id.floating_button);
        toolbar = rootLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Projects");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Returning false lets the search view do its own close handling as well, after
        // closeSearch starts the animations.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                closeSearch();
                return false;
            }
        });

        // When the search icon itself is clicked, the views swap at once with no animation.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabButton.hide();
                toolbar.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
            }
        });

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        // addExpandingView comes after the lookups because it uses rootLayout and searchView; the
        // load runs asynchronously and finishes later.
        refreshProjects();
        addExpandingView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);

        // Both must be found before showLoading and initViews, which use them.
        contentContainer = findViewById(R.id.placeholder);
        rootLayout = findViewById(R.id.root);
        showLoading();
        initViews();
    }

    public void showLoading() {
        LoadingGhostView loadingView = new LoadingGhostView(this);
        contentContainer.removeAllViews();
        contentContainer.addView(loadingView);
    }

    public AdView getAdView() {
        return adView;
    }

    /**
     * Lists the ovoweb_template folder under the app's files directory; listFiles gives null when
     * the folder is missing, which yields an empty list. Entries keep listFiles order, and each
     * url is its path plus ".ovo", so index.html maps to index.html.ovo beside it.
     */
    protected PageList loadProjects() {
        File[] files =
                (new File(getFilesDir() + "/ovoweb_template/")).listFiles();
        PageList projectList = new PageList();

        if (files != null && files.length > 0) {
            for (File file : files) {
                // Skips ".ovo" companion files, directories and temporary files
                if (org.apache.commons.io.FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("ovo") || file.isDirectory() || file
                        .getName()
                        .contains("temp")) {
                    continue;
                }
                PageEntry entry = new PageEntry();
                String base = file.getAbsolutePath();
                entry.setName(file.getName());
                entry.setTime(file.lastModified());
                entry.setPath(base);
                entry.setUrl(base + ".ovo");
                projectList.addPage(entry);
            }
        }
        return projectList;
    }

    /**
     * An AsyncTask can execute only once, so each refresh creates a new one.
     */
    public void refreshProjects() {
        LoadProjectsTask task = new LoadProjectsTask();
        task.execute();
    }

    public void showEmptyState() {
        EmptyProjectView emptyView = new EmptyProjectView(this);
        contentContainer.removeAllViews();
        contentContainer.addView(emptyView);
    }

    private class LoadProjectsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            return loadInBackground(args);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

        protected void updateProgress(Void... values) {
        }

        /**
         * Always reports true; the list itself is passed through the shared projectList field.
         */
        protected Boolean loadInBackground(Void... args) {
            projectList = loadProjects();
            return true;
        }

        protected void showResult(Boolean result) {
            if (!result) {
                return;
            }

            if (projectList == null || projectList.getPages().size() == 0) {
                showEmptyState();
            } else {
                // The project view is built once; later loads hand it the new list.
                if (projectView == null) {
                    projectView = new ProjectView(ProjectActivity.this, projectList);
                } else {
                    projectView.showPages(projectList);
                }

                // Removing first also detaches a reused project view, since addView throws for a
                // view that already has a parent.
                contentContainer.removeAllViews();
                contentContainer.addView(projectView);
            }
        }
    }

    /**
     * Called by the "fabPosition" animators on every frame.
     */
    public void setFabPosition(com.raldanex.ovoweb.animation.BezierPoint position) {
        // Applied through setX and setY, so only the button's translation changes and its layout
        // position stays where the layout put it.
        fabButton.setX(position.x);
        fabButton.setY(position.y);
    }
}
