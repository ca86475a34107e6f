/*
 * Shows a grid of fixed colour swatches and returns the tapped colour to the calling activity. The
 * choice is not put in the result intent: it is written to the static BitmapLoader.backgroundColor
 * field just before setResult and finish. The grid adapter and the click handler both index the
 * same colors array, so grid position i always means colors[i]. A native banner ad is requested at
 * the end of onCreate and is inflated into the layout's container only if the ad loads.
 */
package com.belrora.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.belrora.app.shared.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class LetsChooseColor extends AppCompatActivity {
    /**
     * The order of this array is the order of the grid, since getCount returns its length and both
     * getView and onItemClick index it by position. Color.parseColor throws
     * IllegalArgumentException for a malformed string, and that would fail while the activity
     * instance is being constructed.
     */
    final int[] colors = { Color.parseColor("#000000"), Color.parseColor("#FFFFFF"),
            Color.parseColor("#f34334"), Color.parseColor("#e71e62"),
            Color.parseColor("#9b27ae"), Color.parseColor("#663ab5"),
            Color.parseColor("#3d51b4"), Color.parseColor("#1f96f2"),
            Color.parseColor("#01a9f2"), Color.parseColor("#00bcd2"),
            Color.parseColor("#009687"), Color.parseColor("#4baf4f"),
            Color.parseColor("#89c348"), Color.parseColor("#ccdd39"),
            Color.parseColor("#ffec3a"), Color.parseColor("#fec106"),
            Color.parseColor("#fd9800"), Color.parseColor("#fe5722"),
            Color.parseColor("#18FFFF"), Color.parseColor("#ffc0cb"),
            Color.parseColor("#008080"), Color.parseColor("#ffe4e1"),
            Color.parseColor("#ff0000"), Color.parseColor("#ffd700"),
            Color.parseColor("#d3ffce"), Color.parseColor("#00ffff"),
            Color.parseColor("#ff7373"), Color.parseColor("#40e0d0"),
            Color.parseColor("#e6e6fa"), Color.parseColor("#0000ff"),
            Color.parseColor("#ffa500"), Color.parseColor("#f0f8ff"),
            Color.parseColor("#eeeeee"), Color.parseColor("#b0e0e6"),

            Color.parseColor("#cccccc"), Color.parseColor("#7fffd4"),
            Color.parseColor("#333333"), Color.parseColor("#faebd7"),
            Color.parseColor("#800080"), Color.parseColor("#c0c0c0"),
            Color.parseColor("#003366"), Color.parseColor("#fa8072"),
            Color.parseColor("#c6e2ff"), Color.parseColor("#ffb6c1"),
            Color.parseColor("#20b2aa"), Color.parseColor("#00ff00"),
            Color.parseColor("#f6546a"), Color.parseColor("#f08080"),
            Color.parseColor("#ffff00"), Color.parseColor("#666666"),
            Color.parseColor("#ff6666"), Color.parseColor("#468499"),
            Color.parseColor("#ffc3a0"), Color.parseColor("#fff68f"),
            Color.parseColor("#088da5"), Color.parseColor("#00ced1"),
            Color.parseColor("#800000"), Color.parseColor("#66cdaa"),
            Color.parseColor("#f5f5f5"), Color.parseColor("#c39797"),
            Color.parseColor("#008000"), Color.parseColor("#ff00ff"),
            Color.parseColor("#660066"), Color.parseColor("#cbbeb5"),
            Color.parseColor("#c0d6e4"), Color.parseColor("#0e2f44"),
            Color.parseColor("#ff7f50"), Color.parseColor("#dddddd"),
            Color.parseColor("#ffdab9"), Color.parseColor("#daa520"),
            Color.parseColor("#990000"), Color.parseColor("#b4eeb4"),
            Color.parseColor("#808080"), Color.parseColor("#ffff66"),
            Color.parseColor("#afeeee"), Color.parseColor("#8b0000"),
            Color.parseColor("#f5f5dc"), Color.parseColor("#00ff7f"),
            Color.parseColor("#81d8d0"), Color.parseColor("#b6fcd5"),
            Color.parseColor("#66cccc"), Color.parseColor("#cc0000"),
            Color.parseColor("#8a2be2"), Color.parseColor("#3399ff"),
            Color.parseColor("#ccff00"), Color.parseColor("#999999"),
            Color.parseColor("#a0db8e"), Color.parseColor("#794044"),
            Color.parseColor("#ff4040"), Color.parseColor("#0099cc"),
            Color.parseColor("#3b5998"), Color.parseColor("#f7f7f7"),
            Color.parseColor("#6897bb"), Color.parseColor("#ff4444"),
            Color.parseColor("#000080"), Color.parseColor("#6dc066"),
            Color.parseColor("#31698a"), Color.parseColor("#191970"),
            Color.parseColor("#191919"), Color.parseColor("#404040"),
            Color.parseColor("#4169e1")
    };
    private GridView gridView;
    private NativeBannerAd bannerAd;
    private NativeAdLayout adContainer;
    private LinearLayout adView;
    /**
     * Called only from onAdLoaded. It fills the banner layout with the ad's text and then binds
     * the views to the ad. unregisterView comes first so the ad is not still tied to views from an
     * earlier registration.
     */
    private void renderBannerAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();
        adContainer = findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Passing the container as parent gives the inflated root its layout params, and
        // attachToRoot false stops the inflater from adding it, because addView does that on the
        // next line.
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad, adContainer, false);


        adContainer.addView(adView);
        RelativeLayout adChoicesContainer =
                adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, adContainer);
        // Clearing the holder before inserting at index 0 keeps exactly one AdOptionsView in the
        // ad-choices slot.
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

        // Only the title and the call-to-action button are passed as clickable. The social-context
        // and sponsored labels are shown but do not react to taps.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Registration happens after all texts are set, and it hands the SDK the whole banner plus
        // the icon view it fills in.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }
    /**
     * Builds the ad with the placement id from the app_natbannerid string resource and starts an
     * asynchronous load. Only onAdLoaded does anything. On error the container stays empty and the
     * colour grid works as before.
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

                // Uses the bannerAd field rather than the callback's Ad argument.
                renderBannerAd(bannerAd);
            }
        });
        bannerAd.loadAd();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letscolor);
        gridView = findViewById(R.id._letschcolor);
        // ColorAdapter is an inner class, so it reads this activity's colors array directly.
        gridView.setAdapter(new ColorAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The result intent stays empty, so a caller that gets RESULT_OK has to read
                // BitmapLoader.backgroundColor to learn the colour.
                Intent resultIntent = new Intent();
                // Position maps straight to the array because adapter item i is colors[i]. For
                // example, tapping the third cell gives position 2 and stores colors[2].
                BitmapLoader.backgroundColor=colors[position];
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Adapter over the colors array using the view-holder pattern: each cell's swatch view is
     * looked up once and kept in the cell's tag.
     */
    public class ColorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int i) {
            // Returns the packed ARGB int boxed as an Integer.
            return colors[i];
        }

        @Override
        public long getItemId(int i) {
            // The id is the position itself, the same value onItemClick receives as position.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            LayoutInflater inflater = getLayoutInflater();
            ColorHolder colorHolder;

            // A null convertView means the GridView has no recycled cell to offer, so a new one is
            // inflated. Otherwise the holder saved in the tag is reused.
            if (convertView == null) {
                colorHolder = new ColorHolder();
                // With a null root, the layout_* attributes on the skrdlg root are not applied
                // when it is inflated.
                convertView = inflater.inflate(R.layout.skrdlg, null);

                colorHolder.swatchView = convertView.findViewById(R.id.clrxt);
                convertView.setTag(colorHolder);
            } else {
                colorHolder = (ColorHolder) convertView.getTag();
            }

            // Set on every call, not only on inflation, because a recycled cell still shows the
            // colour of the position it held before.
            colorHolder.swatchView.setBackgroundColor(colors[i]);
            return convertView;
        }

        /**
         * Caches the swatch lookup so scrolling does not repeat findViewById for each bound cell.
         */
        private class ColorHolder {
            private TextView swatchView;
        }
    }
}
