/*
 * Checks that the video demo Activity, once started, hands a stored video to an outside viewer as
 * a FileProvider content URI with read permission granted.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class VideoViewDemoTest extends CameraCase {

    @Test
    public void startsAndHandsTheStoredVideoToTheViewer() throws Exception {
        // FileProvider's root must be the folder FileUtil's paths were made from.
        ShadowEnvironment.setExternalStorageDirectory(new File(FileUtil.VIDEO_FILE_PATH).getParentFile().getParentFile().toPath());
        // The Activity is found by its simple name in the manifest. Its viewer Intent is not one
        // of the app's own, so it lands last in the outside list.
        phone.start("VideoViewDemo");
        phone.step();
        Intent view = phone.outside.get(phone.outside.size() - 1);
        assertEquals("content://com.dkhs.denver.fileprovider/rorocam/Videos/2015_0712_221822_004A.MOV", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
