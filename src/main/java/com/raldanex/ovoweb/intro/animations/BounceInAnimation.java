/*
 * Fades the view in while scaling it from 0.3 to 1.05, then 0.9, then full size, with all three
 * animators running together.
 */
package com.raldanex.ovoweb.intro.animations;

import android.animation.ObjectAnimator;
import android.view.View;

public class BounceInAnimation extends BaseViewAnimation {

    public BounceInAnimation() {
        super();
    }

    @Override
    public void setupAnimators(View view) {

        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1.05f, 0.9f, 1),
                ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 1.05f, 0.9f, 1));
    }
}
