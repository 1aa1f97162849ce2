/*
 * Downscales an image file. compressToBitmap decodes the file and, when it is wider than maxWidth,
 * scales it to that width with the aspect ratio kept. compressToFile runs that step, then writes
 * the result as JPEG at quality 80 into the images folder of the cache, under the source file's
 * name.
 */
package com.app.i2ichanger.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales an image file down to a maximum width and writes the copy as JPEG under cacheDir/images,
 * which the app's FileProvider covers.
 */
public class FileCompressor {
    private Context moContext;
    /**
     * Default target width in pixels; setMaxWidth returns this so it can be chained before
     * compressToFile.
     */
    private int maxWidth = 612;

    public FileCompressor(Context context) {
        moContext = context;
    }

    public FileCompressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public File compressToFile(File imageFile) throws IOException {
        Bitmap bitmap = compressToBitmap(imageFile);
        if (bitmap == null)
            throw new IOException("Cannot decode " + imageFile);
        File dir = new File(moContext.getCacheDir(), "images");
        dir.mkdirs();
        // Same name as the source, so compressing two files with equal names overwrites the
        // earlier copy.
        File out = new File(dir, imageFile.getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        }
        return out;
    }

    public Bitmap compressToBitmap(File imageFile) {
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        // Images at or under maxWidth come back unscaled. A file that cannot be decoded gives
        // null, which compressToFile turns into an IOException.
        if (bitmap == null || bitmap.getWidth() <= maxWidth)
            return bitmap;
        // The height keeps the ratio: 1224x918 with maxWidth 612 gives 918*612/1224 = 459. A very
        // wide image such as 10000x5 would give 0, so the height is raised to 1.
        int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }
}
