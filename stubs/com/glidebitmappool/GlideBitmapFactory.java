// Stand-in for the GlideBitmapPool library's factory, which no registry serves: decodes a resource
// sampled down to about the asked size, through GlideBitmapPool.
package com.glidebitmappool;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GlideBitmapFactory {

    public static Bitmap decodeResource(Resources res, int id, int reqWidth, int reqHeight) {
        String key = id + ":" + reqWidth + "x" + reqHeight;
        // The same resource and size return the same pooled Bitmap here, whereas the library
        // decodes afresh on each call.
        Bitmap bitmap = GlideBitmapPool.get(key);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, id, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                    && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(res, id, options);
            if (bitmap != null) {
                GlideBitmapPool.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
