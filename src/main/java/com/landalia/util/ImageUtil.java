/*
 * Decodes image files at reduced size, reshapes bitmaps with rounded corners or grayscale, and
 * writes JPEGs. decodeScaled reads only the bounds via getImageSize, turns them into a sample size
 * with calcInSampleSize, and then decodes via decodeSampled. Each read opens the file through a
 * RandomAccessFile descriptor and closes it in finally. The rounding methods draw a white mask and
 * blend it with DST_IN, keeping the source only where the mask is opaque. Those methods and
 * toGrayscale recycle the input bitmap, so callers must not use it afterwards.
 */
package com.landalia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.f.net.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ImageUtil {
    /**
     * scaleFactor goes to inSampleSize, so BitmapFactory decodes at about 1/scaleFactor per side
     * and treats values below 1 as 1. Returns null if opening the file throws IOException.
     */
    public static Bitmap decodeSampled(String filePath,int scaleFactor){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDither = false;
        opt.inSampleSize = scaleFactor;
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(filePath, "r");
            return BitmapFactory.decodeFileDescriptor(in.getFD(), null, opt);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if(in!=null) in.close();
            } catch (IOException e) {
            }
        }
    }
    /**
     * Ratios are rounded, not floored. A 4000x3000 image for 1000x1000 gives height 3 and width 4
     * and returns 4, and an image within both limits returns 1. A zero requested size divides to
     * infinity, which Math.round turns into Integer.MAX_VALUE.
     */
    public static int calcInSampleSize(Point size,int reqWidth,int reqHeight){
        if(size.x>reqWidth||size.y>reqHeight){
            int heightRatio = Math.round((float) size.y / reqHeight);
            int widthRatio = Math.round((float) size.x / reqWidth);
            return Math.max(heightRatio, widthRatio);
        }else{
            return 1;
        }
    }

    public static Point getImageSize(String filePath){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; for a file
        // that cannot be decoded they are set to -1.
        opt.inJustDecodeBounds = true;
        RandomAccessFile in = null;
        try{
            in = new RandomAccessFile(filePath, "r");
            BitmapFactory.decodeFileDescriptor(in.getFD(), null, opt);
            return new Point(opt.outWidth, opt.outHeight);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if(in!=null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug("ImageUtils", e.getMessage());
            }

        }
    }
    public static Bitmap decodeScaled(String filePath,int reqWidth,int reqHeight){
        // A null size from an unreadable file means there is nothing to decode.
        Point imgSize = getImageSize(filePath);
        if (imgSize == null) return null;
        int sampleSize = calcInSampleSize(imgSize,reqWidth,reqHeight);
        return decodeSampled(filePath,sampleSize);
    }

	public static Bitmap decodeScaledFile(File file, int reqWidth, int reqHeight) {
		return decodeScaled(file.getAbsolutePath(),reqWidth,reqHeight);
	}
    
    /**
     * Recycles the input. cornerRadius is used for both axes of all four corners, and the result
     * is ARGB_8888 so the corners can be transparent.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap,float cornerRadius){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        Bitmap mask = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);

        final Canvas maskCanvas = new Canvas(mask);
        maskCanvas.drawRoundRect(new RectF(0,0,w,h),cornerRadius,cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap,0,0,null);
        canvas.drawBitmap(mask,0,0,paint);

        bitmap.recycle();
        mask.recycle();
        return result;
    }
    //只圆化顶部两角
    public static Bitmap toRoundedImage(Context context, Bitmap bitmap,float cornerRadius,int topCorner){
        // Rounds only the top corners, using a mask from drawRoundBackground. The radius is
        // truncated to an int first, so 7.9 becomes 7.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        Bitmap mask = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);

        final Canvas maskCanvas = new Canvas(mask);
        drawRoundBackground(maskCanvas,paint,(int)cornerRadius,w,h);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap,0,0,null);
        canvas.drawBitmap(mask,0,0,paint);

        bitmap.recycle();
        mask.recycle();
        return result;
    }
    /**
     * With radius 10 on 100x50, the round rect spans y 0 to 20 and the body rect covers y 10 to
     * 50, which fills in the lower rounded corners of the first shape.
     */
    private static void drawRoundBackground(Canvas canvas,Paint bgPaint,int radius,int width,int height) {
        // Draw Body Rect
        canvas.drawRect(new Rect(0, radius, width, height), bgPaint);
        // Draw Round Conner
        canvas.drawRoundRect(new RectF(0, 0,  width, radius*2), radius, radius, bgPaint);

    }
    /**
     * Creates the directory chain if needed and overwrites any file of the same name; 100 is the
     * highest JPEG quality. Errors are only printed, so the caller gets no sign of a failed write.
     */
    public static void saveJpeg(Bitmap bitmap, String dir, String name) {
        File hd = new File(dir);
        if (!hd.exists()) {
            hd.mkdirs();
        }
        File file = new File(hd, name);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();

        // RGB_565 has no alpha channel, so any transparency in the source is lost in the gray
        // copy.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns each pixel into a luminance-weighted gray.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        bmpOriginal.recycle();
        return bmpGrayscale;
    }

    /**
     * Multiplies by 1/32 and truncates toward zero, so 320 gives 10 and 31 gives 0.
     */
    public static int scaleValue(int originalValue){
        return  (int) ((float)originalValue * 0.03125f);
    }
}
