package com.belrora.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void startsWithItsLayout() {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        assertTrue(activity.getApplication() instanceof LetsHelp);
        assertNotNull(activity.findViewById(R.id.lets_frame));
        assertNotNull(activity.findViewById(R.id.privacy));
    }
}
