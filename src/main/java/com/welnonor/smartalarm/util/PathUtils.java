package com.welnonor.smartalarm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PathUtils {

    /**
     * The app's picture folder, &lt;external storage&gt;/&lt;package&gt;/image/, created if
     * missing. The result ends with a separator.
     */
    public static String getAppPath(String packageName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + packageName + "/image/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getTimeString() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    /**
     * The picture at path, scaled to at most 1280 pixels a side, with two watermark lines (the
     * file's time after createLabel, the current time after submitLabel), as JPEG bytes at the
     * given quality; null when the file does not decode.
     */
    public static byte[] compressImage(String path, int quality, String createLabel, String submitLabel) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > 1280 || options.outHeight / sampleSize > 1280) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap marked = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint();
        paint.setTextSize((int) (Math.sqrt(width * width + height * height) * 30.0 / 1000));
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        paint.setColor(Color.parseColor("#3875f6"));
        canvas.drawText(createLabel + TimeUtils.formatTime(new File(path).lastModified()), width / 12f, height / 9f, paint);
        paint.setColor(Color.parseColor("#ff5555"));
        canvas.drawText(submitLabel + TimeUtils.getCurrentTime(), width / 12f, 2f * height / 9f, paint);
        bitmap.recycle();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        marked.compress(Bitmap.CompressFormat.JPEG, quality, out);
        marked.recycle();
        return out.toByteArray();
    }
}
