/*
 * Opens a video file at a fixed path under external storage by handing its URI to an external
 * viewer with ACTION_VIEW when created. The same URI also feeds the layout's VideoView each time
 * the activity starts. Pausing saves the playback position and stops playback; resuming seeks back
 * to it. Completion finishes the activity.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dkhs.denver.R;

import java.io.File;

public class VideoViewDemo extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private VideoView mVideoView;
    public static final String TAG = "VideoPlayer";
    /**
     * -1 means no saved position; any value of zero or more is a millisecond offset waiting to be
     * restored on resume.
     */
    private int mPositionWhenPaused = -1;

    private Uri mUri;

    private MediaController mMediaController;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.videoplayer);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        String path = Environment.getExternalStorageDirectory()+"/rorocam/Videos/"+"2015_0712_221822_004A.MOV";
        // A bare path means nothing to a viewer: the file goes as a content URI of the app's file
        // provider (a file URI before Android 7), and the viewer is granted read access to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
        } else {
            mUri = Uri.fromFile(new File(path));
        }
        Intent intent = new Intent("com.cooliris.media.MovieView");
        // setAction replaces the action passed to the constructor, so the viewer is found by
        // ACTION_VIEW with the data and MIME type.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets the receiving app read the content URI; without the grant it could not open a
        // file-provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(mUri, "video/quicktime");
        startActivity(intent);
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }
    
    @Override
    public void onStart() {
        // Each start reloads the URI and plays from the beginning. onResume runs after this, so a
        // saved position is applied to the freshly loaded video.
        mVideoView.setVideoURI(mUri);
        mVideoView.start();
        super.onStart();
    }

    @Override
    public void onPause() {
        // The position must be read before stopPlayback, which releases the player and loses it.
        mPositionWhenPaused = mVideoView.getCurrentPosition();

        mVideoView.stopPlayback();

        Log.d(TAG, "OnStop: mPositionWhenPaused = " +mPositionWhenPaused);
        Log.d(TAG, "OnStop: getDuration  = " +mVideoView.getDuration());
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mPositionWhenPaused >= 0) {
            mVideoView.seekTo(mPositionWhenPaused);
            // Reset so that a later resume without an intervening pause does not seek again.
            mPositionWhenPaused = -1;
        }

        super.onResume();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning false reports the error as not handled by this listener.
        return false;
    }
}
