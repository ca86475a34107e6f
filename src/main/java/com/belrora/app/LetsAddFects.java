/*
 * Lets the user pick a photo from the gallery or camera, passes it through LetsCrop, and then
 * loads the cropped file, sampled down to fit the screen and rotated to match its EXIF
 * orientation. Contrast and brightness redraw originalBitmap through a color matrix into a fresh
 * bitmap, while opacity only changes the view's alpha. Request code 1111 returns from the picker
 * or camera and starts the crop screen; 1110 returns from the crop and starts loading. On done,
 * SaveEffectTask draws canvasView into effect.jpg and finishes with RESULT_OK only if the JPEG was
 * written.
 */
package com.belrora.app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.belrora.app.shared.BitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/*
 * This activity provide effect functionality photo editing 
 * */
public class LetsAddFects extends AppCompatActivity {
	/**
	 * Decoded and rotated base image; each contrast or brightness change starts again from it, so
	 * filters never stack. It is null until LoadBitmapTask finishes or when decoding fails.
	 */
	private Bitmap originalBitmap;
	/**
	 * Holds the "gl" or "cm" marker between a picker click and its result, and a file path
	 * otherwise.
	 */
	private String photoPath = "";
	private SeekBar opacitySeekBar, brightnessSeekBar, contrastSeekBar;
	private ImageView photoView;
	private LinearLayout effectPanel;
	private RelativeLayout canvasView;
	/**
	 * Neutral starting values: contrast 63 maps to a color scale of 127/128 and brightness 127 to
	 * an offset of 0 in the listeners below.
	 */
	private int contrast = 63, brightness = 127, opacity = 255;

	private String cameraPath;
	/** Allocate the file on disk for the next photo */
	private File cameraFile;
	/**
	 * Used as the limit for both the width and the height in decodeSampledBitmap.
	 */
	private int screenHeight;
	private ProgressBar progressBar;
	/** Whether the last save wrote effect.jpg; only then is the result RESULT_OK. */
	private boolean effectSaved;
	
	/**
	 * Maps the EXIF orientation tag to degrees; only the three plain rotations give a value, so
	 * mirrored orientations, a missing tag or an unreadable file all give 0.
	 */
	private float getPicRotation(String path) {
		
		float rotation = 0f;
		ExifInterface exif;

		try {
			exif = new ExifInterface(path);
			
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotation =  90f;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotation = 180f;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotation = 270f;
			}
		
		} catch (IOException e) {
		}
		
		return rotation;
	}
	
	/**
	 * The listener acts only on a successful load; errors are ignored, so the ad container simply
	 * stays empty.
	 */
	private void loadNativeBannerAd() {
		final NativeBannerAd nativeBannerAd = new NativeBannerAd(this,
				getString(R.string.app_natbannerid));

		// Set a listener to get notified on changes or when the user interact
		// with the ad.
		nativeBannerAd.setAdListener(new NativeAdListener() {

			@Override
			public void onMediaDownloaded(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError adError) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
				showNativeBannerAd(nativeBannerAd);
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		// Initiate a request to load an ad.
		nativeBannerAd.loadAd();
	}
	
	/**
	 * Runs from the ad listener once the ad has loaded, inflates the banner layout into the
	 * container and binds the ad's text to it.
	 */
	private void showNativeBannerAd(NativeBannerAd nativeBannerAd) {
		// Unregister last ad
		nativeBannerAd.unregisterView();

		// Add the Ad view into the ad container.
		NativeAdLayout nativeAdLayout = findViewById(R.id.container);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflate the Ad view
		LinearLayout adView = (LinearLayout) inflater.inflate(
				R.layout.native_banner_ad, nativeAdLayout, false);
		nativeAdLayout.addView(adView);

		// Add the AdOptionsView
		RelativeLayout adChoicesContainer = adView
				.findViewById(R.id.ad_choices_container);
		AdOptionsView adOptionsView = new AdOptionsView(this,
				nativeBannerAd, nativeAdLayout);
		// Clears the choices slot so only one options view sits at index 0.
		adChoicesContainer.removeAllViews();
		adChoicesContainer.addView(adOptionsView, 0);

		// Click Area
		TextView nativeAdTitle = adView
				.findViewById(R.id.native_ad_title);
		TextView nativeAdSocialContext = adView
				.findViewById(R.id.native_ad_social_context);
		TextView sponsoredLabel = adView
				.findViewById(R.id.native_ad_sponsored_label);
		AdIconView nativeAdIconView = adView
				.findViewById(R.id.native_icon_view);
		Button nativeAdCallToAction = adView
				.findViewById(R.id.native_ad_call_to_action);

		// Set the Text.
		nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE
				: View.INVISIBLE);
		nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
		nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
		sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

		// Specify the clickable areas.
		List<View> clickableViews = new ArrayList<>();
		// Only the title and the call-to-action button respond to taps; the icon is passed
		// separately as the ad's media view.
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);
		nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView,
				clickableViews);
	}

	/** Creates a new bitmap instance for effect. */
	private Bitmap decodeSampledBitmap() {
		// Decodes in two passes over the same file: the first reads only the bounds, the second
		// decodes at a power-of-two sample size.
		File photoFile = new File(photoPath);

		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inJustDecodeBounds = true;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(photoFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		BitmapFactory.decodeStream(fis, null, bo);

		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Example: screenHeight 1920 and a 4000x3000 photo give log(0.48)/log(0.5) ≈ 1.06, which
		// rounds up to 2, so scale is 4 and the decode is 1000x750, with the longest side within
		// the screen height.
		int scale = 1;
		if (bo.outHeight > screenHeight || bo.outWidth > screenHeight) {
			scale = (int) Math.pow(
					2,
					(int) Math.ceil(Math.log(screenHeight
							/ (double) Math.max(bo.outHeight, bo.outWidth))
							/ Math.log(0.5)));
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		try {
			fis = new FileInputStream(photoFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		Bitmap temp = BitmapFactory.decodeStream(fis, null, o2);

		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A file that is no picture decodes to null.
		if (temp == null) {
			return null;
		}

		// Rotating a 90 or 270 degree photo swaps its width and height in the result; filtering
		// smooths the resampled pixels.
		float rotation = getPicRotation(photoPath);

		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);

		int w = temp.getWidth();
		int h = temp.getHeight();

		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(temp, 0, 0, w, h, matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/** Resolves the file path of a content uri, falling back to the uri path. */
	public String getPathFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		String[] projection = { "_data" };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow("_data");
			cursor.moveToFirst();
			return cursor.getString(columnIndex);
		}
		return uri.getPath();
	}

	/** Draws canvas to mutable bitmap and save as file. */
	void saveEffectToFile() {
		// Captures canvasView as it is drawn, so the file holds the view-sized image with its
		// alpha and filters, not the full-resolution original. It is measured and drawn on the
		// main thread, which draws the same views; this task waits for the picture.
		FutureTask<Bitmap> drawing = new FutureTask<Bitmap>(new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				// The bitmap takes the view's on-screen size, so the saved image is display-sized,
				// not the photo's decoded size.
				Bitmap bitmap = Bitmap.createBitmap(canvasView.getWidth(),
						canvasView.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvasView.draw(canvas);
				return bitmap;
			}
		});
		runOnUiThread(drawing);
		Bitmap bitmap;
		try {
			bitmap = drawing.get();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		/*
		 * Create folder if not exists
		 */
		String filepath = Environment.getExternalStorageDirectory().toString();
		String foldername = getPackageName();
		File folder = new File(filepath + "/" + foldername);
		if (!folder.exists()) {
			folder.mkdir();
		}
		// Each save overwrites the same effect.jpg in the package-named folder.
		File file = new File(folder.getAbsolutePath(), "effect.jpg");

		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			// Quality 100; effectSaved takes the compress result, and it stays unchanged if the
			// stream cannot be opened.
			effectSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private LoadBitmapTask loadTask;
	private SaveEffectTask effectTask;
	
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);

		if (reqCode == 1110 && resCode == RESULT_OK) {
			String filepath = Environment.getExternalStorageDirectory()
					.toString();
			String foldername = getPackageName();
			File folder = new File(filepath + "/" + foldername);
			if (!folder.exists()) {
				folder.mkdir();
			}
			// The cropped image is read from the fixed file lfucrp.jpg in the package folder.
			File file = new File(folder.getAbsolutePath(), "lfucrp.jpg");
			photoPath = file.getAbsolutePath();

			if (photoPath != null && photoPath.length() > 0) {
				loadTask = new LoadBitmapTask();
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}
		// photoPath still holds the "gl" or "cm" marker set by the button that started the
		// request. The camera branch uses cameraPath, falling back to BitmapLoader.cameraPath
		// when it is empty; any other case reads the path from the returned uri.
		if (reqCode == 1111 && resCode == RESULT_OK) {
			
			//check for photo selected
			
			if(!photoPath.equalsIgnoreCase("gl") && photoPath.equalsIgnoreCase("cm")) 
				photoPath = cameraPath.length() != 0 ? cameraPath : BitmapLoader.cameraPath;
			else 
				photoPath = getPathFromUri(data.getData());
				
			// LetsCrop gets the chosen path and reports back under request code 1110.
			Intent in = new Intent(LetsAddFects.this, LetsCrop.class);
			in.putExtra("_path", photoPath);
			startActivityForResult(in, 1110);
		}
	}

	
	//task to load image bitmap
	private class LoadBitmapTask extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Assigned on the worker thread; the seek bar listeners read this field on the main
			// thread.
			originalBitmap = decodeSampledBitmap();
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);

			if (originalBitmap != null) {
				photoView.setImageBitmap(originalBitmap);
			}

			progressBar.setVisibility(View.GONE);
		}
	}

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_letseffect);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixel height of the default display, used as the decode limit.
		screenHeight = dm.heightPixels;

		progressBar = findViewById(R.id.lodng_pbar);
		photoView = findViewById(R.id._letsaddfct);

		opacitySeekBar = findViewById(R.id._opacity);
		brightnessSeekBar = findViewById(R.id._brightness);
		contrastSeekBar = findViewById(R.id._contrastr);
		effectPanel = findViewById(R.id._llefct);
		canvasView = findViewById(R.id.mcrview);

		findViewById(R.id._addgl).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Marks a gallery request so onActivityResult reads the path from the
						// returned uri.
						photoPath = "gl";

						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_PICK);
						try {
							// Errors from a missing picker app are ignored; nothing happens on the
							// click.
							intent.putExtra("return-data", true);
							startActivityForResult(Intent.createChooser(intent,
									"Choose Gallery Photo"), 1111);
						} catch (ActivityNotFoundException e) {
						}
					}
				});

		findViewById(R.id._addcm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks a camera request so onActivityResult uses cameraPath.
				photoPath = "cm";

				Intent takePictureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
					// Create the File where the photo should go
					try {
						// Creates an empty, uniquely named jpg in the public Pictures folder for
						// the camera to write into.
						cameraFile = File
								.createTempFile(
										"tmp_cmr",
										".jpg",
										Environment
												.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
						cameraPath = cameraFile.getAbsolutePath();
						// Kept in BitmapLoader.cameraPath so the camera path can still be found when
						// cameraPath is empty.
						BitmapLoader.cameraPath = cameraFile.getAbsolutePath();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Continue only if the File was successfully created
					if (cameraFile != null) {
						// The authority string has to match a FileProvider declared for this app,
						// or getUriForFile throws.
						Uri cameraUri = FileProvider
								.getUriForFile(LetsAddFects.this,
										"com.belrora.app.provider",
										cameraFile);

						// Older systems get a plain file uri; from Android N on, the content uri
						// from FileProvider is passed.
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(cameraFile) : cameraUri);
						startActivityForResult(takePictureIntent, 1111);
					}
				}
			}
		});
		
		findViewById(R.id._addeff).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the effect panel only once a photo is shown.
				if (photoView.getDrawable() != null) {
					effectPanel
							.setVisibility(effectPanel.getVisibility() == View.VISIBLE ? View.GONE
									: View.VISIBLE);
				} else {
					Toast.makeText(LetsAddFects.this,
							getString(R.string.choose_photo),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id._adddone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoView.getDrawable() != null) {
					effectPanel.setVisibility(View.GONE);

					// The save runs on the thread pool; the activity finishes when it completes.
					effectTask = new SaveEffectTask();
					effectTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Toast.makeText(LetsAddFects.this,
							getString(R.string.choose_photo),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id._reset).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setProgress on each bar fires its listener and redraws a filtered copy; the last
				// line then puts back the unfiltered original.
				opacity = 255;
				brightness = 127;
				contrast = 63;
				opacitySeekBar.setProgress(opacity);
				brightnessSeekBar.setProgress(brightness);
				contrastSeekBar.setProgress(contrast);

				photoView.setAlpha(opacity
						/ (float) opacitySeekBar.getMax());
				photoView.setImageBitmap(originalBitmap);
			}
		});

		// The progress is set before the listener is attached, so the starting value does not
		// trigger a redraw.
		contrastSeekBar.setProgress(contrast);
		contrastSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						contrast = progress;

						// A new bitmap the size of originalBitmap is built on every change, so
						// only this bar's filter is shown and earlier brightness changes are
						// dropped.
						Bitmap dstBitmap = Bitmap.createBitmap(
								originalBitmap.getWidth(),
								originalBitmap.getHeight(),
								Bitmap.Config.ARGB_8888);

						// Example: progress 0 gives scale 0.5, 64 gives 1.0, and 192 gives 2.0.
						float scale = (float) ((progress + 64) / 128.0);
						ColorMatrix matrix = new ColorMatrix();
						// Scales red, green and blue by the same factor with no offset, leaving
						// alpha unchanged.
						matrix.set(new float[] { scale, 0, 0, 0, 0, 0, scale,
								0, 0, 0, 0, 0, scale, 0, 0, 0, 0, 0, 1, 0 });

						Paint paint = new Paint();
						paint.setColorFilter(new ColorMatrixColorFilter(matrix));

						Canvas canvas = new Canvas(dstBitmap);
						canvas.drawBitmap(originalBitmap, 0, 0, paint);

						photoView.setImageBitmap(dstBitmap);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		opacitySeekBar.setProgress(opacity);
		opacitySeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Opacity is applied to the view, not the bitmap; the saved file still
						// carries it because canvasView draws its child with that alpha.
						opacity = progress;

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							// Below Honeycomb the view has no setAlpha, so an instant animation
							// that persists after ending is used.
							AlphaAnimation alpha = new AlphaAnimation(progress, progress);
							alpha.setDuration(0); // Make animation instant
							alpha.setFillAfter(true); // Tell it to persist after the animation ends
							photoView.startAnimation(alpha);
						} else
							photoView.setAlpha(progress
									/ (float) opacitySeekBar.getMax());
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
		
		brightnessSeekBar.setProgress(brightness);
		brightnessSeekBar .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						brightness = progress;

						Bitmap dstBitmap = Bitmap.createBitmap(
								originalBitmap.getWidth(),
								originalBitmap.getHeight(),
								Bitmap.Config.ARGB_8888);

						ColorMatrix cm = new ColorMatrix();
						// Adds progress - 127 to each color channel: progress 100 gives -27 and
						// 200 gives +73, with the results clamped to 0..255.
						cm.set(new float[] { 1, 0, 0, 0, progress - 127, 0, 1,
								0, 0, progress - 127, 0, 0, 1, 0,
								progress - 127, 0, 0, 0, 1, 0 });

						Paint paint = new Paint();
						paint.setColorFilter(new ColorMatrixColorFilter(cm));

						Canvas canvas = new Canvas(dstBitmap);
						canvas.drawBitmap(originalBitmap, 0, 0, paint);

						photoView.setImageBitmap(dstBitmap);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		// Loads lfucrp.jpg on start if an earlier crop left it in the package folder.
		String filepath = Environment.getExternalStorageDirectory().toString();
		String foldername = getPackageName();
		File folder = new File(filepath + "/" + foldername);
		if (!folder.exists()) {
			folder.mkdir();
		}
		File file = new File(folder.getAbsolutePath(), "lfucrp.jpg");
		photoPath = file.getAbsolutePath();

		if (new File(photoPath).exists()) {
			if (photoPath != null && photoPath.length() > 0) {
				loadTask = new LoadBitmapTask();
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		loadNativeBannerAd();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A recreated screen still needs the gallery or camera marker and the camera path when
		// the photo comes back.
		outState.putString("photoPath", photoPath);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the marker or path and the camera file path so a pending 1111 result can still
		// be handled.
		photoPath = savedInstanceState.getString("photoPath");
		cameraPath = savedInstanceState.getString("cameraPath");
	}

	//task for save all layer bitmap into image file
	private class SaveEffectTask extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			saveEffectToFile();
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);

			progressBar.setVisibility(View.GONE);
			Intent intent = new Intent();
			// The returned intent carries no data; callers learn of success only from the result
			// code.
			LetsAddFects.this.setResult(effectSaved ? RESULT_OK : RESULT_CANCELED, intent);
			LetsAddFects.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(true);
				loadTask = null;
			}
		}
		if(effectTask != null) {
			if (effectTask.getStatus() == AsyncTask.Status.RUNNING) {
				effectTask.cancel(true);
				effectTask = null;
			}
		}

		super.onDestroy();
	}
}
