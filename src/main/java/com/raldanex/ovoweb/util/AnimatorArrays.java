/*
 * Copies an array of animators into a new array one slot longer, with the extra animator placed
 * last.
 */
package com.raldanex.ovoweb.util;

import android.animation.Animator;

public class AnimatorArrays {

    private AnimatorArrays() {
    }

    /**
     * The input array is never modified; the result always has length animatorArray.length + 1, so
     * appending to an empty array gives a one-element array.
     */
    public static Animator[] append(Animator[] animatorArray, Animator animator) {
        Animator[] newArr = new Animator[animatorArray.length + 1];
        int j = 0;
        for (Animator a : animatorArray) {
            newArr[j] = a;
            ++j;
        }
        newArr[newArr.length - 1] = animator;
        return newArr;
    }
}
