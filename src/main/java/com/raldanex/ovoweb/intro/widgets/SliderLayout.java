/*
 * Builds a pager over an IntroPagerAdapter and a dot indicator in its constructor, then forwards
 * page additions and transformer, indicator and listener settings to them. Every page selection
 * tells the adapter which page is current and runs the custom animation on that page's view.
 * Automatic cycling is a runnable on the main looper that advances one page, wraps to the first,
 * and reposts itself every duration milliseconds until stopAutoCycle or release removes it.
 */
package com.raldanex.ovoweb.intro.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.raldanex.ovoweb.intro.IntroPagerAdapter;
import com.raldanex.ovoweb.intro.animations.CustomAnimation;
import com.raldanex.ovoweb.intro.indicators.PagerIndicator;
import com.raldanex.ovoweb.intro.sliders.BaseSlider;
import com.raldanex.ovoweb.intro.tricks.ViewPagerEx;

/**
 * The launcher's carousel: a pager over BaseSlider pages with a page indicator, a page transformer,
 * an animation for each page that appears, and automatic cycling.
 */
public class SliderLayout extends FrameLayout {

    /**
     * Page transformers; position is -1 for the page just left of the screen, 0 on it, 1 right.
     */
    public enum Transformer implements ViewPager.PageTransformer {
        /**
         * Default has no case, so it leaves the page untouched.
         */
        Accordion, Background2Foreground, CubeIn, Default, DepthPage, Fade, FlipHorizontal, FlipPage,
        Foreground2Background, RotateDown, RotateUp, Stack, Tablet, ZoomIn, ZoomOut, ZoomOutSlide;

        @Override
        public void transformPage(View page, float position) {
            float width = page.getWidth();
            float height = page.getHeight();
            float offset = Math.abs(position);
            switch (this) {
                case Accordion:
                    // The page leaving to the left folds toward its left edge and the one entering
                    // from the right toward its right edge, narrowing to nothing at one page away.
                    page.setPivotX(position < 0 ? 0 : width);
                    page.setScaleX(1 - offset);
                    break;
                case Background2Foreground:
                case Foreground2Background:
                    // At one page away, Background2Foreground pages shrink to half size and
                    // Foreground2Background pages grow to one and a half.
                    float scale = this == Background2Foreground ? 1 - offset / 2 : 1 + offset / 2;
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    break;
                case CubeIn:
                    page.setPivotX(position > 0 ? 0 : width);
                    // Half a page to the right turns the page by -45 degrees around its left edge.
                    page.setRotationY(-90 * position);
                    break;
                case DepthPage:
                    // The page on the right is held in place by cancelling the slide, and it fades
                    // and shrinks toward 3/4 at one page away; pages on the left slide normally.
                    if (position > 0) {
                        page.setAlpha(1 - position);
                        page.setTranslationX(-width * position);
                        page.setScaleX(1 - position / 4);
                        page.setScaleY(1 - position / 4);
                    } else {
                        page.setAlpha(1);
                        page.setTranslationX(0);
                        page.setScaleX(1);
                        page.setScaleY(1);
                    }
                    break;
                case Fade:
                    // Cancelling the slide keeps both pages in place, so they cross-fade.
                    page.setTranslationX(-width * position);
                    page.setAlpha(1 - offset);
                    break;
                case FlipHorizontal:
                case FlipPage:
                    page.setTranslationX(-width * position);
                    // Only the half of the turn nearer the front is visible, which hides a page
                    // once it has turned past 90 degrees.
                    page.setAlpha(offset < 0.5f ? 1 : 0);
                    if (this == FlipHorizontal) {
                        page.setRotationY(180 * position);
                    } else {
                        page.setRotationX(180 * position);
                    }
                    break;
                case RotateDown:
                case RotateUp:
                    // Rotates 20 degrees per page around the bottom centre for RotateDown and
                    // around the top centre for RotateUp.
                    page.setPivotX(width / 2);
                    page.setPivotY(this == RotateDown ? height : 0);
                    page.setRotation((this == RotateDown ? 20 : -20) * position);
                    break;
                case Stack:
                    // Pages to the right are held in place, while pages to the left slide
                    // normally.
                    page.setTranslationX(position < 0 ? 0 : -width * position);
                    break;
                case Tablet:
                    page.setRotationY(-30 * position);
                    break;
                case ZoomIn:
                    page.setScaleX(1 - offset);
                    page.setScaleY(1 - offset);
                    break;
                case ZoomOut:
                    page.setScaleX(1 + offset);
                    page.setScaleY(1 + offset);
                    page.setAlpha(1 - offset);
                    break;
                case ZoomOutSlide:
                    // Scale stops at 0.85, and alpha runs from 1 down to 0.5 along with it: at 0.1
                    // pages away the scale is 0.9 and alpha about 0.67.
                    float zoom = Math.max(0.85f, 1 - offset);
                    page.setScaleX(zoom);
                    page.setScaleY(zoom);
                    page.setAlpha(0.5f + (zoom - 0.85f) / 0.15f * 0.5f);
                    break;
                default:
                    break;
            }
        }
    }

    public enum IndicatorPosition {
        Center_Top(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        final int gravity;

        IndicatorPosition(int gravity) {
            this.gravity = gravity;
        }
    }

    private final ViewPagerEx pager;
    private final IntroPagerAdapter adapter;
    /**
     * Bound to the main looper so page changes from the cycle happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PagerIndicator indicator;
    private CustomAnimation customAnimation;
    private long duration = 4000;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // Skipping an empty adapter avoids a modulo by zero; the runnable still reposts
            // itself.
            if (adapter.getCount() > 0) {
                // Wraps back to the first page: with three pages, page 2 moves to 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPagerEx(context);
        adapter = new IntroPagerAdapter(context);
        // The adapter must be set before the indicator binds, because setViewPager reads it.
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                BaseSlider page = adapter.getPage(position);
                if (page != null) {
                    adapter.onPageSelected(page);
                    if (customAnimation != null) {
                        customAnimation.onNextItemAppear(page.getView());
                    }
                }
            }
        });
        indicator = new PagerIndicator(context);
        indicator.setViewPager(pager);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setPresetTransformer(Transformer transformer) {
        // true asks ViewPager to draw pages in reverse order while the transformer runs.
        pager.setPageTransformer(true, transformer);
    }

    public void setPresetIndicator(IndicatorPosition position) {
        ((LayoutParams) indicator.getLayoutParams()).gravity = position.gravity;
        indicator.requestLayout();
    }

    /**
     * Shows the given indicator, which sits elsewhere in the layout, in place of the carousel's own.
     */
    public void setCustomIndicator(PagerIndicator customIndicator) {
        // The built-in indicator is removed only while it is still this layout's child; the new
        // one stays wherever its own layout put it.
        if (indicator.getParent() == this) {
            removeView(indicator);
        }
        indicator = customIndicator;
        indicator.setViewPager(pager);
    }

    public void setCustomAnimation(CustomAnimation customAnimation) {
        this.customAnimation = customAnimation;
    }

    /**
     * Milliseconds each page stays while cycling.
     */
    public void setDuration(long duration) {
        // Read when the next tick is posted, so a change takes effect after the tick already
        // queued.
        this.duration = duration;
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void addSlider(BaseSlider slider) {
        adapter.addPage(slider);
    }

    public int getCount() {
        return adapter.getCount();
    }

    public BaseSlider getCurrentSlider() {
        return adapter.getPage(pager.getCurrentItem());
    }

    public void startAutoCycle() {
        // Removing first keeps repeated starts from stacking several cycles.
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, duration);
    }

    public void stopAutoCycle() {
        handler.removeCallbacks(cycle);
    }

    /**
     * Stops cycling and drops every page; the owner adds its pages again when it resumes.
     */
    public void release() {
        stopAutoCycle();
        adapter.clearPages();
    }
}
