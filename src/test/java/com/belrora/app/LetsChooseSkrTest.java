/*
 * Runs LetsChooseSkr against a local HTTP sticker server from the stickerserver package, which
 * serves a folder of 30 PNG stickers, with BitmapLoader.siteUrl pointed at its port. The checks
 * cover loading 25 stickers per page and asking for the next page at the grid's end, and showing
 * data_error on a failed page, which is then asked for again. They also cover saving a tapped
 * sticker as skr.png and returning OK, and keeping the grid empty with a toast when offline, when
 * the server is down or when the answer is malformed.
 */
package com.belrora.app;

import static android.app.Activity.RESULT_OK;
import static com.belrora.app.LetsAddFectsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.GridView;

import com.belrora.app.shared.BitmapLoader;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stickerserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class LetsChooseSkrTest {
    private HttpServer server;
    private File folder;

    @Before
    public void startTheStickerServer() throws Exception {
        // Each sticker is 10 high and 10 + i wide, so a saved sticker's width tells which one it
        // was.
        folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stickers");
        folder.mkdirs();
        for (int i = 0; i < 30; i++) {
            Bitmap sticker = Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888);
            sticker.eraseColor(0xFF000000 | i * 0x080402);
            // Two-digit names keep the file names sorting in index order, s00.png to s29.png.
            try (FileOutputStream out = new FileOutputStream(new File(folder, String.format("s%02d.png", i)))) {
                sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The port actually bound is read back from the server to build siteUrl.
        server = StickerServer.start(folder, 0);
        BitmapLoader.siteUrl = "http://localhost:" + server.getAddress().getPort();
        // Registers Picasso's content provider under the app's authority so Picasso can start up
        // inside the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.belrora.app.com.squareup.picasso");
    }

    @After
    public void stopTheStickerServer() {
        server.stop(0);
    }

    /**
     * Waits until the adapter holds the expected count; when that count is 0 this can return at
     * once, so those checks wait for a toast instead.
     */
    private static GridView openedGrid(int stickers) throws Exception {
        LetsChooseSkr chooser = Robolectric.buildActivity(LetsChooseSkr.class).setup().get();
        GridView grid = chooser.findViewById(R.id._letsDoFto);
        waitFor(() -> grid.getAdapter().getCount() == stickers);
        return grid;
    }

    /** Lets the screen's background work and the main looper run for a while. */
    private static void settle() throws Exception {
        // waitFor keeps running the main looper until 300 ms have passed, giving late pages or
        // toasts time to appear before counts are checked.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void theGridFillsAPageAtATime() throws Exception {
        // The first page holds 25, and settling shows no second page is fetched before the end of
        // the grid is reached.
        GridView grid = openedGrid(25);
        settle();
        assertEquals(25, grid.getAdapter().getCount());

        // The server is down when the end is reached: data_error, and the grid stays as it was.
        int port = server.getAddress().getPort();
        server.stop(0);
        // Selecting the last item, position 24, sets off the next page request, which fails while
        // the server is stopped.
        grid.setSelection(24);
        String dataError = RuntimeEnvironment.getApplication().getString(R.string.data_error);
        waitFor(() -> dataError.equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(25, grid.getAdapter().getCount());

        // Back up: the same page is asked for again.
        server = StickerServer.start(folder, port);
        // The server comes back on the same port, so siteUrl still works; selecting the end again
        // fetches page 2 and the grid reaches 30.
        grid.setSelection(24);
        waitFor(() -> grid.getAdapter().getCount() == 30);
        // Cleared so the final check can see that no toast at all follows.
        ShadowToast.reset();

        // Page 2 was the last: the end asks for nothing more.
        grid.setSelection(29);
        settle();
        // The 30 stickers split into 25 and then 5; after that second page, reaching the end adds
        // nothing and raises no toast.
        assertEquals(30, grid.getAdapter().getCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Taps a sticker in a newly opened chooser and waits until the chooser closes. */
    private static LetsChooseSkr tappedChooser(int position) throws Exception {
        GridView grid = openedGrid(25);
        // Taps through the grid; the chooser is taken from the grid's context.
        shadowOf(grid).performItemClick(position);
        LetsChooseSkr chooser = (LetsChooseSkr) grid.getContext();
        waitFor(chooser::isFinishing);
        return chooser;
    }

    @Test
    public void aTappedStickerIsSavedAndReturned() throws Exception {
        File skr = new File(Environment.getExternalStorageDirectory(), "com.belrora.app/skr.png");
        // Where skr.png can't be written, the sticker is not returned.
        skr.mkdirs();
        // With a folder at skr.png the tap still closes the chooser, but the result is not OK.
        assertNotEquals(RESULT_OK, shadowOf(tappedChooser(3)).getResultCode());
        // Removing the folder lets the next tap write the file.
        skr.delete();

        assertEquals(RESULT_OK, shadowOf(tappedChooser(3)).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(skr.getPath());
        // Position 3 is s03.png, 13 wide, so the saved file is the sticker that was tapped.
        assertEquals(13, saved.getWidth());
    }

    @Test
    public void offlineDownAndBadAnswers() throws Exception {
        String dataError = RuntimeEnvironment.getApplication().getString(R.string.data_error);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored for the later checks.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline, the grid stays empty and the no_network toast shows.
        GridView offline = openedGrid(0);
        settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, offline.getAdapter().getCount());
        shadowOf(network).setActiveNetworkInfo(online);

        // A second server on the loopback address answers every request with 200 and a one-entry
        // JSON array holding only sticker_count; the chooser reports that answer as data_error.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            byte[] body = "[{\"sticker_count\":\"3\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        BitmapLoader.siteUrl = "http://localhost:" + bad.getAddress().getPort();
        openedGrid(0);
        waitFor(() -> dataError.equals(ShadowToast.getTextOfLatestToast()));

        // Once this server stops, siteUrl still points at it, so the request fails; the toast is
        // reset so a new data_error is awaited.
        bad.stop(0);
        ShadowToast.reset();
        openedGrid(0);
        waitFor(() -> dataError.equals(ShadowToast.getTextOfLatestToast()));
    }
}
