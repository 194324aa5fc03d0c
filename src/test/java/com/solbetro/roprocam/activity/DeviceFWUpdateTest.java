/*
 * Checks the firmware screen against the local camera, which reports version 1.0 while its update
 * server offers 1.1 unless told otherwise. One test updates and sees the newest file saved and the
 * camera reporting it; the other sees an up-to-date state and then a missing server answer.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.dkhs.denver.R;
import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.host.Phone;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.Utils;

import org.junit.Test;

import java.io.File;

import x1.Studio.Xml.ParseXml;

public class DeviceFWUpdateTest extends CameraCase {

    /** The main menu's firmware tile opens the screen, which asks the update server. */
    private void openFromMenu(int state) {
        phone.tap("youjiLayout");
        // Waits both for the screen and for its state line to match, since the update check
        // answers later.
        until(() -> phone.top() instanceof DeviceFWUpdate && text("fw_state_text").equals(phone.top().getString(state)));
    }

    @Test
    public void updateSendsTheNewestFirmwareToTheCamera() {
        phone.launch(MainMenuActivity.class);
        openFromMenu(R.string.new_version_up);
        assertEquals("Camera version: 1.0", text("fw_version_text"));
        assertEquals("Newest version: 1.1", text("fw_newest_text"));

        phone.tap("fw_update_btn");
        until(() -> text("fw_state_text").equals(phone.top().getString(R.string.fw_update_success, "1.1")));
        File fw = new File(FileUtil.FW_UPDATE_PATH + "DVR_1.1.bin");
        assertTrue(fw.length() > 0);
        assertEquals("DVR_1.1", new ParseXml().readStringXmlOutString(HttpUtils.submitGetData(HttpUtils.getCurrVersion)));
        assertEquals("1.1", Utils.getValueFromPrefrence(phone.top(), "UPLOADVersion"));

        phone.tap("title_left_image");
        // With camera and server both at 1.1, a fresh menu finds nothing to offer, so no update
        // dialog appears.
        phone.launch(MainMenuActivity.class); // a new main menu checks the update server again
        phone.settle(1500);
        assertNull(phone.dialog());
    }

    @Test
    public void equalVersionsAreUpToDateAndASilentServerIsReported() {
        // Makes the server offer 1.0, equal to the camera's version.
        camera.console("newest 1.0");
        phone.launch(MainMenuActivity.class);
        openFromMenu(R.string.fw_up_to_date); // after the camera check
        assertFalse(Phone.visible(phone.find("fw_update_btn")).size() > 0);

        phone.tap("title_left_image");
        camera.stop();
        openFromMenu(R.string.fw_server_no_answer); // at once: SSID and version are stored
        assertEquals("Camera version: 1.0", text("fw_version_text"));
    }
}
