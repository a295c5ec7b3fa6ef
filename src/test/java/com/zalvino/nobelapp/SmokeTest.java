package com.zalvino.nobelapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmokeTest {
    @Test
    public void string() {
        assertEquals("Nobel", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals(0, androidx.appcompat.R.attr.colorPrimary == 0 ? 1 : 0);
    }
}
