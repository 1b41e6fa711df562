package com.zhihu.matisse;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

/**
 * Stand-in for the Matisse gallery picker's entry and selection builder (Matisse is not served).
 * The options are taken and not used: the picker stand-in returns one image. The last call opens
 * it, MatisseActivity, for a result.
 */
public final class Matisse {
    private final Fragment fragment;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    /**
     * Each option method here ignores its argument and returns this, unlike the library, where the
     * options shape what the picker shows and allows.
     */
    public Matisse choose(Set<String> mimeTypes, boolean mediaTypeExclusive) {
        return this;
    }

    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse gridExpectedSize(int size) {
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        return this;
    }

    public Matisse capture(boolean enable) {
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        return this;
    }

    /**
     * Opens the picker; its result holds the chosen paths under
     * MatisseActivity.EXTRA_RESULT_SELECTION_PATH.
     */
    public void forResult(int requestCode, int[] location) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), MatisseActivity.class), requestCode);
    }
}
