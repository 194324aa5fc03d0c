/*
 * Checks that launching the splash screen ends within three seconds on the main menu, with the
 * camera's version stored in the current-device preference.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.util.Utils;

import org.junit.Test;

public class SplashScreenTest extends CameraCase {

    @Test
    public void launchEndsOnMainMenuWithTheCameraVersionStored() {
        phone.launch(SplashScreen.class);
        phone.settle(3000);
        assertTrue(phone.top() instanceof MainMenuActivity);
        assertEquals("DVR_1.0", Utils.getValueFromPrefrence(phone.top(), Utils.curDeviceVersionPrefence));
    }
}
