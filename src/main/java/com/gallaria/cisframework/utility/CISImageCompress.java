package com.gallaria.cisframework.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.gallaria.cisframework.CISApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CISImageCompress {
    final static String TAG = "CISImageCompress";

    /**
     * 壓縮圖片
     * @param inputImagePath 要壓縮的圖片路徑
     * @param outputImagePath 壓縮完成後要存檔的路徑
     * @param maxSize 壓縮後檔案的最大大小 (Bytes)
     * @param context context
     * @return Flag to tell result.
     */
    public static boolean compressImage(String inputImagePath, String outputImagePath, long maxSize, Context context) {
        if (null == inputImagePath) {
            CISApplication.LogE(TAG, "Compression failed. inputImagePath is null!");
            return false;
        }
        if (null == outputImagePath) {
            CISApplication.LogE(TAG, "Compression failed. outputImagePath is null!");
            return false;
        }
        if (null == context) {
            CISApplication.LogE(TAG, "Compression failed. context is null!");
            return false;
        }

        CISApplication.LogD(TAG, "maxSize(B) = "+maxSize);

        File imageFile = new File(inputImagePath);
        if (!imageFile.exists()) {
            CISApplication.LogE(TAG, "Compression failed. File at " + inputImagePath + " not exist!");
            return false;
        }

        Bitmap originalBitmap;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputImagePath, opts);

        int w = opts.outWidth;
        int h = opts.outHeight;

        // The bounds pass leaves -1 when it cannot read the file. EXIF width and length are tried
        // instead, defaulting to 1 when absent.
        if (h == -1 || w == -1) {
            try {
                ExifInterface info = new ExifInterface(inputImagePath);
                w = info.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
                h = info.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);

                opts.outWidth = w;
                opts.outHeight = h;
            } catch (IOException e) {
                CISApplication.LogE(TAG, e);
                return false;
            }
        }

        // This is the current file size over the target. A 4,000,000 B file with maxSize 1,000,000
        // gives 4.0.
        float fileRatio = imageFile.length() / (maxSize * 1.0f);

        CISApplication.LogD(TAG, "Image size = "+ imageFile.length()+"(B)");
        CISApplication.LogD(TAG, "max size = "+ maxSize+"(B)");
        CISApplication.LogD(TAG, "FileRatio = " + fileRatio);

        // Above 2x the target dimensions shrink so that the pixel count falls by fileRatio/2. With
        // a ratio of 4 each side is divided by sqrt(2), so 4000x3000 becomes 2828x2121. Between 1
        // and 2 only JPEG quality is lowered.
        if (fileRatio > 2) {
            float resizeRatio = fileRatio / 2;
            h = (int) (h / (float) Math.sqrt(resizeRatio));
            w = (int) (w / (float) Math.sqrt(resizeRatio));
        }

        // Already under the limit, the file is copied byte for byte rather than re-encoded.
        if (fileRatio < 1) {
            CISApplication.LogE(TAG, "No compression required.");
            try {
                copyFile(inputImagePath, outputImagePath);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // The original bounds still held in opts are measured against w and h as the target.
        opts.inSampleSize = calculateInSampleSize(opts, w, h);
        CISApplication.LogD(TAG, "inSampleSize = " + opts.inSampleSize);
        opts.inJustDecodeBounds = false;
        opts.inDither = false;
        opts.inTempStorage = new byte[16 * 1024];

        try{
            originalBitmap = BitmapFactory.decodeFile(inputImagePath, opts);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            Log.e(TAG, "OutOfMemoryError occurred while extracting the Image.", e);
            return false;
        }
        if (originalBitmap == null) {
            CISApplication.LogE(TAG, "Compression failed. File at " + inputImagePath + " can't be decoded!");
            return false;
        }

        ByteArrayOutputStream imageOutputStream = new ByteArrayOutputStream();

        // The first encode at full quality also turns any source format into JPEG.
        int compressRatio = 100;
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, compressRatio, imageOutputStream);

        int compressionTimes = 0;

        // Each pass lowers quality by gap+1, where gap = (int)(10 - 1/(size/maxSize - 0.9)). An
        // overshoot of 2.0 steps 10, 1.25 steps 8 and 1.01 steps 1. The size ratio exceeds 1
        // inside the loop, so the step stays between 1 and 10.
        while (maxSize < imageOutputStream.toByteArray().length) {
            float sizeRatio = imageOutputStream.toByteArray().length / (maxSize * 1.0f);
            float ratio2 = 1.0f / 10;
            int gap = (int) (10-1.0f/((sizeRatio * 1.0f) + (ratio2 - 1.0f)));
            compressRatio -= (gap + 1);
            compressRatio = (compressRatio < 1) ? 1 : compressRatio;
            imageOutputStream.reset();
            // All compress algorithm is based on compressRatio, change it to be larger, the image quality will be better
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, compressRatio, imageOutputStream);
            if (CISApplication.getLogVerb()) CISApplication.LogD(TAG, "compressRatio: " + compressRatio + " ---- size: " + imageOutputStream.toByteArray().length + "B");
            // Reaching quality 1 ends with false, and no output file is written.
            if (compressRatio == 1) {
                return false;
            }
            compressionTimes++;
        }
        long compressedSize = imageOutputStream.toByteArray().length;
        CISApplication.LogD(TAG, "compressed times: "+compressionTimes);
        if (!saveImageToTempFolder(imageOutputStream, outputImagePath)) {
            return false;
        }

        CISApplication.LogD(TAG, String.format("Compressed the image at %s, saved at %s", inputImagePath, outputImagePath));
        CISApplication.LogD(TAG,  String.format("size %s(B) -> %s(B)", imageFile.length(), compressedSize));

        try {
            imageOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Missing parent directories are created, so newPath needs a parent component. An existing
     * target is overwritten from offset 0.
     */
    public static void copyFile(String oldPath, String newPath) throws IOException {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        File oldFile = new File(oldPath);
        File newFile = new File(newPath);

        if (!newFile.getParentFile().exists()){
            newFile.getParentFile().mkdirs();
        }
        if (!newFile.exists()) {
            newFile.createNewFile();
        }

        try {
            inputStream = new FileInputStream(oldFile);
            inputChannel = inputStream.getChannel();
            outputStream = new FileOutputStream(newFile);
            outputChannel = outputStream.getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (null != inputChannel) inputChannel.close();
            if (null != outputChannel) outputChannel.close();
        }
    }

    /**
     * Setup a suitable size for the extracted image to reduce memory cost.
     * @param options Options.
     * @param reqWidth Width of the extracted image.
     * @param reqHeight Height of the extracted image.
     * @return Suitable size of the image.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Up to twice the requested pixel count is accepted before sampling harder.
        final float reqPixelCount = reqWidth * reqHeight * 2;
        final float outPixelCount = width * height;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory, so this is the maximum that can be done.
        while (outPixelCount / (inSampleSize * inSampleSize) > reqPixelCount) {
            inSampleSize++;
        }

        // For example, a 4000x3000 image with target 2828x2121 rounds both ratios to 1. Its
        // 12,000,000 pixels exceed 2 x 5,998,188, so the loop raises the result to 2.
        return inSampleSize;
    }

    /**
     * Any existing file is replaced. IO failures are printed and give false.
     */
    private static boolean saveImageToTempFolder(ByteArrayOutputStream outputStream, String newFilePath) {
        File newFile = new File(newFilePath);
        try (FileOutputStream fos = new FileOutputStream(newFile)) {
            outputStream.writeTo(fos);
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
