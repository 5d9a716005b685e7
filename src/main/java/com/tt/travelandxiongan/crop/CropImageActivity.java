/*
 * Does its work in one pass at creation: loadBitmap decodes the source downsampled, and cropCenter
 * cuts and scales the centre square, rounding it through GraphicsUtil when asked. The result is
 * kept in cropped for display and later saving. Any failure while loading closes the screen with
 * RESULT_CANCELED. A tap on either button finishes the screen, and only a successful saveOutput
 * returns RESULT_OK with the output Uri.
 */
package com.tt.travelandxiongan.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.crop.util.GraphicsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen started by Crop: takes the centre square of the source image (a circle when
 * asked), scaled to at most MAX_SIZE x MAX_SIZE, and shows it. "完成" writes it as PNG to the
 * output Uri and returns RESULT_OK with the output; "取消" returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final int MAX_SIZE = 300;

    private Uri outputUri;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_image);
        findViewById(R.id.crop_done).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);

        Intent intent = getIntent();
        // Null when the caller set no output; saveOutput then throws, and a tap on 完成 returns
        // RESULT_CANCELED.
        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap source = loadBitmap(intent.getData());
            cropped = cropCenter(source, intent.getBooleanExtra(Crop.EXTRA_CIRCLE, false));
            // Once cropCenter has drawn the source into a new bitmap the source is no longer
            // needed, so it is freed at once.
            source.recycle();
            ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_done) {
            try {
                saveOutput();
                setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 读取原图，按比例缩小到短边不小于MAX_SIZE，避免大图占用过多内存
     */
    private Bitmap loadBitmap(Uri source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        InputStream in = openInput(source);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int side = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // The sample size doubles while the short side would still reach MAX_SIZE. For a 2000x1500
        // image, 1500/2=750 and 1500/4=375 are both at least 300, and 1500/8=187 stops the loop,
        // so sampleSize is 4 and the decode is 500x375.
        while (side / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        // The bounds pass consumed the stream, so the image is opened again for the real decode
        // with fresh options.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = openInput(source);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null for data it cannot read as an image, and the IOException
            // sends onCreate into its failure path.
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    private Bitmap cropCenter(Bitmap source, boolean circle) {
        int width = source.getWidth();
        int height = source.getHeight();
        int side = Math.min(width, height);
        int size = Math.min(side, MAX_SIZE);
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Takes the centred source square of side pixels, e.g. 500x375 gives (62, 0, 437, 375). It
        // is drawn scaled into size x size, here 300x300, with bitmap filtering.
        Rect src = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        new Canvas(square).drawBitmap(source, src, new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (!circle) {
            return square;
        }
        Bitmap round = GraphicsUtil.getCircleBitmap(square);
        // The square is recycled after rounding, so only the round bitmap is kept.
        square.recycle();
        return round;
    }

    private void saveOutput() throws IOException {
        if (outputUri == null || cropped == null) {
            throw new IOException("no output");
        }
        OutputStream out;
        // A file Uri is written directly, after creating any missing parent folders; any other
        // scheme goes through the ContentResolver.
        if ("file".equals(outputUri.getScheme())) {
            File file = new File(outputUri.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
        } else {
            out = getContentResolver().openOutputStream(outputUri);
        }
        try {
            // PNG is lossless, so the quality value 100 does not change the output.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private InputStream openInput(Uri uri) throws IOException {
        // Mirrors saveOutput: a file Uri opens directly and any other goes through the
        // ContentResolver, whose null result is turned into an IOException.
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}
