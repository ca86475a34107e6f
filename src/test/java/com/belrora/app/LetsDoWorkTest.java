/*
 * Robolectric tests of the LetsDoWork screen: each test presses one of its buttons, checks which
 * screen is started for a result, then hands a result back through the activity's shadow and
 * checks what the screen shows. One test first writes pictures of known sizes to the app's folder
 * in external storage and then expects those sizes to be displayed. The other runs the colour
 * chooser with the captured intent, taps a grid cell and forwards the chooser's own result.
 */
package com.belrora.app;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LetsDoWorkTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets a freshly created and
     * resumed activity.
     */
    private final LetsDoWork work = Robolectric.buildActivity(LetsDoWork.class).setup().get();

    /** Presses a button of the work screen and checks the screen it opens for a result. */
    private Intent open(int button, Class<?> screen) {
        work.findViewById(button).performClick();
        // Reusing this intent in receiveResult lets Robolectric find the request code it was
        // started with.
        Intent intent = shadowOf(work).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void save(Bitmap picture, String name, Bitmap.CompressFormat format) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "com.belrora.app");
        // The result of mkdirs is ignored; it is false when the folder already exists.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            picture.compress(format, 100, out);
        }
    }

    private int shownWidth(int imageView) {
        // The cast assumes a BitmapDrawable; any other drawable fails the test with a
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) work.findViewById(imageView)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsTheEffectPhotoAndTheStickerTheirScreensLeave() throws Exception {
        Intent effects = open(R.id._workphoto, LetsAddFects.class);
        Intent stickers = open(R.id._worksticker, LetsChooseSkr.class);
        // The files are written after the screens open but before any result arrives, so only the
        // result handling can pick them up.
        save(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "effect.jpg", Bitmap.CompressFormat.JPEG);
        save(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "skr.png", Bitmap.CompressFormat.PNG);

        // The result intent carries no extras, so the expected width can only come from the saved
        // file.
        shadowOf(work).receiveResult(effects, RESULT_OK, new Intent());
        assertEquals(40, shownWidth(R.id._workfto));
        shadowOf(work).receiveResult(stickers, RESULT_OK, new Intent());
        assertEquals(20, shownWidth(R.id._workskr));
    }

    @Test
    public void theColourTappedInTheChooserBecomesTheBackground() {
        Intent colours = open(R.id._workcolor, LetsChooseColor.class);
        LetsChooseColor chooser = Robolectric.buildActivity(LetsChooseColor.class, colours).setup().get();
        GridView grid = chooser.findViewById(R.id._letschcolor);

        // The tap is on position 2, the third cell, which is expected to give the colour checked
        // below.
        shadowOf(grid).performItemClick(2);
        assertTrue(chooser.isFinishing());
        assertEquals(RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(work).receiveResult(colours, RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals(Color.parseColor("#f34334"),
                ((ColorDrawable) work.findViewById(R.id._letswork).getBackground()).getColor());
    }
}
