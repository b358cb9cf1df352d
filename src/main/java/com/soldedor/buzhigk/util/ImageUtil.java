/*
 * Builds intents to pick an image from the gallery and crop it square, and saves the cropped
 * bitmap as JPEG at AVATAR_PATH. All paths sit in one folder on external storage, and
 * createPhotoUri gives a camera target, photo.jpg, in that same folder.
 */
package com.soldedor.buzhigk.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像：拍照、相册、裁剪，以及把裁好的图存到 AVATAR_PATH（上传的就是这个文件）。
 */
public class ImageUtil {

    /**
     * Computed once at class load; the trailing slash lets file names be appended directly.
     */
    private static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/buzhigk/";

    public static final String AVATAR_PATH = DIR + "avatar.jpg";

    public static Uri createPhotoUri() {
        File file = new File(DIR, "photo.jpg");
        // Only the folder is created here, so a camera app can write into it; the file itself does
        // not exist yet.
        file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

    public static Intent clipSmallBitmap() {
        // ACTION_PICK on the external images collection opens a gallery picker, which returns a
        // content uri for the chosen image.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 方形裁剪，结果写回 uri 本身。
     */
    public static Intent cropImageUri(Uri uri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect forces a square selection, and outputX and outputY set the result size in
        // pixels, for example 200 and 200.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the crop app writes the image to uri
        // instead of returning a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    public static void saveAvatarBitmap2Locale(Bitmap bitmap) {
        File file = new File(AVATAR_PATH);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the least compression, and any existing avatar file is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
