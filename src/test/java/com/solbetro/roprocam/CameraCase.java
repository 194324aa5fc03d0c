package com.solbetro.roprocam;

import android.view.View;
import android.widget.TextView;

import com.solbetro.roprocam.host.Phone;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.HttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.function.BooleanSupplier;
import java.net.URL;

import camera.CameraStandIn;

/** Each test: a fresh camera stand-in on 127.0.0.1 and a phone on its Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraCase {

    protected CameraStandIn camera;
    protected Phone phone;

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn(new File("stubs/camera/files"), new URL(HttpUtils.HTTP_URL).getPort(),
                Integer.getInteger("camera.notify.port", 3333), "1.1");
        camera.start();
        phone = new Phone("CAM_STANDIN");
        // A new process: the app's static state starts as it is declared.
        SocketService.isHidden = false;
    }

    /** Idles the main looper until done holds, 15 s at most; tells whether it does. */
    protected boolean await(BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) phone.settle(100);
        return done.getAsBoolean();
    }

    protected void until(BooleanSupplier done) {
        assertTrue(await(done));
    }

    protected String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    protected String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The camera takes firmware {@code <version>.bin} by PUT and updates to it (cmd 3013), so it then reports that version. */
    protected void flash(String version) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HttpUtils.HTTP_URL + version + ".bin").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(1);
        assertEquals(200, c.getResponseCode());
        HttpUtils.submitGetData(HttpUtils.FWUPDATE);
    }

    @After
    public void stopCamera() {
        phone.shutdown();
        camera.stop();
    }
}
