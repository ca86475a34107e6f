/*
 * Runs the app's launch screen: it loads and shows a native banner ad, starts LetsDoWork once
 * storage write permission is granted, and opens a privacy page. Tapping the main frame requests
 * the permission with request code 7. The result returns through onRequestPermissionsResult, which
 * either starts the work screen or shows one of two dialogs built from the same layout. Pressing
 * back uses a launch counter and a rated flag, kept in the package-named preferences, to decide
 * between finishing and showing a rating prompt, whose buttons reset the counter and finish the
 * activity.
 */
package com.belrora.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends AppCompatActivity {
    /**
     * Set in onCreate by casting the application context, so the manifest must declare LetsHelp as
     * the application class or the cast throws ClassCastException; onBackPressed uses it for the
     * network check.
     */
    private LetsHelp helper;

    /**
     * Kept as a field because the anonymous listener in loadBannerAd reads it when the ad arrives
     * and passes it to bindAd.
     */
    private NativeBannerAd bannerAd;
    private NativeAdLayout adContainer;
    private LinearLayout adView;

    /**
     * Called only from onAdLoaded; it inflates the banner layout, fills it from the ad's text
     * fields and hands the views to the ad SDK for impression and click tracking.
     */
    private void bindAd(NativeBannerAd ad) {

        // Detaches the ad from any views it was bound to earlier before it is bound to the newly
        // inflated layout.
        ad.unregisterView();

        adContainer = findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(LaunchActivity.this);


        // Inflates without attaching so the container's layout params apply, then adds the view by
        // hand on the next line.
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad, adContainer, false);
        adContainer.addView(adView);

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(LaunchActivity.this, ad, adContainer);
        // Clears the placeholder so exactly one options view sits at index 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);


        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title); //Title
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context); // Social Context
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label); // Sponsored Label
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view); // Icon
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the row when the ad has no call
        // to action.
        nativeAdCallToAction.setVisibility( ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the button respond to clicks; the icon is passed separately as the
        // media view below.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Registering all the views
        ad.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews);

    }

    private void loadBannerAd() {
        bannerAd = new NativeBannerAd(this, getString(R.string.app_natbannerid));
        // Only onAdLoaded does anything, so on a load error the container is left empty and
        // nothing is retried.
        bannerAd.setAdListener(new NativeAdListener() {
            @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    bindAd(bannerAd);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
        });
        bannerAd.loadAd();
    }

    /**
     * Shown when the user has denied storage permission but can still be asked; Grant asks again
     * with code 7, so the answer re-enters onRequestPermissionsResult.
     */
    void showPermissionDialog() {

        final Dialog permissionDialog = new Dialog(LaunchActivity.this);
        permissionDialog.setContentView(R.layout._prmsndlg);
        permissionDialog.setTitle("");
        // Cancelling by back or outside touch only closes the dialog; nothing is requested.
        permissionDialog.setCancelable(true);

        (permissionDialog.findViewById(R.id._pmnGrant)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(LaunchActivity.this, new String[]{
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                7);
                        permissionDialog.cancel();
                    }
                });

        (permissionDialog.findViewById(R.id._pmnCancel)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        permissionDialog.cancel();
                    }
                }
        );

        permissionDialog.show();
    }

    /**
     * Both buttons write the same preferences that onBackPressed reads, set the counter back to 1
     * and finish the activity. Dismissing the dialog any other way writes nothing and leaves the
     * activity open.
     */
    void showRatingDialog() {

        final Dialog ratingDialog = new Dialog(LaunchActivity.this);
        final SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        ratingDialog.setContentView(R.layout._rtendlg);
        ratingDialog.setTitle("");
        ratingDialog.setCancelable(true);
        (ratingDialog.findViewById(R.id._rteyes)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no app handles the market URI, the exception is swallowed and the
                        // preferences are still written, so the user counts as rated.
                        try {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getPackageName())));
                        } catch (Exception ob) {
                        }

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("_lcount", 1);
                        editor.putBoolean("_flaunch", true);
                        editor.apply();

                        ratingDialog.cancel();
                        LaunchActivity.this.finish();
                    }
                });

        (ratingDialog.findViewById(R.id._rteltr)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("_lcount", 1);
                        // The rated flag stays false, so the next back press shows this dialog
                        // again whatever the counter holds.
                        editor.putBoolean("_flaunch", false);
                        editor.apply();

                        ratingDialog.cancel();
                        LaunchActivity.this.finish();
                    }
                });

        ratingDialog.show();
    }

    @Override
    public void onBackPressed() {

        // Without a network connection the activity finishes at once, skipping both the rating
        // prompt and the counter update.
        if (!helper.isNetworkConnected(LaunchActivity.this))
        {
            finish();
            return;
        }

        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Defaults are a count of 1 and not rated, so on a first back press the rating dialog is
        // shown.
        int launchCount = preferences.getInt("_lcount", 1);
        boolean rated = preferences.getBoolean("_flaunch", false);

        // For example, after rating, a stored count of 60 is not above 60, so it becomes 61 and
        // the activity finishes; the next back press reads 61 and shows the dialog again.
        if (!rated || launchCount > 60) {
            showRatingDialog();
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("_lcount", ++launchCount);
        editor.apply();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Must run before any back press, because onBackPressed calls the helper without a null
        // check.
        helper = (LetsHelp) LaunchActivity.this.getApplicationContext();

        findViewById(R.id.lets_frame).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runtime permission requests apply from API 23 (M); on older versions the
                        // permission is granted at install, so the work screen starts directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            ActivityCompat.requestPermissions(LaunchActivity.this,
                                    new String[]{
                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    7);
                        }
                        else
                            startActivity(new Intent(LaunchActivity.this,
                                          LetsDoWork.class));
                    }
                });

        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appsite.example/privacy.html"));
                startActivity(privacyIntent);
            }
        });

        loadBannerAd();

        // This counter is a long in a separate preferences file, raised on every onCreate,
        // including re-creation after a configuration change. It is not the int counter that
        // onBackPressed reads.
        SharedPreferences rate = getSharedPreferences("lfyrater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = rate.edit();
        editor.putLong("launch_count", rate.getLong("launch_count", 0) + 1);
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int rCode, String[] perms, int[] results) {

        super.onRequestPermissionsResult(rCode, perms, results);

        // 7 is the request code used by both the frame click and the Grant button of
        // showPermissionDialog.
        if (rCode == 7) {

            // The results array can be empty when the request is interrupted, so the length is
            // checked before index 0 is read.
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
            {
                startActivity(new Intent(LaunchActivity.this, LetsDoWork.class));
            }
            else
            {
                // False after a denial means the system will no longer show its own prompt, so the
                // only remaining path is through app settings.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(LaunchActivity.this,
                                         android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (showRationale) //first_time  or  deny
                    showPermissionDialog();
                else        //never_ask_again
                    showPermissionAlert();
            }
        }
    }

    /**
     * Uses the same layout as showPermissionDialog, but Grant opens this app's system details page
     * instead of requesting again, since the system prompt cannot be shown.
     */
    void showPermissionAlert() {

        final Dialog permissionDialog = new Dialog(LaunchActivity.this);
        permissionDialog.setContentView(R.layout._prmsndlg);
        permissionDialog.setTitle("");
        permissionDialog.setCancelable(true);

        (permissionDialog.findViewById(R.id._pmnGrant)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        // Opened with request code 8; the permission is not re-checked in this
                        // activity when the user returns from settings.
                        startActivityForResult(settingsIntent, 8);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();

                        permissionDialog.cancel();
                    }
                });

        (permissionDialog.findViewById(R.id._pmnCancel)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        permissionDialog.cancel();
                    }
                }
        );

        permissionDialog.show();
    }
}
