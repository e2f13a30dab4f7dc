package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the crop library (not served): shows the picture with the largest centred crop
 * window of the asked ratio; Crop writes that part to a PNG file in the cache folder and returns
 * its Uri (result 204 when the picture can't be read or written).
 */
public class CropImageActivity extends Activity {

    private Bitmap source;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (source == null) {
            setResult(CropImage.CROP_ERROR_RESULT_CODE);
            finish();
            return;
        }
        int width = source.getWidth(), height = source.getHeight();
        if (intent.getBooleanExtra(CropImage.EXTRA_FIXED_RATIO, false)) {
            int ratioX = intent.getIntExtra(CropImage.EXTRA_RATIO_X, 1);
            int ratioY = intent.getIntExtra(CropImage.EXTRA_RATIO_Y, 1);
            width = Math.min(width, source.getHeight() * ratioX / ratioY);
            height = width * ratioY / ratioX;
        }
        cropView = new CropImageView(this);
        cropView.setImageBitmap(source);
        cropView.guidelines = CropImageView.c.valueOf(
                intent.getStringExtra(CropImage.EXTRA_GUIDELINES) == null ? "OFF"
                        : intent.getStringExtra(CropImage.EXTRA_GUIDELINES));
        cropView.left = (source.getWidth() - width) / 2f;
        cropView.top = (source.getHeight() - height) / 2f;
        cropView.right = cropView.left + width;
        cropView.bottom = cropView.top + height;

        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setId(android.R.id.button1);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(cropButton);
        setContentView(layout);
    }

    private void crop() {
        Bitmap cropped = Bitmap.createBitmap(source, (int) cropView.left, (int) cropView.top,
                (int) (cropView.right - cropView.left), (int) (cropView.bottom - cropView.top));
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(CropImage.CROP_ERROR_RESULT_CODE);
        }
        finish();
    }
}
