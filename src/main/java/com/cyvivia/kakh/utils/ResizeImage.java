/*
 * Loads the image at a file path through the content resolver, re-encodes it as a quality-100 JPEG
 * at its own width and height, and returns the bytes, or null when any step throws.
 */
package com.cyvivia.kakh.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class ResizeImage {
    public byte[] getResizedImage(String FilePath, int finalHeight){

        byte[] imageByteArray = null;
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(G.context.getContentResolver(),
                    Uri.fromFile(new File(FilePath)));
            int orignalWidth = bitmap.getWidth();
            int orignalHeight = bitmap.getHeight();
            Log.e("w2",""+orignalWidth);
            Log.e("h2",""+orignalHeight);

            // Width and height are passed unchanged, so the output keeps the source dimensions.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG,100, stream);
            imageByteArray = stream.toByteArray();

            Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()));
            File file = new File(bm.toString());
        }catch(Exception e){
            // Any failure, such as a missing file or an undecodable image, is only logged and
            // leaves null to be returned.
            Log.e("Exception","Resized image error: "+e);
        }

        return imageByteArray;
    }

}
