package com.droid4you.util.cropimage;

/*
 * Stand-in for droid4you's CropImage activity (com.droid4you.util.cropimage; the library is not
 * served by any registry). No crop frame to drag: it decodes the image given as the intent's data,
 * cuts the centre to the aspect of outputX:outputY, scales it to that size and finishes at once.
 * Extras read: "outputX"/"outputY" (without them the whole image is kept), "image-uri" (the cropped
 * JPEG is written there and returned as the result's data) and "return-data" (the cropped JPEG is
 * saved in the cache dir and returned in the "data" extra as an uploadservice UploadFile, which is
 * how ProfileFragment reads it). A picture that can't be read ends with RESULT_CANCELED.
 */

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import net.gotev.uploadservice.UploadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Bitmap cropped = crop(decode(intent.getData()),
                    intent.getIntExtra("outputX", 0), intent.getIntExtra("outputY", 0));
            Intent result = new Intent();
            Uri target = intent.getParcelableExtra("image-uri");
            if (target != null) {
                OutputStream out = getContentResolver().openOutputStream(target);
                try {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                result.setData(target);
            }
            if (intent.getBooleanExtra("return-data", false)) {
                File file = new File(getCacheDir(), "cropped_image.jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                result.putExtra("data", new UploadFile(file.getAbsolutePath()));
            }
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(Uri uri) throws IOException {
        if (uri == null)
            throw new IOException("no image");
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                throw new IOException("not an image: " + uri);
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * The largest centred rectangle with the aspect outputX:outputY, scaled to outputX x outputY.
     */
    private static Bitmap crop(Bitmap source, int outputX, int outputY) {
        if (outputX <= 0 || outputY <= 0)
            return source;
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * outputY / outputX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * outputX / outputY);
        }
        Bitmap cut = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cut, outputX, outputY, true);
    }
}
