/*
 * Follows a photo through the effect and crop screens. A gallery or camera picture reaches
 * LetsCrop with its path under _path, and the crop is saved as lfucrp.jpg in the package-named
 * folder on external storage. LetsAddFects shows that crop, changes its brightness, contrast and
 * opacity, and writes effect.jpg on Done. Shared helpers write JPEGs of a chosen size and EXIF
 * orientation, and poll for background work while running the main looper. Other tests check that
 * missing, undecodable or unwritable files leave views empty and results not OK.
 */
package com.belrora.app;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;

import com.belrora.app.shared.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LetsAddFectsTest {
    /**
     * The package-named folder where the crop and effect pictures are saved; LetsDoWork reads
     * effect.jpg from the same place.
     */
    private final File appFolder = new File(Environment.getExternalStorageDirectory(), "com.belrora.app");

    /**
     * Polls every 10 ms for up to 10 seconds, each time running main-looper tasks due in the next
     * 10 ms, so results posted from background threads get delivered. The assert fails the test
     * once the deadline passes and the condition is still false. It is package-visible because the
     * sticker tests reuse it.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Writes a JPEG, red above and blue below. */
    private static void writePicture(OutputStream out, int width, int height) throws Exception {
        // The blue fill under a red top half gives a known layout; after a clockwise quarter turn
        // red lies on the right and blue on the left.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(picture).drawRect(0, 0, width, height / 2f, red);
        // Quality 100 keeps compression loss small for the colour checks; the stream is closed
        // here, so each caller hands over a fresh one.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /** Such a picture in file, with the given EXIF orientation. */
    static File picture(File file, int width, int height, int orientation) throws Exception {
        // Creates missing parent folders, such as DCIM or the package folder, before writing.
        file.getParentFile().mkdirs();
        writePicture(new FileOutputStream(file), width, height);
        // The orientation tag is written into the saved JPEG in place; value 1 is the EXIF upright
        // orientation, used where no turn is wanted.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /**
     * Assumes the view holds a BitmapDrawable; the cast fails otherwise.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Samples the middle row two pixels in from each edge, where a correctly turned test picture
     * is blue on the left and red on the right.
     */
    private static boolean isUprightAfterQuarterTurn(Bitmap bitmap) {
        int middle = bitmap.getHeight() / 2;
        return Color.blue(bitmap.getPixel(2, middle)) > 200 && Color.red(bitmap.getPixel(bitmap.getWidth() - 3, middle)) > 200;
    }

    /** Runs LetsCrop as the effect screen started it, and hands its result back. */
    private Bitmap cropAndReturn(LetsAddFects effects, String path, int width, int height) throws Exception {
        // Takes the LetsCrop request the effect screen started and checks that it carries the
        // expected path.
        Intent request = shadowOf(effects).getNextStartedActivityForResult().intent;
        assertEquals(path, request.getStringExtra("_path"));
        // Builds LetsCrop from that same intent; the size of the decoded picture shows the
        // sampling and turn that were applied.
        LetsCrop crop = Robolectric.buildActivity(LetsCrop.class, request).setup().get();
        ImageView cropView = crop.findViewById(R.id._crophto);
        waitFor(() -> cropView.getDrawable() != null);
        assertEquals(width, shown(cropView).getWidth());
        assertEquals(height, shown(cropView).getHeight());

        // The crop button's work ends with the screen finishing, so finishing is awaited rather
        // than checked at once, and the result must be OK.
        crop.findViewById(R.id.crop).performClick();
        waitFor(crop::isFinishing);
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        // An empty intent is handed back, so whatever the effect screen then shows comes from the
        // saved crop file, not from result data.
        shadowOf(effects).receiveResult(request, RESULT_OK, new Intent());
        ImageView photoView = effects.findViewById(R.id._letsaddfct);
        waitFor(() -> photoView.getDrawable() != null);
        return shown(photoView);
    }

    @Test
    public void galleryPhotoIsCroppedSquareAndShown() throws Exception {
        LetsAddFects effects = Robolectric.buildActivity(LetsAddFects.class).setup().get();
        File photo = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/big.jpg"),
                1000, 800, ExifInterface.ORIENTATION_ROTATE_90);
        effects.findViewById(R.id._addgl).performClick();
        // The gallery button starts a chooser that wraps an ACTION_PICK intent; the result hands
        // back a file uri for the picture.
        Intent chooser = shadowOf(effects).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(effects).receiveResult(chooser, RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // 1000x800 on a 470 px high screen decodes at 1/4, then turns upright to 200x250.
        Bitmap result = cropAndReturn(effects, photo.getPath(), 200, 250);
        // The crop comes out square at the smaller side, 200 by 200, and is kept as lfucrp.jpg.
        assertEquals(200, result.getWidth());
        assertEquals(200, result.getHeight());
        assertTrue(new File(appFolder, "lfucrp.jpg").exists());
    }

    @Test
    public void cameraPhotoGoesThroughTheFileProviderAndCrop() throws Exception {
        // Registers a camera activity for ACTION_IMAGE_CAPTURE with the default category, so the
        // capture intent resolves.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capturing);
        // As on a phone: Pictures lies in the external storage root, and exists.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Creates the FileProvider under the app's provider authority so the uri in EXTRA_OUTPUT
        // can be opened for writing.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider("com.belrora.app.provider", 0));

        // The controller is kept so the screen can be recreated while the capture is pending.
        ActivityController<LetsAddFects> screen = Robolectric.buildActivity(LetsAddFects.class).setup();
        screen.get().findViewById(R.id._addcm).performClick();
        Intent capture = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The screen is recreated while the camera is open, as on a turn of the phone.
        LetsAddFects effects = screen.recreate().get();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.belrora.app.provider", output.getAuthority());
        // The test plays the camera: it writes a 120 by 160 picture through the provider uri, then
        // answers OK with no data intent.
        writePicture(effects.getContentResolver().openOutputStream(output), 120, 160);
        shadowOf(effects).receiveResult(capture, RESULT_OK, null);

        // The recreated screen receives no path in the result, so the crop request must carry the
        // one held in BitmapLoader.cameraPath.
        Bitmap result = cropAndReturn(effects, BitmapLoader.cameraPath, 120, 160);
        // An upright 120 by 160 picture crops to its smaller side, so the result is 120 high.
        assertEquals(120, result.getHeight());
    }

    @Test
    public void effectsChangeTheLastCropAndDoneSavesIt() throws Exception {
        // A crop left from an earlier run, large and turned a quarter by its EXIF tag.
        picture(new File(appFolder, "lfucrp.jpg"), 1000, 800, ExifInterface.ORIENTATION_ROTATE_90);
        // The screen loads the last crop on its own, with nothing picked.
        LetsAddFects effects = Robolectric.buildActivity(LetsAddFects.class).setup().get();
        ImageView photoView = effects.findViewById(R.id._letsaddfct);
        // A non-zero width makes sure layout has run before any pixels are read.
        waitFor(() -> photoView.getDrawable() != null && photoView.getWidth() > 0);
        Bitmap original = shown(photoView);
        // The 1000 by 800 crop is shown at 200 by 250, the same sampling and quarter turn as in
        // the gallery test.
        assertEquals(200, original.getWidth());
        assertEquals(250, original.getHeight());
        assertTrue(isUprightAfterQuarterTurn(original));

        View panel = effects.findViewById(R.id._llefct);
        effects.findViewById(R.id._addeff).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Pixel (190, 125) sits near the right edge at mid-height, in the red half after the turn;
        // it is the reference point for every effect check.
        int redArea = original.getPixel(190, 125);

        ((SeekBar) effects.findViewById(R.id._brightness)).setProgress(200);
        // Brightness progress 200 raises green by about 73, within 3, over the same pixel of the
        // untouched picture.
        assertEquals(Color.green(redArea) + 73, Color.green(shown(photoView).getPixel(190, 125)), 3);
        ((SeekBar) effects.findViewById(R.id._contrastr)).setProgress(0);
        // With contrast at 0, red comes out near half its starting value and green within 2 of the
        // untouched picture.
        assertEquals(Color.red(redArea) / 2, Color.red(shown(photoView).getPixel(190, 125)), 2);
        assertEquals(Color.green(redArea), Color.green(shown(photoView).getPixel(190, 125)), 2);
        ((SeekBar) effects.findViewById(R.id._opacity)).setProgress(51);
        // Opacity 51 gives a view alpha of 0.2, that is 51/255.
        assertEquals(0.2f, photoView.getAlpha(), 0.001f);

        // Reset brings back the untouched bitmap and full opacity.
        effects.findViewById(R.id._reset).performClick();
        assertEquals(original, shown(photoView));
        assertEquals(1f, photoView.getAlpha(), 0.001f);

        // The saved picture is drawn on the main thread, where the screen draws too.
        boolean[] drawnOnMain = {true};
        ((ViewGroup) effects.findViewById(R.id.mcrview)).addView(new View(effects) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Clears the flag if any draw of this child runs off the main thread; the child
                // sits inside mcrview, whose width the saved picture must match.
                drawnOnMain[0] &= Looper.myLooper() == Looper.getMainLooper();
            }
        }, new ViewGroup.LayoutParams(10, 10));
        // Runs pending main-looper work so the added view is laid out and drawn once before Done.
        shadowOf(Looper.getMainLooper()).idle();
        // Done hides the panel at once; the screen finishes with OK only after effect.jpg is
        // written.
        effects.findViewById(R.id._adddone).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        waitFor(effects::isFinishing);
        assertTrue(drawnOnMain[0]);
        assertEquals(RESULT_OK, shadowOf(effects).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(new File(appFolder, "effect.jpg").getPath());
        // effect.jpg is as wide as mcrview, so the saved file is a drawing of that layout.
        assertEquals(effects.findViewById(R.id.mcrview).getWidth(), saved.getWidth());
    }

    @Test
    public void withoutAPhotoEffectsAndDoneAskForOne() {
        LetsAddFects effects = Robolectric.buildActivity(LetsAddFects.class).setup().get();
        String choosePhoto = effects.getString(R.string.choose_photo);
        // With no photo loaded, the effects button only shows the choose_photo toast and leaves
        // the panel hidden.
        effects.findViewById(R.id._addeff).performClick();
        assertEquals(choosePhoto, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, effects.findViewById(R.id._llefct).getVisibility());
        // Cleared so the Done check sees its own toast, not the one left by the effects button.
        ShadowToast.reset();
        effects.findViewById(R.id._adddone).performClick();
        assertEquals(choosePhoto, ShadowToast.getTextOfLatestToast());
        // Done without a photo keeps the screen open.
        assertFalse(effects.isFinishing());
    }

    /**
     * The loading bar going away marks the decode as over; only then is the empty view a real
     * result.
     */
    private static void assertShowsNothing(Activity screen, int view) throws Exception {
        waitFor(() -> screen.findViewById(R.id.lodng_pbar).getVisibility() == View.GONE);
        assertNull(((ImageView) screen.findViewById(view)).getDrawable());
    }

    @Test
    public void picturesThatCannotBeOpenedOrDecodedShowNothing() throws Exception {
        File notAPicture = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        // An empty file: it exists but cannot be decoded.
        new FileOutputStream(notAPicture).close();
        // A gallery uri without a file path hands on a null path.
        for (String path : new String[] {null, new File(appFolder, "gone.jpg").getPath(), notAPicture.getPath()}) {
            Intent request = new Intent().putExtra("_path", path);
            assertShowsNothing(Robolectric.buildActivity(LetsCrop.class, request).setup().get(), R.id._crophto);
        }
        File lastCrop = new File(appFolder, "lfucrp.jpg");
        // mkdirs on the file's own path makes lfucrp.jpg a folder: it exists but cannot be read as
        // a picture.
        lastCrop.mkdirs();
        assertShowsNothing(Robolectric.buildActivity(LetsAddFects.class).setup().get(), R.id._letsaddfct);
        lastCrop.delete();
        // The empty file then takes its place, so the effect screen also meets an undecodable
        // crop.
        notAPicture.renameTo(lastCrop);
        assertShowsNothing(Robolectric.buildActivity(LetsAddFects.class).setup().get(), R.id._letsaddfct);
    }

    @Test
    public void savesThatFailAreNotReturnedAsDone() throws Exception {
        File photo = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/small.jpg"), 60, 40, 1);
        // A folder at lfucrp.jpg makes the crop's save fail; the screen still finishes, but its
        // result must not be OK.
        new File(appFolder, "lfucrp.jpg").mkdirs();
        LetsCrop crop = Robolectric.buildActivity(LetsCrop.class, new Intent().putExtra("_path", photo.getPath())).setup().get();
        waitFor(() -> ((ImageView) crop.findViewById(R.id._crophto)).getDrawable() != null);
        crop.findViewById(R.id.crop).performClick();
        waitFor(crop::isFinishing);
        assertNotEquals(RESULT_OK, shadowOf(crop).getResultCode());

        new File(appFolder, "lfucrp.jpg").delete();
        // The picture itself becomes lfucrp.jpg so the effect screen loads it, while a folder at
        // effect.jpg makes Done's save fail in the same way.
        photo.renameTo(new File(appFolder, "lfucrp.jpg"));
        new File(appFolder, "effect.jpg").mkdirs();
        LetsAddFects effects = Robolectric.buildActivity(LetsAddFects.class).setup().get();
        ImageView photoView = effects.findViewById(R.id._letsaddfct);
        waitFor(() -> photoView.getDrawable() != null && photoView.getWidth() > 0);
        effects.findViewById(R.id._adddone).performClick();
        waitFor(effects::isFinishing);
        assertNotEquals(RESULT_OK, shadowOf(effects).getResultCode());
    }
}
