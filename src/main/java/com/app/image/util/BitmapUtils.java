/*
 * Estimates decode memory for a rectangle at two bytes per pixel against a fixed 5 MB budget,
 * derives a sample size or an integer scale ratio from it, and tests whether bytes, a stream or a
 * file hold a decodable image. The image test reads only the image header through BitmapFactory
 * and judges by the reported dimensions.
 */
package com.app.image.util;

import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final int MAX_AVAILABLE_MEMORY_FOR_DECODE = 5 * 1024 * 1024;

    public static boolean fitsMemoryLimit(Rect rect) {
        // For example, 1600x1600 needs 5,120,000 bytes and fits, while 1700x1600 needs 5,440,000
        // and does not.
        int targetSize = rect.width() * rect.height() * 2;
        return targetSize <= MAX_AVAILABLE_MEMORY_FOR_DECODE;
    }

    public static int calcSampleSize(Rect rect) {
        double targetSize = (double) rect.width() * rect.height() * 2;
        // For example, 4000x3000 gives 24,000,000 / 5,242,880 ≈ 4.58, which truncates to 4, and
        // any rectangle within the budget gives 1.
        double sampleSize = targetSize / MAX_AVAILABLE_MEMORY_FOR_DECODE;
        return sampleSize >= 1 ? (int) (sampleSize) : 1;
    }

    public static int calcScaleRatio(int cropWidth, int cropHeight, int width,
            int height) {
        int ratio = 1;

        // A zero crop dimension leaves the ratio at 1.
        if (cropWidth != 0 && cropHeight != 0) {
            int widthRatio = width / cropWidth;
            int heightRatio = height / cropHeight;
            int ratioNotRotated = Math.max(widthRatio, heightRatio);

            int widthRatioRotated = height / cropWidth;
            int heightRatioRotated = width / cropHeight;
            int ratioRotated = Math.max(widthRatioRotated, heightRatioRotated);

            // Takes the smaller of the ratios for the crop as given and turned 90 degrees. For
            // example, a 100x200 crop on a 400x300 image gives max(4,1)=4 upright and max(3,2)=3
            // turned, so the result is 3.
            ratio = Math.min(ratioNotRotated, ratioRotated);
        }
        return ratio;
    }

    public static boolean isImageBytes(byte[] data) {
        return isImageStream(new ByteArrayInputStream(data));
    }

    public static boolean isImageStream(InputStream stream) {
        boolean isImage = false;
        if (stream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated and outWidth/outHeight
            // are filled in if the header is recognised.
            options.inJustDecodeBounds = true;
            if (!(stream instanceof BufferedInputStream)) {
                stream = new BufferedInputStream(stream);
            }
            // The stream is consumed and closed here, so a caller cannot reuse it.
            BitmapFactory.decodeStream(stream, null, options);
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            isImage = options.outHeight > 0 && options.outWidth > 0;
        }
        return isImage;
    }

    public static boolean isImageFile(String filePath) {
        boolean isImage = false;
        try {
            // A missing file prints a stack trace and gives false.
            isImage = isImageStream(new FileInputStream(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return isImage;
    }
}
