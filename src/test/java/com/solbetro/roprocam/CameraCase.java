package com.solbetro.roprocam;

import com.solbetro.roprocam.host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import camera.CameraStandIn;

/** Each test: a fresh camera stand-in on 127.0.0.1 and a phone on its Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraCase {

    protected CameraStandIn camera;
    protected Phone phone;

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn(new File("stubs/camera/files"));
        camera.start();
        phone = new Phone("\"CAM_STANDIN\"");
    }

    @After
    public void stopCamera() {
        phone.shutdown();
        camera.stop();
    }
}
