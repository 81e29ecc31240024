// Stand-in for Android-Image-Cropper's CropImageActivity (the library is not served here): asks the system for
// an image, decodes it, writes it as a PNG in the app's cache and returns that file's Uri; a cancel returns nothing.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri out = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    File file = File.createTempFile("cropped", ".png", getCacheDir());
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }
                    out = Uri.fromFile(file);
                }
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }
        if (out != null) {
            setResult(RESULT_OK, new Intent().setData(out));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
