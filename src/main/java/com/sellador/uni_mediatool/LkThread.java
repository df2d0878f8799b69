/*
 * Grabs one frame from a local video on a worker thread and sends it to the JS caller as a Base64
 * JPEG string. run calls getVideoImage, then bitmapToBase64, and wraps the result under
 * "videoImage". Errors are printed, not thrown, so a failed read or encode reaches the caller as a
 * null value. base64ToBitmap does the reverse and is not called by run.
 */
package com.sellador.uni_mediatool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class LkThread implements Runnable {
    private final UniJSCallback callback;
    private final String videoPath;

    public LkThread(UniJSCallback callback, String videoPath) {
        this.callback = callback;
        this.videoPath = videoPath;
    }

    @Override
    public void run() {
        // With no callback there is nowhere to deliver the result, so the frame read is skipped.
        if (callback == null) return;
        // Time 0 microseconds asks for the frame at the very start of the video.
        Bitmap bitmap = getVideoImage(videoPath, 0);
        String base64 = bitmapToBase64(bitmap);

        JSONObject ret = new JSONObject();
        // The key is put even when base64 is null because no frame was read.
        ret.put("videoImage", base64);

        callback.invoke(ret);
    }

    /**
     * 图片转成base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG quality, so there is the least loss and the
                // largest output.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT breaks the output into lines, so the string holds newline
                // characters.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64转为bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getVideoImage(String videoPath, long frameTime) {
        if (!TextUtils.isEmpty(videoPath) && videoPath.startsWith("file://")) {
            videoPath = videoPath.replaceAll("file://", "");
        }

        Bitmap bitmap = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Any exception from an empty or unreadable path is caught here, leaving bitmap null.
        try {
            File file = new File(videoPath);
            retriever.setDataSource(file.getAbsolutePath());
            bitmap = retriever.getFrameAtTime(frameTime);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Releasing in finally frees the retriever whether or not a frame was read.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


}
