/*
 * Wraps the intent for CropImageActivity. The constructor stores the source as the intent's data,
 * output and setCropType add extras that the crop screen reads, and start sends the intent for a
 * result. Call the builder methods, in any order, before start.
 */
package com.tt.travelandxiongan.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Picks an image and crops it: pickImage opens the gallery (result REQUEST_PICK, the image in
 * the result's data); new Crop(source).output(uri).setCropType(circle).start(activity) opens the
 * crop screen (result REQUEST_CROP, read the written image with getOutput).
 */
public class Crop {

    /**
     * Request codes for onActivityResult; they differ so that a caller can tell a pick from a
     * crop.
     */
    public static final int REQUEST_CROP = 6709;
    public static final int REQUEST_PICK = 9162;

    static final String EXTRA_CIRCLE = "circle_crop";

    private Intent cropIntent;

    public Crop(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    /**
     * 裁剪结果写入的位置
     */
    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /**
     * true：圆形裁剪；false：正方形裁剪
     */
    public Crop setCropType(boolean circle) {
        cropIntent.putExtra(EXTRA_CIRCLE, circle);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        // Grants the receiving activity read access to a content Uri source that the caller was
        // itself granted.
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有找到可用的相册", Toast.LENGTH_SHORT).show();
        }
    }
}
