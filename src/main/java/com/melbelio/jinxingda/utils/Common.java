package com.melbelio.jinxingda.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Common {

    /**
     * The current time to the second, used as a file name, so names sort by time:
     * "20261216_120530".
     */
    public static String GetTimeStr() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * The image at path scaled and cropped to width x height, or null when it can't be decoded.
     * Large images are subsampled while decoding.
     */
    public static Bitmap GetImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
