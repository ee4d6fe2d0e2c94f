/*
 * Stand-in for the PictureSelector 1.1.x library's picker screen: opens the system image
 * picker, crops the picked image to the asked ratio and size (centre crop) when asked, saves it as
 * a JPEG in the cache folder and returns its path under PictureSelector.PICTURE_PATH. Cancelled or
 * unreadable: RESULT_CANCELED without data.
 */
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureSelectActivity extends Activity {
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
        String path = null;
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = save(data);
        }
        if (path != null) setResult(RESULT_OK, new Intent().putExtra(PictureSelector.PICTURE_PATH, path));
        else setResult(RESULT_CANCELED);
        finish();
    }

    private String save(Intent data) {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null) return null;
        Intent args = getIntent();
        if (args.getBooleanExtra(PictureSelector.CROP, false)) {
            int rw = Math.max(1, args.getIntExtra(PictureSelector.RATIO_W, 1));
            int rh = Math.max(1, args.getIntExtra(PictureSelector.RATIO_H, 1));
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // The largest centred rectangle of ratio rw:rh inside the image.
            int cw = Math.min(w, h * rw / rh), ch = Math.min(h, cw * rh / rw);
            Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
            int outW = args.getIntExtra(PictureSelector.WIDTH, cw), outH = args.getIntExtra(PictureSelector.HEIGHT, ch);
            bitmap = Bitmap.createScaledBitmap(cropped, outW > 0 ? outW : cw, outH > 0 ? outH : ch, true);
        }
        File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
