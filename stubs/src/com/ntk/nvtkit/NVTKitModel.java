/*
 * Stand-in for outside code: the camera maker's live-view SDK (a video renderer). This plain
 * stand-in draws nothing; it switches the camera's mode over HTTP for real and tells the player
 * that the (empty) video is sized, so the player's code runs.
 */
package com.ntk.nvtkit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.solbetro.roprocam.util.HttpUtils;

public class NVTKitModel {

    public static void updateVideoSurfaces() {
    }

    public static void videoStop() {
    }

    public static void releaseNVTKitModel() {
    }

    public static void setMovieBRCEnableFWAdjust(boolean enable) {
    }

    /**
     * Asks the camera to change mode (0 capture, 1 movie, 2 playback). Returns the camera's reply,
     * or null when it does not answer.
     */
    public static Object changeMode(int mode) {
        String reply = HttpUtils.submitGetData(HttpUtils.HTTP_URL + "?custom=1&cmd=3001&par=" + mode);
        if (reply.isEmpty()) {
            return null;
        }
        return reply;
    }

    /**
     * Would stream HttpUtils.RTSP_URL into the TextureView; renders nothing here. Hooks the layout
     * listener on the frame and posts "reSize" to the handler, as the SDK does once the video is
     * sized.
     */
    public static void videoPlayForLiveView(Context context, FrameLayout layout, Handler handler,
                                            TextureView textureView, View.OnLayoutChangeListener listener) {
        layout.removeOnLayoutChangeListener(listener);
        layout.addOnLayoutChangeListener(listener);
        Message msg = handler.obtainMessage();
        msg.obj = "reSize";
        handler.sendMessage(msg);
    }
}
