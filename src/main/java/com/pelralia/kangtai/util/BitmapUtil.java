/*
 * Loads and reshapes bitmaps for display. loadBitmap resolves an image name against the app's
 * storage directory and falls back to the bundled color_icon_0 drawable when the name is blank,
 * the file is absent or decoding fails. toGrayscale and toRoundedCorners each draw into a new
 * bitmap, return null for null input and leave the source bitmap as it was.
 */
package com.pelralia.kangtai.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelralia.unonu.R;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.prefs.AppFileStore;

import java.io.File;

public final class BitmapUtil {
    
    /**
     * The image name is resolved against AppFileStore's storage directory, not used as an absolute
     * path.
     */
    public static Bitmap loadBitmap(Context context, String image){
        final Resources resources = context.getResources();
        Bitmap bitmap = null;
        if(StringUtil.isBlank(image)){
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.color_icon_0);
        }else{
            File dir = new AppFileStore().getStorageDir();
            File f = new File(dir, image);
            if(!f.exists()){
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.color_icon_0);
            }else{
                bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            }
            // decodeFile returns null for a file it cannot decode, so an existing but unreadable
            // file also ends on the fallback drawable.
            if(bitmap == null){
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.color_icon_0);
            }
        }
        return bitmap;
    }
    
    /**
     * 将彩色图转换为灰度图
     * @param img 位图
     * @return 返回转换好的位图
     */
    public static Bitmap toGrayscale(Bitmap img)  
    {  
        if(img == null){
            return null;
        }
        int width, height;  
        height = img.getHeight();  
        width = img.getWidth();      
          
        Bitmap bmpGray = null;  
        // RGB_565 has no alpha channel, so any transparency in the source is lost in the grey
        // result.
        bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);  
  
        int[] pixels = new int[width * height];  
        img.getPixels(pixels, 0, width, 0, 0, width, height);
        for(int i=0;i<height;i++)  
        {  
            for(int j=0;j<width;j++)  
            {  
                int grey = pixels[width * i + j];  
                int red = (grey & 0x00ff0000)>>16;  
                int green = (grey & 0x0000ff00) >>8;  
                int blue = (grey & 0x000000ff);  
                // The weights sum to 1.0, so grey stays within 0-255; red 200, green 100, blue 50
                // gives 60 + 59 + 5.5 = 124.5, truncated to 124.
                grey = (int)((float) red*0.3+(float)green*0.59+(float)blue*0.11);  
                  
                // Puts the one grey level into all three colour channels with full alpha.
                grey = 0xff000000 | (grey<<16) | (grey<<8) | grey; 
                pixels[width * i + j] = grey;  
            }  
        }  
        bmpGray.setPixels(pixels, 0, width, 0, 0, width, height);  
          
        return bmpGray;  
    } 
    
    public static Bitmap toRoundedCorners(Bitmap src, float radius){
        if(src == null){
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so the cut-away corners can stay transparent.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        RectF roundRect = new RectF(rect);
        
        canvas.drawRoundRect(roundRect, radius, radius, paint);
        
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the mask must
        // be drawn before the bitmap and the corners outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are the same size, so the bitmap is copied without scaling.
        canvas.drawBitmap(src, rect, rect, paint);
        
        return result;
    }
    
}
