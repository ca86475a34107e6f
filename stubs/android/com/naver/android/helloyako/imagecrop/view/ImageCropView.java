/*
 * Replacement for the crop view library, which no registry serves: a view that shows a bitmap
 * and cuts its largest centred part at the aspect ratio set. Only what the app calls.
 */
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCropView extends ImageView {
    private Bitmap shownBitmap;
    private int aspectX = 1, aspectY = 1;

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        shownBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    /** A new bitmap cut from the shown one, or null when nothing is shown. */
    public Bitmap getCroppedImage() {
        if (shownBitmap == null) {
            return null;
        }
        int width = shownBitmap.getWidth(), height = shownBitmap.getHeight();
        int cropWidth = width, cropHeight = width * aspectY / aspectX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectX / aspectY;
        }
        return Bitmap.createBitmap(shownBitmap, (width - cropWidth) / 2,
                (height - cropHeight) / 2, cropWidth, cropHeight);
    }
}
