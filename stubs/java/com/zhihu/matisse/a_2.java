package com.zhihu.matisse;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

/**
 * Stand-in for the Matisse gallery picker's entry and selection builder (Matisse is not served).
 * The options are taken and not used: the picker stand-in returns one image. The last call opens
 * it, MatisseActivity, for a result.
 */
public final class a_2 {
    private final Fragment fragment;

    private a_2(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Matisse.from(fragment).
     */
    public static a_2 a(Fragment fragment) {
        return new a_2(fragment);
    }

    /**
     * choose(mimeTypes, mediaTypeExclusive).
     */
    public a_2 a(Set<String> mimeTypes, boolean exclusive) {
        return this;
    }

    /**
     * countable / gridExpectedSize.
     */
    public a_2 b(boolean countable) {
        return this;
    }

    public a_2 b(int gridExpectedSize) {
        return this;
    }

    /**
     * captureStrategy.
     */
    public a_2 a(com.zhihu.matisse.internal.entity.a_2 captureStrategy) {
        return this;
    }

    /**
     * thumbnailScale.
     */
    public a_2 a(float scale) {
        return this;
    }

    /**
     * capture.
     */
    public a_2 a(boolean capture) {
        return this;
    }

    /**
     * maxSelectable.
     */
    public a_2 a(int maxSelectable) {
        return this;
    }

    /**
     * forResult: opens the picker; its result holds the chosen paths under
     * MatisseActivity.EXTRA_RESULT_SELECTION_PATH.
     */
    public void a(int requestCode, int[] location) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), MatisseActivity.class), requestCode);
    }
}
