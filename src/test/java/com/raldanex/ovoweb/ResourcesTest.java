package com.raldanex.ovoweb;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource apk that aapt builds is the one Robolectric reads, the app's and the libraries' alike. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appAndLibraryResourcesResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("OVOWeb", context.getString(R.string.app_name));
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        assertEquals(context.getColor(R.color.colorAccent),
                themed.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorAccent}).getColor(0, 0));
    }
}
