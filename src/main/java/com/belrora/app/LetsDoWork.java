package com.belrora.app;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrora.app.shared.BitmapLoader;

import java.io.File;

/**
 * The work screen: opens the effect, colour and sticker screens and shows what each leaves
 * behind, the effect photo over the picked background colour with the sticker on top.
 */
public class LetsDoWork extends AppCompatActivity {
    private static final int EFFECT_REQUEST = 1, COLOR_REQUEST = 2, STICKER_REQUEST = 3;

    private FrameLayout workArea;
    private ImageView photoView, stickerView;

    private void openForResult(int buttonId, final Class<?> screen, final int requestCode) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LetsDoWork.this, screen), requestCode);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letsdowork);
        workArea = findViewById(R.id._letswork);
        photoView = findViewById(R.id._workfto);
        stickerView = findViewById(R.id._workskr);

        openForResult(R.id._workphoto, LetsAddFects.class, EFFECT_REQUEST);
        openForResult(R.id._workcolor, LetsChooseColor.class, COLOR_REQUEST);
        openForResult(R.id._worksticker, LetsChooseSkr.class, STICKER_REQUEST);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (resCode != RESULT_OK) {
            return;
        }
        // The screens return no data: they leave effect.jpg and skr.png in the package-named
        // folder on external storage, and the colour in BitmapLoader.backgroundColor.
        File folder = new File(Environment.getExternalStorageDirectory(), getPackageName());
        if (reqCode == EFFECT_REQUEST) {
            photoView.setImageBitmap(
                    BitmapFactory.decodeFile(new File(folder, "effect.jpg").getAbsolutePath()));
        } else if (reqCode == COLOR_REQUEST) {
            workArea.setBackgroundColor(BitmapLoader.backgroundColor);
        } else if (reqCode == STICKER_REQUEST) {
            stickerView.setImageBitmap(
                    BitmapFactory.decodeFile(new File(folder, "skr.png").getAbsolutePath()));
        }
    }
}
