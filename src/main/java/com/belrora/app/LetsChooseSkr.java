/*
 * Lists stickers fetched page by page from a server and saves the tapped sticker as skr.png before
 * finishing with a result. FetchStickersTask posts a page request through AppInfoPoster in the
 * background and parses the JSON on the main thread. It appends URLs to the list the grid adapter
 * shares, and it updates totalPages from the server's count. Scrolling to the last cell requests
 * the next page. The loading flag blocks a second request while one is pending, and previousSize
 * plus a page decrement let a failed page be asked for again. A tap downloads the full image with
 * Picasso, and SaveImageTask writes it to external storage before finish is called. A native
 * banner ad loads alongside.
 */
package com.belrora.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.belrora.app.shared.AppInfoPoster;
import com.belrora.app.shared.BitmapLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LetsChooseSkr extends AppCompatActivity {

    /**
     * Set by the Picasso target on the main thread, then read by SaveImageTask on a background
     * thread once that task starts.
     */
    private Bitmap bitmap;
    /** Whether saveBitmap wrote skr.png; only then is the result RESULT_OK. */
    private boolean stickerSaved;
    /**
     * Holds the most recently started fetch, so onDestroy can cancel it.
     */
    private FetchStickersTask fetchTask;
    private GridView gridView;
    private StickerAdapter adapter;
    /**
     * BitmapLoader.siteUrl followed by "/verify/previewreq.aspx", built once in onCreate.
     */
    private String baseUrl;
    private String selectedUrl;
    /**
     * The same list instance is handed to StickerAdapter, so appending here and calling
     * notifyDataSetChanged is enough to grow the grid.
     */
    private ArrayList<String> stickerUrls = new ArrayList<>();
    private int selectedIndex = 0;
    /**
     * Kept in a field because Picasso holds Target objects only weakly, and a target with no
     * strong reference can be collected before its callback fires.
     */
    private Target imageTarget;
    private ProgressBar progressBar;
    private LetsHelp app;
    /**
     * Written by doInBackground and read by onPostExecute. An empty string means the request
     * failed or asked past the last page.
     */
    private String response = "";

    private int totalPages = 1;
    private int currentPage = 1;
    /**
     * Starts true, so onScroll starts no fetch until the first page's onPostExecute clears it.
     */
    private boolean loading = true;
    private int stickerCount = 0;
    /**
     * List size just before a next-page request, used to tell whether that page added anything.
     */
    private int previousSize = 0;
    /**
     * Used both as the page size sent to the server and as the divisor for totalPages.
     */
    private int pageSize = 25;
    private NativeBannerAd bannerAd;
    private NativeAdLayout adContainer;
    private LinearLayout adView;

    /**
     * Same banner rendering as the colour picker: fills the layout with ad text and registers only
     * the title and the call-to-action button as clickable.
     */
    private void renderBannerAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();
        adContainer = findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad, adContainer, false);


        adContainer.addView(adView);
        RelativeLayout adChoicesContainer =
                adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, adContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext =
                adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    /**
     * A sticker object without a string sticker_large_url is skipped after its stack trace prints,
     * so one bad entry does not drop the rest of the page. The adapter is notified once, after the
     * whole array is read.
     */
    private void addStickerUrls(JSONArray stickers) {
        for (int i = 0; i < stickers.length(); i++) {
            JSONObject stickerObj = null;
            try {
                stickerObj = stickers.getJSONObject(i);
                String url = stickerObj.getString("sticker_large_url");
                stickerUrls.add(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the banner asynchronously, and only onAdLoaded renders it, so a failed load leaves
     * the container empty.
     */
    private void loadBannerAd() {
        bannerAd = new NativeBannerAd(this, getString(R.string.app_natbannerid));
        bannerAd.setAdListener(new NativeAdListener() {


            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load

            }

            @Override
            public void onAdLoaded(Ad ad) {

                renderBannerAd(bannerAd);
            }
        });
        bannerAd.loadAd();
    }

    /**
     * Runs on SaveImageTask's background thread and writes to <external storage>/<package
     * name>/skr.png, replacing any earlier file. The mkdir result is not checked. If the file
     * cannot be opened, the exception is caught and stickerSaved is left as it was.
     */
    void saveBitmap(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        String pckName = getPackageName();
        String path = root + '/' + pckName;
        File directory = new File(path);
        if (!directory.exists())
            directory.mkdir();
        File file = new File(directory.getAbsolutePath(), "skr.png");
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // compress returns false when it could not write the image. For PNG, the quality
            // argument of 100 is ignored because the format is lossless.
            stickerSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letsdofto);
        app = (LetsHelp) getApplicationContext();
        StringBuilder sb = new StringBuilder();
        // Builds "/verify/previewreq.aspx". The empty first append adds nothing.
        sb.append("").append("/verify/").append("previewreq.aspx");
        gridView = findViewById(R.id._letsDoFto);
        adapter = new StickerAdapter(stickerUrls);
        gridView.setAdapter(adapter);
        progressBar = findViewById(R.id.lodng_pbar);
        baseUrl
                = BitmapLoader.siteUrl
                + sb.toString();

        // The first page is fetched only when online. Otherwise loading stays true, and since
        // onScroll returns early while loading is true, this activity instance requests no pages
        // at all.
        if (app.isNetworkConnected(this)) {
            fetchTask = new FetchStickersTask();
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            String message = getResources().getString(R.string.no_network);
            Toast.makeText(app.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Made visible while the full image downloads and saves.
                // SaveImageTask.onPostExecute hides it again.
                progressBar.setVisibility(View.VISIBLE);
                if (stickerUrls.size() == 0) return;
                selectedIndex = position;
                selectedUrl = stickerUrls.get(selectedIndex);


                imageTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        LetsChooseSkr.this.bitmap = bitmap;

                        // Writing the file is done off the main thread. The bitmap was stored in
                        // the field just above, before the task starts.
                        new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }
                };
                // Loads the full image by URL into the strongly held target. Picasso delivers
                // onBitmapLoaded on the main thread.
                Picasso.get().load(selectedUrl).into(imageTarget);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            // Example: with first 20, visible 5 and total 25, the last cell is on screen. If
            // currentPage 1 is below totalPages 3, page 2 is requested. Setting loading after the
            // task starts is safe because onPostExecute also runs on the main thread, so it cannot
            // clear the flag in between.
            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
                if (!app.isNetworkConnected(LetsChooseSkr.this))
                    return;
                if (loading) return;
                // Load the next page once the last item is visible
                if (first + visible == total && currentPage < totalPages) {
                    // Recorded before the increment, so onPostExecute can check whether the new
                    // page added any URLs.
                    previousSize = stickerUrls.size();
                    currentPage++;
                    fetchTask = new FetchStickersTask();
                    fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    loading = true;
                }
            }
        });
        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running fetch is cancelled. A cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so the UI is not touched after the activity is destroyed.
        if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
    }

    private class FetchStickersTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... urls) {
            // A page past the known total leaves response empty, and onPostExecute then treats
            // that as a data error.
            if (currentPage > totalPages) {
                response = "";
            } else {
                // Asks the server for page currentPage with pageSize entries of type "sticker".
                AppInfoPoster appInfo = new AppInfoPoster();
                try {
                    response = appInfo.postAppInfo(LetsChooseSkr.this,
                            baseUrl,
                            currentPage,
                            pageSize,
                            "sticker");
                } catch (Exception e) {
                    // A failed request must not leave the previous page's answer to be read again.
                    response = "";
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The expected reply is a JSON array. Element 0 carries sticker_count and api_status.
            // Element 1 carries sticker_imgs, which is a string that itself holds a JSON array.
            if ((response.length() > 0)) {
                try {

                    JSONArray stickersArr = new JSONArray(response);
                    JSONObject objInfo = stickersArr.getJSONObject(0);
                    JSONObject objPayload = stickersArr.getJSONObject(1);
                    stickerCount = Integer.parseInt(objInfo.getString("sticker_count"));
                    // Ceiling division. Example: 60 stickers gives 60 / 25 = 2 plus 1 for the
                    // remainder of 10, so 3 pages. A count of 50 gives 2 pages, and any count up
                    // to 25, including 0, gives 1.
                    if (stickerCount > pageSize) {
                        int pageCountAdd = (stickerCount % pageSize == 0) ? 0 : 1;
                        totalPages = (stickerCount / pageSize)
                                + pageCountAdd;
                    } else
                        totalPages = 1;
                    String apiStatus = objInfo.getString("api_status");
                    // URLs are added only when api_status is "1", ignoring case. For other
                    // statuses totalPages is still updated, and currentPage is not rolled back.
                    if (apiStatus.equalsIgnoreCase("1")) {
                        String stickerStr = objPayload.getString("sticker_imgs");
                        JSONArray stickerJsonArr = new JSONArray(stickerStr);
                        addStickerUrls(stickerJsonArr);
                    }
                } catch (JSONException jsonEx) {
                    String message = getResources().getString(R.string.data_error);
                    Toast.makeText(app.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    // If the page added nothing, currentPage is stepped back so the next scroll
                    // asks for the same page again. Example: when the first page fails,
                    // previousSize and the list size are both 0, so currentPage becomes 0. An
                    // empty grid then reports 0 + 0 == 0, so the next scroll check requests page 1
                    // again.
                    if (stickerUrls.size() <= previousSize)
                        currentPage = currentPage - 1;
                }
                // Clearing the flag lets the next scroll to the end start another page.
                loading = false;
                progressBar.setVisibility(View.GONE);
            } else {

                String message = getResources().getString(R.string.data_error);
                Toast.makeText(app.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (stickerUrls.size() <= previousSize)
                    currentPage = currentPage - 1;
            }
        }
    }

    /**
     * Adapter over the shared URL list, using a view holder. Picasso fills each cell's ImageView
     * from its URL.
     */
    private class StickerAdapter extends BaseAdapter {


        private ArrayList<String> urls;

        public StickerAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the URL's hashCode rather than the URL string itself.
            return urls.get(i).hashCode();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            LayoutInflater inflater = getLayoutInflater();
            StickerHolder stickerHolder;

            if (convertView == null) {
                stickerHolder = new StickerHolder();
                // With a null root, the layout_* attributes on the skr_img root are not applied
                // when it is inflated.
                convertView = inflater.inflate(R.layout.skr_img, null);

                stickerHolder.imageView = convertView.findViewById(R.id.img_skr);
                convertView.setTag(stickerHolder);
            } else {
                stickerHolder = (StickerHolder) convertView.getTag();
            }


            // Called for every bind. Loading into a recycled ImageView makes Picasso drop that
            // view's earlier request, so a cell shows only its current URL.
            Picasso.get().load(urls.get(i)).into(stickerHolder.imageView);
            return convertView;
        }

        private class StickerHolder {
            private ImageView imageView;
        }

    }

    /**
     * Saves the bitmap off the main thread and then closes the activity from the main thread.
     */
    private class SaveImageTask extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... args) {
            // Reads the bitmap field set in onBitmapLoaded just before this task was started.
            saveBitmap(bitmap);
            return null;
        }

        /**
         * Runs whether or not saveBitmap succeeded, since saveBitmap catches its own errors; the
         * result is RESULT_OK only when skr.png was written. The result intent carries no extras.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hides the progress bar shown when the sticker was tapped.
            progressBar.setVisibility(View.GONE);
            Intent resultIntent = new Intent();

            setResult(stickerSaved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
            finish();
        }
    }
}
