/*
 * Shows a picture named by the "_path" intent extra in a square crop view, then saves the crop as
 * a JPEG in a folder named after the package on external storage. onCreate reads the screen height
 * and the path, then starts LoadBitmapTask, which decodes a downsampled, EXIF-rotated copy off the
 * UI thread and hands it to the crop view. Tapping the crop button starts SaveCroppedTask, which
 * writes the file, sets the activity result from the cropSaved flag and finishes. A native banner
 * ad is requested alongside and inflated into its container once it loads. onDestroy cancels
 * whichever task is still running.
 */
package com.belrora.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LetsCrop extends AppCompatActivity {
	private ImageCropView cropView;
	private ProgressBar progressBar;
	private SaveCroppedTask saveTask;
	private String imagePath = "";
	/**
	 * Display height in pixels, used as the size limit for both sides of the decoded image.
	 */
	private int screenHeight;
	/**
	 * Written by LoadBitmapTask on a background thread and read in its onPostExecute on the UI
	 * thread.
	 */
	private Bitmap sourceBitmap;
	private LoadBitmapTask loadTask;
	/** Whether the crop was written to lfucrp.jpg; only then is the result RESULT_OK. */
	private boolean cropSaved;

	/**
	 * Maps the EXIF orientation tag to a clockwise angle of 0, 90, 180 or 270 degrees; mirrored
	 * orientations, a missing tag or an unreadable file all give 0.
	 */
	private float getExifRotation(String filePath) {
		float rotationAngle = 0f;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90f;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180f;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270f;
		} catch (IOException e) {}
		return rotationAngle;
	}

	/**
	 * Called from onAdLoaded. It unregisters the ad from any earlier views, inflates the banner
	 * layout into the container and fills it from the ad's fields. Only the title and the
	 * call-to-action button are registered as clickable.
	 */
	private void renderAd(NativeBannerAd ad) {
		ad.unregisterView();

		adContainer = findViewById(R.id.container);

		LayoutInflater inflater = LayoutInflater.from(LetsCrop.this);
		adLayout = (LinearLayout) inflater.inflate(R.layout.native_banner_ad, adContainer, false);
		adContainer.addView(adLayout);

		RelativeLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
		AdOptionsView adOptionsView = new AdOptionsView(LetsCrop.this, ad, adContainer);
		// The holder is emptied first, so it shows a single options view.
		adChoicesContainer.removeAllViews();
		adChoicesContainer.addView(adOptionsView, 0);

		TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
		TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
		TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
		AdIconView nativeAdIconView = adLayout.findViewById(R.id.native_icon_view);
		Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);
		nativeAdCallToAction.setText(ad.getAdCallToAction());
		nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

		nativeAdTitle.setText(ad.getAdvertiserName());
		nativeAdSocialContext.setText(ad.getAdSocialContext());
		sponsoredLabel.setText(ad.getSponsoredTranslation());

		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);

		ad.registerViewForInteraction(adLayout, nativeAdIconView, clickableViews);
	}

	/**
	 * Decodes the file at imagePath twice. The first pass reads only its bounds to pick a
	 * power-of-two sample size, and the second reads the pixels at that size, which are then
	 * rotated by the EXIF angle. Returns null when the file cannot be opened or decoded, or when
	 * the rotated copy cannot be made.
	 */
	private Bitmap loadScaledBitmap() {
		int scaleDivisor;
		File imageFile = new File(imagePath);
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		FileInputStream boundsStream = null;
		try {
			boundsStream = new FileInputStream(imageFile);
		} catch (FileNotFoundException e) {e.printStackTrace(); return null;}
		BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
		try {boundsStream.close();}
		catch (IOException e) {e.printStackTrace();}
		// Both sides are checked against the screen height, so a wide image is also limited by its
		// width.
		if (boundsOptions.outHeight > screenHeight || boundsOptions.outWidth > screenHeight) {
			double heightDouble = screenHeight;
			double maxValueDouble = Math.max(boundsOptions.outHeight, boundsOptions.outWidth);
			double ratio = heightDouble / maxValueDouble;
			// Picks the smallest power of two that brings the longer side within the screen
			// height. For a 4000x3000 image on a 1920-pixel screen, the ratio is 0.48 and its log
			// base 0.5 is about 1.06. The ceiling is 2, so the divisor is 4 and the decode is
			// 1000x750.
			scaleDivisor = (int) Math.pow(2, (int) Math.ceil(Math.log(ratio) / Math.log(0.5)));
		} else {scaleDivisor = 1;}
		BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
		scaledOptions.inSampleSize = scaleDivisor;
		FileInputStream scaledStream = null;
		try {scaledStream = new FileInputStream(imageFile);}
		catch (FileNotFoundException e) {e.printStackTrace(); return null;}
		Bitmap scaledBitmap = BitmapFactory.decodeStream(scaledStream, null, scaledOptions);
		try {scaledStream.close();}
		catch (IOException e) {e.printStackTrace();}
		// A file that is no picture decodes to null.
		if (scaledBitmap == null) {return null;}
		Matrix rotationMatrix = new Matrix();
		// With a normal orientation the angle is 0 and the matrix stays identity, so the copy
		// below matches the decoded bitmap.
		rotationMatrix.postRotate(getExifRotation(imagePath));
		int bitmapWidth = scaledBitmap.getWidth();
		int bitmapHeight = scaledBitmap.getHeight();
		Bitmap resultBitmap = null;
		// Filtering smooths the rotated pixels; any exception here leaves resultBitmap null.
		try {resultBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, bitmapWidth, bitmapHeight, rotationMatrix, true);}
		catch (Exception e) {e.printStackTrace();}
		return resultBitmap;
	}

	private NativeBannerAd bannerAd;
	private LinearLayout adLayout;
	private NativeAdLayout adContainer;

	/**
	 * The failure callbacks are empty, so if the ad fails, the container is left untouched and
	 * cropping works as before.
	 */
	private void loadBannerAd() {
		bannerAd = new NativeBannerAd(LetsCrop.this, getString(R.string.app_natbannerid));
		bannerAd.setAdListener(new NativeAdListener() {
			@Override public void onMediaDownloaded(Ad ad) {}
			@Override public void onError(Ad ad, AdError adError) {}
			@Override public void onAdLoaded(Ad ad) {renderAd(bannerAd);}
			@Override public void onAdClicked(Ad ad) {}
			@Override public void onLoggingImpression(Ad ad) {}
		});
		bannerAd.loadAd();
	}

	/**
	 * Runs on SaveCroppedTask's background thread and overwrites the same lfucrp.jpg on every
	 * save. mkdir creates only the last folder level. If that fails, opening the stream throws
	 * FileNotFoundException, which is caught and leaves cropSaved unchanged.
	 */
	void saveCroppedImage() {
		String root = Environment.getExternalStorageDirectory().toString();
		String id = getPackageName();
		File originalImagesFolder = new File(root + "/" + id);
		if (!originalImagesFolder.exists()) {
			originalImagesFolder.mkdir();
		}
		String imageName = "lfucrp.jpg";
		File imageFile = new File(originalImagesFolder.getAbsolutePath(), imageName);
		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			// cropSaved takes compress's return value, so a failed encode also yields
			// RESULT_CANCELED; an exception here skips the assignment.
			cropSaved = cropView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._croper);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Must be set before LoadBitmapTask starts, because loadScaledBitmap reads it as the size
		// limit; imagePath is likewise set before the task runs.
		screenHeight = metrics.heightPixels;
		cropView = findViewById(R.id._crophto);
		// A 1:1 ratio keeps the crop frame square.
		cropView.setAspectRatio(1, 1);
		progressBar = findViewById(R.id.lodng_pbar);
		Bundle params = getIntent().getExtras();
		// If the extra is absent or null, imagePath stays empty.
		if (params != null) {imagePath = params.getString("_path", ""); }

		loadTask = new LoadBitmapTask();
		// The thread pool executor lets this decode run without queuing behind other AsyncTasks on
		// the default serial executor.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { if (cropView.getCroppedImage() != null) {
				saveTask = new SaveCroppedTask();
				saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); } }
		});
		loadBannerAd();
	}

	/**
	 * Shows the spinner before decoding and hides it afterwards, whether or not a bitmap was
	 * produced.
	 */
	private class LoadBitmapTask extends AsyncTask<Void, String, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			sourceBitmap = loadScaledBitmap();
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// sourceBitmap is null when opening, decoding or rotation failed. In that case the view
			// is left empty but the spinner is still hidden.
			if (sourceBitmap != null) {cropView.setImageBitmap(sourceBitmap); }
			progressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves on a background thread, then on the UI thread sets the result and closes the activity;
	 * the caller reads the picture from the fixed file.
	 */
	private class SaveCroppedTask extends AsyncTask<Void, String, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			saveCroppedImage();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			Intent intent = new Intent();
			// RESULT_OK only when saveCroppedImage wrote the file. The intent carries no data, so
			// the only output is the fixed file.
			setResult(cropSaved ? RESULT_OK : RESULT_CANCELED, intent);
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	protected void onDestroy() {
		// Only tasks still RUNNING are cancelled. cancel(true) may interrupt the worker thread,
		// and a cancelled task gets onCancelled instead of onPostExecute, so a cancelled save sets
		// no result.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
			saveTask.cancel(true);
			saveTask = null;
		}
		super.onDestroy();
	}
}
