/*
 * Drives the settings screen and its sub-screens against the local camera and checks both what the
 * app shows and the camera's own state, read with the console command state. openSettings waits
 * until the card sizes and settings have loaded; pick taps a list row and waits for that list
 * screen to close, which happens after the camera answers; ticked reads which rows show their
 * tick.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;

import com.dkhs.denver.R;
import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.util.HttpUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DeviceSettingActivityTest extends CameraCase {

    /** The main menu's Settings tile, then the screen filled in from the camera. */
    private void openSettings() {
        phone.launch(MainMenuActivity.class);
        phone.settle(500);
        phone.tap("settingLayout");
        until(() -> phone.top() instanceof DeviceSettingActivity && text("tf_card_free_text").endsWith("M")
                && text("tf_card_total_text").endsWith("M"));
        // The second wait covers values that arrive later than the card sizes.
        until(() -> text("lu_iso_text").equals("Auto") && text("versionid_des_text").equals("DVR_1.0"));
    }

    /** Taps a row of the list screen on top; the screen closes when the camera answered. */
    private void pick(Class<? extends Activity> screen, int row) {
        until(() -> screen.isInstance(phone.top()));
        ListView list = (ListView) phone.find("graphiclistview");
        // Clicks the row through the ListView itself, so the list screen's item listener runs as
        // it would for a real tap.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        until(() -> !screen.isInstance(phone.top()));
    }

    /** The rows of the list screen on top whose tick shows. */
    private String ticked() {
        ListView list = (ListView) phone.find("graphiclistview");
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.graphic_item_select).getVisibility() == View.VISIBLE) rows += i;
        return rows;
    }

    @Test
    public void showsTheCameraValues() {
        openSettings();
        assertEquals("1080P", text("luxiang_fenbianlv_text"));
        assertEquals("20M", text("paizhao_fenbianlv_text"));
        assertEquals("Photo", text("hunting_mode_text"));
        assertEquals("High", text("pir_sensitive_text"));
        assertEquals("8192M", text("tf_card_total_text"));
        assertEquals("CAM_STANDIN", phone.top().getIntent().getStringExtra("divicename"));
        assertEquals("CAM_STANDIN", text("device_name_text"));
        assertFalse(((CheckBox) phone.find("yinping_CheckSwith")).isChecked());
    }

    @Test
    public void videoResolutionAndHuntingModeChangeOnTheCamera() {
        openSettings();
        phone.tap("luxiang_fenbianlv_layout");
        pick(DeviceRecordResolution.class, 1);
        until(() -> text("luxiang_fenbianlv_text").equals("720P"));
        phone.tap("hunting_mode_layout");
        pick(DeviceSettingHuntingMode.class, 2);
        until(() -> text("hunting_mode_text").equals("Photo + Video"));
        String state = camera.console("state");
        // Row 1 of the resolution list and row 2 of the hunting modes appear on the camera as
        // 2002=1 and 8500=2; the state text is the failure message.
        assertTrue(state, state.contains("2002=1") && state.contains("8500=2"));
    }

    @Test
    public void aListOpenedAgainTicksOnlyTheCameraValue() {
        openSettings();
        phone.tap("luxiang_fenbianlv_layout");
        until(() -> phone.top() instanceof DeviceRecordResolution);
        assertEquals("0", ticked());
        // Changes the size on the camera directly, behind the app, so the reopened list must tick
        // from the camera value and not from the earlier choice.
        HttpUtils.submitGetData(HttpUtils.SetRecordSize + 1);
        phone.top().onBackPressed();
        until(() -> phone.top() instanceof DeviceSettingActivity && text("luxiang_fenbianlv_text").equals("720P"));
        phone.tap("luxiang_fenbianlv_layout");
        until(() -> phone.top() instanceof DeviceRecordResolution);
        assertEquals("1", ticked());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void taiwanGetsTheTraditionalChineseList() {
        openSettings();
        phone.tap("xunhuanluying_layout");
        until(() -> phone.top() instanceof DeviceRecordCycle);
        ListView list = (ListView) phone.find("graphiclistview");
        assertEquals("1分鐘", text(list.getAdapter().getView(0, null, list), R.id.graphic_item_name));
    }

    @Test
    public void resetPutsTheCameraBackAndTheScreenShowsIt() {
        openSettings();
        phone.tap("yinping_CheckSwith");
        // Toggling the switch alone sets 2007=1 on the camera; the success toast follows.
        until(() -> camera.console("state").contains("2007=1"));
        until(() -> "Setting succeeded".equals(ShadowToast.getTextOfLatestToast()));
        phone.tap("resumeSetting_layout");
        // In these confirm dialogs button2 carries out the action: the format test shows that
        // button1 leaves the card as it was.
        phone.dialog().findViewById(android.R.id.button2).performClick();
        until(() -> !((CheckBox) phone.find("yinping_CheckSwith")).isChecked());
        assertTrue(camera.console("state").contains("2007=0"));
    }

    @Test
    public void passwordScreenSendsThePasswordAndClosesBoth() {
        openSettings();
        phone.tap("setting_password_layout");
        until(() -> phone.top() instanceof DeviceSettingPwdActivity);
        phone.tap("setting_edit_confirm");
        // An empty password is refused at once with a toast, without leaving the screen.
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.find("setting_edit_text")).setText("secret99");
        phone.tap("setting_edit_confirm");
        until(() -> phone.top() instanceof MainMenuActivity);
        assertTrue(camera.console("state").contains("password=secret99"));
    }

    @Test
    public void nameScreenRefusesEmptyThenRenamesAndClosesBoth() {
        openSettings();
        phone.tap("setting_name_layout");
        until(() -> phone.top() instanceof DeviceSettingNameActivity);
        EditText edit = (EditText) phone.find("setting_edit_text");
        // A name of only a space counts as empty.
        edit.setText(" ");
        phone.tap("setting_edit_confirm");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof DeviceSettingNameActivity);
        edit.setText("MY_CAM");
        phone.tap("setting_edit_confirm");
        until(() -> phone.top() instanceof MainMenuActivity);
        // After the rename the app lands on the main menu with a disconnection toast, and the
        // camera carries the new SSID.
        assertEquals("Disconnected from the camera", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.console("state").contains("ssid=MY_CAM"));
    }

    @Test
    public void advancedScreenShowsValuesAndSetsExposure() {
        openSettings();
        phone.tap("setting_advanced_layout");
        until(() -> phone.top() instanceof DeviceHighSetting && text("high_exposure_text").equals("+2.0"));
        assertEquals("NTSC", text("high_tv_text"));
        assertEquals("OFF", text("high_stopcar_text"));
        phone.tap("high_exposure_layout");
        // Row 6 of the exposure list is +0.0 and reaches the camera as 2005=6.
        pick(DeviceHighSettingExposure.class, 6);
        until(() -> text("high_exposure_text").equals("+0.0"));
        assertTrue(camera.console("state").contains("2005=6"));
    }

    @Test
    public void formatEmptiesTheCardAndFreeEqualsTotal() {
        openSettings();
        // The card starts one megabyte short of its 8192M total, because it holds files.
        assertEquals("8191M", text("tf_card_free_text"));
        phone.tap("geshihua_layout");
        phone.dialog().findViewById(android.R.id.button1).performClick();
        phone.settle(500);
        // button1 dismissed the dialog without formatting, so the two movies are still there.
        assertEquals(2, new File(camera.getFolder(), "MOVIE").list().length);
        phone.tap("geshihua_layout");
        phone.dialog().findViewById(android.R.id.button2).performClick();
        // After the format the free space climbs to the total and both folders are empty.
        until(() -> text("tf_card_free_text").equals(text("tf_card_total_text")));
        assertEquals(0, new File(camera.getFolder(), "PHOTO").list().length + new File(camera.getFolder(), "MOVIE").list().length);
    }
}
