package com.raldanex.ovoweb;

/**
 * Attribute sets read by index outside R: each is the generated styleable of the same name.
 */
public final class StyleableResources {

    public static final class Styleables {
        public static final int[] CheckBoxDrawable = R.styleable.CheckBoxDrawable;
    }
}
