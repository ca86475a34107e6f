/*
 * Checks that each of five screens, once set up, holds exactly one banner view in its container.
 * That banner's title, sponsored label and call-to-action texts must equal those of a native
 * banner ad made with the app's placement id, and it must show the call to action and have one
 * child in its ad-choices container. All five screens are started with the same intent, carrying a
 * picture path under the extra _path.
 */
package com.belrora.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    /**
     * Reads the text of the view with the given id inside the banner; the cast fails if that view
     * is not a TextView.
     */
    private static String text(View banner, int id) {
        return ((TextView) banner.findViewById(id)).getText().toString();
    }

    @Test
    public void eachScreenFillsItsContainerWithTheLoadedBanner() throws Exception {
        // LetsCrop is always started with a picture to crop.
        File photo = LetsAddFectsTest.picture(new File(Environment.getExternalStorageDirectory(), "p.jpg"), 40, 40, 1);
        // The 40 by 40 picture made above, with orientation value 1, is shared by every screen in
        // the loop.
        for (Class<? extends Activity> screen : Arrays.asList(LaunchActivity.class, LetsAddFects.class,
                LetsChooseColor.class, LetsChooseSkr.class, LetsCrop.class)) {
            Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("_path", photo.getPath())).setup().get();
            // This ad object only supplies the expected texts, so the checks hold only if it
            // reports the same values as the ad the screen filled in.
            NativeBannerAd ad = new NativeBannerAd(activity, activity.getString(R.string.app_natbannerid));
            ViewGroup container = activity.findViewById(R.id.container);
            // The screen's simple name is the assertion message, so a failure names the screen
            // whose container did not hold exactly one child.
            assertEquals(screen.getSimpleName(), 1, container.getChildCount());
            View banner = container.getChildAt(0);
            assertEquals(ad.getAdvertiserName(), text(banner, R.id.native_ad_title));
            assertEquals(ad.getSponsoredTranslation(), text(banner, R.id.native_ad_sponsored_label));
            assertEquals(ad.getAdCallToAction(), text(banner, R.id.native_ad_call_to_action));
            assertEquals(View.VISIBLE, banner.findViewById(R.id.native_ad_call_to_action).getVisibility());
            assertEquals(1, ((ViewGroup) banner.findViewById(R.id.ad_choices_container)).getChildCount());
        }
    }
}
