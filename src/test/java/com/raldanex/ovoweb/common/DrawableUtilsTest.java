package com.raldanex.ovoweb.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldanex.ovoweb.util.DrawableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "Download Webpage" dialog enables Save only for what isValidUrl accepts. */
@RunWith(RobolectricTestRunner.class)
public class DrawableUtilsTest {
    @Test
    public void urlsWithOrWithoutSchemeAreValidTextIsNot() {
        assertTrue(DrawableUtils.isValidUrl("example.com"));
        assertTrue(DrawableUtils.isValidUrl("https://www.example.com/page.html?q=1"));
        assertFalse(DrawableUtils.isValidUrl(""));
        assertFalse(DrawableUtils.isValidUrl("not a url"));
        assertFalse(DrawableUtils.isValidUrl("http://"));
    }
}
