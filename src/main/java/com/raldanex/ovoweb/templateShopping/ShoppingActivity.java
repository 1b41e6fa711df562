package com.raldanex.ovoweb.templateShopping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.animation.BezierEvaluator;
import com.raldanex.ovoweb.animation.BezierPoint;
import com.raldanex.ovoweb.animation.PathPoints;
import com.raldanex.ovoweb.menu.guillotine.animation.MenuAnimation;
import com.raldanex.ovoweb.menu.guillotine.listener.MenuStateListener;
import com.raldanex.ovoweb.util.DrawableUtils;
import com.raldanex.ovoweb.util.ShopHost;
import com.raldanex.ovoweb.util.ToastUtils;
import com.raldanex.ovoweb.util.UrlBuilder;
import com.raldanex.ovoweb.templateShopping.adapter.CategoryAdapter;
import com.raldanex.ovoweb.templateShopping.adapter.ShoppingPagerAdapter;
import com.raldanex.ovoweb.templateShopping.fragments.ShoppingListFragment;
import com.raldanex.ovoweb.templateShopping.fragments.SettingsFragment;
import com.raldanex.ovoweb.templateShopping.fragments.ShoppingFeedFragment;
import com.raldanex.ovoweb.templateShopping.goods.CheckOutView;
import com.raldanex.ovoweb.widgets.ExpandingCircleView;
import com.raldanex.ovoweb.widgets.ScrollingCanaroTextView;
import com.raldanex.ovoweb.widgets.SlidingTabLayout;
import com.raldanex.ovoweb.widgets.BottomBaseDialogFragment;
import com.raldanex.ovoweb.widgets.GuillotineMenuView;
import com.raldanex.ovoweb.widgets.badge.Badge;
import com.raldanex.ovoweb.widgets.badge.BadgeView;

/**
 * Main activity, some state is carried over global static fields.
 * Contains the adView, which is loaded from a separate thread.
 */
public class ShoppingActivity extends AppCompatActivity implements CategoryAdapter.CategorySelectionListener{

    /**
     * The number of items currently in the shopping cart.
     */
    public static int itemsInCart;
    /**
     * Stores the index of the currently selected category.
     */
    public static int categoryPosition;
    /**
     * Stores the text of the currently selected category.
     */
    public static String categoryText;

    /**
     * Handles the cart badge display.
     */
    private Badge cartBadge;
    /**
     * The reveal view used to animate between tabs.
     */
    private ExpandingCircleView revealView;
    /**
     * The check-out panel shown on the cart page.
     */
    private CheckOutView checkOutPanel;

    CoordinatorLayout rootLayout;
    AppBarLayout appBar;
    Toolbar toolbar;
    SlidingTabLayout tabLayout;
    ViewPager pager;
    FloatingActionButton fab;
    SearchView searchView;
    View hamburgerContent;
    ScrollingCanaroTextView titleText;
    GuillotineMenuView guillotineMenu;
    AdView adView;
    //Animates the opening and closing of the guillotine menu.
    private MenuAnimation menuController;
    private ShoppingPagerAdapter pagerAdapter;

    /**
     * Returns a path containing the source and destination points.
     * @param entering Boolean indicating whether the path is from source to destination (true) or
     *  vice-versa (false).
     * @param position Position, 0 targets the centre of the app bar, any other value the centre of the pager.
     * @return the path containing the two end points.
     */
    private PathPoints fabBounds(boolean entering, int position){
        float x, y;
        int width, height;
        float offsetY;
        float offsetX;
        x = fab.getLeft();
        y = fab.getTop();
        if (position == 0) {
            width = appBar.getWidth();
            height = appBar.getHeight();
            offsetY = appBar.getTop();
            offsetX = appBar.getLeft();
        } else {
            width = pager.getWidth();
            height = pager.getHeight();
            offsetY = pager.getTop();
            offsetX = pager.getLeft();
        }
        // Sizes are ints, so the halves use integer division. For example, an app bar 1080 wide at
        // left 0 with a 168-wide FAB gives xEnd = 540 - 84 + 0 = 456, and a width of 1081 also
        // gives 540 for its half.
        float xEnd = width/2 - fab.getWidth()/2 + offsetX;
        float yEnd = height/2 - fab.getHeight()/2 + offsetY;
        // The same two points are used in both directions. Only their order changes, so the return
        // trip ends exactly where the FAB started.
        if (entering) {
            return new PathPoints(x, y, xEnd, yEnd);
        } else {
            return new PathPoints(xEnd, yEnd, x, y);
        }
    }

    /**
     * Configures the badge used to show the number of items in the shopping cart.
     * @param position Position of the tab inside the SlidingTabsLayout.
     * @param initialValue The initial content of the badge.
     */
    private void setupBadge(int position, int initialValue){
        // Binding reads the tab views, so this must run after tabLayout.setViewPager.
        cartBadge = new BadgeView(this)
                .setBadgeNumber(initialValue)
                .setBadgeGravity(Gravity.TOP | Gravity.END)
                .setExactMode(true)
                .bindTarget(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(position))
                .setStateListener(new Badge.StateListener(){
                    @Override
                    public void onStateChanged(int state, Badge badge, View target) {
                        if (state == Badge.STATE_SUCCEED){
                            ToastUtils.show(ShoppingActivity.this,
                                    "You have " + badge.getBadgeText() + " items in your Cart");                        }
                    }
                });
    }

    /**
     * Fades the search view in or out.
     * @param alphaIn true to fade the search view in and hide the toolbar, false to fade it out
     *    and show the toolbar again.
     */
    private void animateSearchAlpha(final boolean alphaIn) {
        ObjectAnimator alpha;
        if (alphaIn) {
            alpha = ObjectAnimator.ofFloat(searchView, "alpha", 0, 1);
        } else {
            alpha = ObjectAnimator.ofFloat(searchView, "alpha", 1, 0);

        }
        // 500 ms matches the start delay of the hide animator in reverseFabAnimation, so the
        // fade-out finishes before the reveal shrinks.
        alpha.setDuration(500);
        alpha.setInterpolator(new androidx.interpolator.view.animation.FastOutLinearInInterpolator());
        alpha.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (alphaIn) {
                    toolbar.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                    Fragment item = (Fragment) pagerAdapter.instantiateItem(pager,
                            pager.getCurrentItem());
                    // Search is attached only when the current page fragment implements the
                    // listener. Otherwise the overlay is closed again straight away.
                    if (item instanceof SearchView.OnQueryTextListener) {
                        searchView
                                .setOnQueryTextListener((SearchView.OnQueryTextListener)item);
                        searchView.setIconified(false);
                    } else {
                        closeOverlays();
                    }
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                }
            }
        });
        alpha.start();
    }

    /**
     * Animates the FAB following a Bezier curve.
     * @param page Index of the selected tab page
     */
    private void animateFabToPage(final int page){
        PathPoints bounds = fabBounds(true, page);
        // "fabPosition" is resolved by reflection to setFabPosition(BezierPoint). Renaming or
        // hiding that method breaks both FAB animations.
        ObjectAnimator fabAnimator = ObjectAnimator.ofObject(this, "fabPosition",
                new BezierEvaluator(),
                bounds.getPoints());
        fabAnimator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        fabAnimator.setDuration(500);
        fabAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fab.hide();
                // The reveal view covers the pager area on page 1 and the app bar area on page 0.
                // On page 1 its top margin is the app bar height or 0, depending on the
                // AppBarLayout behaviour.
                switch (page){
                    case 1:
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                        CoordinatorLayout.Behavior behavior = params.getBehavior();
                        boolean topToBottom = behavior instanceof AppBarLayout.Behavior
                                && ((AppBarLayout.Behavior) behavior).getTopAndBottomOffset() == 0;
                        if (topToBottom) {
                            ((CoordinatorLayout.LayoutParams) revealView.getLayoutParams())
                                    .topMargin = appBar.getHeight();
                        } else {
                            ((CoordinatorLayout.LayoutParams) revealView.getLayoutParams())
                                    .topMargin = 0;
                        }
                        revealView.getLayoutParams().height = pager.getHeight();
                        break;
                    case 0:
                        ((CoordinatorLayout.LayoutParams) revealView.getLayoutParams())
                                .topMargin = 0;
                        revealView.getLayoutParams().height = appBar.getHeight();
                        break;
                }
                // Black is used when the FAB has no background tint.
                revealView.setColor(fab.getBackgroundTintList() != null ? fab.getBackgroundTintList().getDefaultColor() : Color.BLACK);
                revealView.setVisibility(View.VISIBLE);
                Animator animator = revealView.createRevealAnimator();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The search view or check-out panel appears only after the reveal has
                        // fully expanded.
                        switch (page) {
                            case 0:
                                animateSearchAlpha(true);
                                break;
                            case 1:
                                toggleCheckOutPanel(true);
                                break;
                        }
                        revealView.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            }
        });
        fabAnimator.start();
    }

    /**
     * Reverses the reveal animation and returns the FAB to its original position.
     * @param page Index of the selected tab page
     */
    private void reverseFabAnimation(final int page){
        // The overlay is dismissed first. The hide animator waits 500 ms so the search fade-out
        // can finish before the reveal shrinks.
        switch (page) {
            case 0:
                animateSearchAlpha(false);
                break;
            case 1:
                toggleCheckOutPanel(false);
                break;
        }
        Animator animator = revealView.createHideAnimator();
        animator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        animator.setDuration(500);
        animator.setStartDelay(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (pagerAdapter.instantiateItem(pager, pager.getCurrentItem())
                        instanceof SettingsFragment) {
                    fab.hide();
                } else {
                    fab.show();
                }
                revealView.setVisibility(View.GONE);
                // fabBounds(false, page) reverses the path, moving the FAB from the page centre
                // back to its layout position.
                PathPoints bounds = fabBounds(false, page);
                ObjectAnimator fabAnimator = ObjectAnimator.ofObject
                        (ShoppingActivity.this, "fabPosition",
                                new BezierEvaluator(),
                                bounds.getPoints());
                fabAnimator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
                fabAnimator.setDuration(500);
                fabAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        revealView.setVisibility(View.GONE);
                    }
                });
                fabAnimator.start();
            }
        });
        animator.start();
    }

    /**
     * Creates the hidden reveal view, adds it to the root layout and keeps the search view above it.
     */
    private void setupRevealView() {
        revealView = new ExpandingCircleView(this);
        // The view is added last, so it draws above the existing children. The search view is then
        // raised so it stays above the reveal view.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        revealView.setVisibility(View.GONE);
        rootLayout.addView(revealView, params);
        searchView.bringToFront();
    }

    /**
     * Allows the intermediate fragments to select the pre-built URL to be loaded by the CheckOutView.
     * @param url The URL pre-built to be used
     */
    public void selectCategory(String url){
        // The static URL is set before the page switch and animation, which end by creating a new
        // CheckOutView in toggleCheckOutPanel.
        CheckOutView.checkOutUrl = url;
        pager.setCurrentItem(1);
        animateFabToPage(1);
    }

    /**
     * Toggles the check-out panel, a CheckOutView shown on the cart page.
     * @param show Boolean indicating whether to show (true) or to hide (false) the View.
     */
    public void toggleCheckOutPanel(boolean show) {
        // Page 1 must be a ShoppingFeedFragment, or this cast throws.
        ShoppingFeedFragment fragment = (ShoppingFeedFragment) pagerAdapter.instantiateItem(pager, 1);
        // The bringToFront order matters: the last view raised ends up on top. Showing raises the
        // pager and app bar above the reveal view. Hiding restores the reveal view, FAB, search
        // view and menu, in that order.
        if (show){
            checkOutPanel = new CheckOutView(this);
            fragment.showView(checkOutPanel);
            pager.bringToFront();
            appBar.bringToFront();
        } else if (checkOutPanel != null){
            checkOutPanel = null;
            fragment.showEmptyView();
            revealView.bringToFront();
            fab.bringToFront();
            searchView.bringToFront();
            guillotineMenu.bringToFront();
        }
    }

    /**
     * Loads the new list of templates given the current category.
     * @param category Currently selected category.
     */
    @Override
    public void onCategorySelected(String category) {
        menuController.close();
        categoryText = category;
        titleText.setText(category);
        pager.setCurrentItem(0, true);
        // Page 0 must be a ShoppingListFragment, or this cast throws.
        ShoppingListFragment currentPage = (ShoppingListFragment) pager
                .getAdapter().instantiateItem(pager, 0);
        currentPage.onQueryChanged(category);
    }

    /**
     * Updates the content of the cart count badge.
     */
    public void refreshBadge(){
        cartBadge.setBadgeNumber(itemsInCart);
    }

    @Override
    public void onBackPressed() {
        // Back closes the menu first, then any overlay, and only falls through to the default
        // behaviour when neither was open.
        if (menuController.isOpened()) {
            menuController.close();
        } else if (!closeOverlays()){
            super.onBackPressed();
        } //If an overlay is closed, do not proceed
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Other orientation values leave the current title width unchanged.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            titleText.getLayoutParams().width = DrawableUtils.dpToPx(240);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            titleText.getLayoutParams().width = DrawableUtils.dpToPx(100);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * {@inheritDoc}
     * Loads the adView into the template and configures the tabs pages, classes and pager.
     * @param savedInstanceState Saved instance state bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adView = new AdView(this);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(getResources().getString(R.string.shopping_banner_view_ad));
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.pause();
                        super.onAdLoaded();
                        adView.setId(1000);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        adView.setId(1001);
                    }
                });
                final com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                        .addTestDevice(getResources().getString(R.string.test_device)).build();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.loadAd(adRequest);
                    }
                });
            }
        })).start();
        setContentView(R.layout.activity_shopping);
        rootLayout = findViewById(R.id.root);
        appBar = findViewById(R.id.header);
        toolbar = findViewById(R.id.tool_bar);
        tabLayout = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);
        fab = findViewById(R.id.floating_button);
        searchView = findViewById(R.id.search);
        hamburgerContent = findViewById(R.id.content_hamburger);
        titleText = findViewById(R.id.scrolling_title_text);
        pagerAdapter = new ShoppingPagerAdapter(getSupportFragmentManager());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The pages indexed here run from 0 to 2. A limit of 2 keeps all three alive from any
        // position, so pagerAdapter.instantiateItem returns fragments that already exist.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int state) {
                // Any state change first closes an open overlay. closed records whether none was
                // open.
                final boolean closed = !closeOverlays();
                fab.hide();
                switch(state){
                    case 0:
                        fab.setImageDrawable(DrawableUtils.getDrawable(ShoppingActivity.this,
                                R.drawable.ic_search_black_24dp));
                        if (closed) {
                            fab.show();
                        }
                        break;
                    case 1:
                        fab.setImageDrawable(DrawableUtils.getDrawable(ShoppingActivity.this,
                                R.drawable.ic_grocery_store_black));
                        if (closed) {
                            fab.show();
                        }
                        cartBadge.hide(true);
                        // Page 1 hides the badge and returns before refreshBadge, so the badge is
                        // not shown again on that page.
                        return;
                    case 2:
                        fab.hide();
                        break;
                    default:
                        return;
                }
                refreshBadge();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                reverseFabAnimation(0);
                // Returning false leaves the SearchView's own close handling in place after the
                // reverse animation starts.
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.hide();
                toolbar.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
            }
        });
        pager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(pager);
        tabLayout.setDistributeEvenly(true);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int page;
                switch (pager.getCurrentItem()) {
                    case 1:
                        boolean extBrowser = PreferenceManager.getDefaultSharedPreferences(
                                ShoppingActivity.this).getBoolean(
                                    "check_out_browser_checkbox", false);
                        // When the external-browser checkbox (default false) is set, the cart URL
                        // is opened through the browser chooser, and the FAB animation is skipped.
                        if (extBrowser) {
                            ShoppingFeedFragment fragment =
                                    (ShoppingFeedFragment)
                                            pagerAdapter.instantiateItem(pager, 1);
                            String addToCartUrl = ShopHost.rebase(UrlBuilder.getAltServiceUrl());
                            String query = fragment.getItemsQuery();
                            // The query string is appended as-is to the add-to-cart URL.
                            String checkoutUrl = addToCartUrl + query;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(checkoutUrl));
                            BottomBaseDialogFragment.show(
                                    ShoppingActivity.this, rootLayout
                                            .getRootView(), intent,
                                    "Select Browser");
                            return;
                        }
                        page = 1;
                        break;
                    case 0:
                        page = 0;
                        break;
                    default:
                        return;
                }
                animateFabToPage(page);
            }
        });
        guillotineMenu = new GuillotineMenuView(this);
        guillotineMenu.setGuillotineMenuListener(this);
        rootLayout.addView(guillotineMenu);
        menuController = new MenuAnimation.Builder(guillotineMenu, guillotineMenu.getGuillotineHamburger(), hamburgerContent)
                .setDuration(250L)
                .setActionBarView(appBar)
                .setStateListener(new MenuStateListener() {
                    @Override
                    public void onOpening() {
                        fab.hide();
                        guillotineMenu.loadItems();
                    }

                    @Override
                    public void onClosed() {
                        // Page 2 is excluded when the menu closes, matching the state listener,
                        // which treats page 2 differently.
                        if (pager.getCurrentItem()!=2) {
                            fab.show();
                        }
                    }
                }).setClosedOnStart(true).build();
        titleText.setText("Free");
        // The badge is bound to tab 1 and starts from the static cart count; onResume reloads the
        // count and refreshes the badge.
        setupBadge(1, itemsInCart);
        // This must come after searchView and rootLayout are assigned, because setupRevealView
        // uses both.
        setupRevealView();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return super.onCreateView(parent, name, context, attrs);
        } else {
            return null;
        }
    }

    @Override
    public void onPause() {
        SharedPreferences.Editor editor = getSharedPreferences(
                "preferences.ovo_software.shopping", MODE_PRIVATE)
                .edit();
        // These statics are written here and restored in onResume. apply() writes asynchronously.
        editor.putInt("category_position_key", categoryPosition);
        editor.putInt("item_in_cart_key", itemsInCart);
        editor.putString("category_text_key", categoryText);
        editor.apply();
        super.onPause();
    }

    @Override
    public void onResume() {
        SharedPreferences prefs = getSharedPreferences(
                "preferences.ovo_software.shopping", MODE_PRIVATE);
        // The defaults are position 0, an empty cart and "Free", the same title that onCreate
        // sets.
        categoryPosition = prefs.getInt("category_position_key", 0);
        itemsInCart = prefs.getInt("item_in_cart_key", 0);
        categoryText = prefs.getString("category_text_key", "Free");
        titleText.setText(categoryText);
        // The badge shows the reloaded count, except on the cart page, which hides it.
        if (pager.getCurrentItem() != 1) refreshBadge();
        super.onResume();
    }

    /**
     * Getter method for the AdView.
     * @return the internally loaded adView.
     */
    public AdView getAdView(){
        return adView;
    }

    /**
     * Utility method used to close overlays.
     * Detects whether the search view or the check-out panel is visible and forwards the call to reverseFabAnimation.
     * @return true if an overlay was closed.
     */
    public boolean closeOverlays(){
        // The search view is checked first, and at most one overlay is reversed per call.
        if (searchView.getVisibility() == View.VISIBLE) {
            reverseFabAnimation(0);
            return true;
        }
        if (checkOutPanel != null && checkOutPanel.getVisibility() == View.VISIBLE) {
            reverseFabAnimation(1);
            return true;
        }
        return false;
    }

    /**
     * Internally used method used for animation using Object Animator.
     * @param position Current animation position.
     */
    public void setFabPosition(BezierPoint position){
        // This is called on every animation frame by the "fabPosition" animators, so it must stay
        // public with this name and parameter type.
        fab.setX(position.x);
        fab.setY(position.y);
    }
}
