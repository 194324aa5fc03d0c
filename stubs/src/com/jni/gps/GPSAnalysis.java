/*
 * Stand-in for outside code: the native GPS-track extractor (a JNI wrapper) that pulls the GPS
 * track out of a downloaded video. This plain Java stand-in loads no library and leaves the
 * track file as the caller made it.
 */
package com.jni.gps;

public class GPSAnalysis {

    /**
     * videoType: 1 for .mp4, 0 for .mov, 2 for anything else. Returns 0.
     */
    public int StartVideoAnalysis(byte[] videoPath, byte[] txtPath, int videoType) {
        return 0;
    }
}
