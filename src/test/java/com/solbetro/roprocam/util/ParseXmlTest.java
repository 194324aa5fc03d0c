/*
 * Sends real commands through HttpUtils.submitGetData and checks what each ParseXml reader makes
 * of the replies. The readers return an int status or value, a String, a long, a Cmd-to-Status
 * map, or photo and video lists. The last test feeds them no answer, null and broken XML, and
 * checks that each reader falls back to an empty or negative result instead of throwing.
 */
package com.solbetro.roprocam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

/** ParseXml's rules on the stand-in camera's real replies, and on no answer or broken replies. */
public class ParseXmlTest extends CameraCase {

    private final ParseXml xml = new ParseXml();

    @Test
    public void commandRepliesGiveStatusValueStringAndSettings() {
        // A command reply with status 0 reads as 0.
        assertEquals(0, xml.readStringXmlOut(HttpUtils.submitGetData(HttpUtils.SetRecordSize + "1")));
        // parse maps each Cmd to its Status as Integer keys and values, so the gets below use int
        // keys; the full status reply has 21 entries.
        Map<?, ?> status = xml.parse(HttpUtils.submitGetData(HttpUtils.getStatus));
        assertEquals(1, status.get(2002));
        assertEquals(0, status.get(2007));
        assertEquals(21, status.size());
        camera.console("battery 3");
        assertEquals(3, xml.readStringXmlOut(HttpUtils.submitGetData(HttpUtils.getBatteryLevel))); // <Value> before <Status>
        assertEquals("DVR_1.0", xml.readStringXmlOutString(HttpUtils.submitGetData(HttpUtils.getCurrVersion)));
        // 8L << 30 is 8589934592 bytes, which only fits in a long.
        assertEquals(8L << 30, xml.readStringXmlOutLong(HttpUtils.submitGetData(HttpUtils.getTotalCapacity)));
        camera.console("nocard");
        // After the card is removed, the photo command's error status comes back as a negative
        // int.
        assertEquals(-26, xml.readStringXmlOut(HttpUtils.submitGetData(HttpUtils.capture_Picture)));
    }

    @Test
    public void fileListSplitsPhotosFromVideosAndFormatEmptiesIt() {
        // The result is keyed "imageList" and "videoList"; JPG files land in the first and movies
        // in the second.
        Map<String, ArrayList<SDCardFileEntity>> files = xml.readDownLoadFileFromXml(HttpUtils.submitGetData(HttpUtils.FileList));
        assertEquals(3, files.get("imageList").size());
        assertEquals(2, files.get("videoList").size());
        SDCardFileEntity mov = files.get("videoList").get(0);
        assertEquals("2026_1216_093000_001.MOV", mov.getName());
        assertEquals("A:\\MOVIE\\2026_1216_093000_001.MOV", mov.getPath());
        // The size is kept as the reply's text, "4122", not as a number.
        assertEquals("4122", mov.getSize());
        // The time comes back in yyyy/MM/dd HH:mm:ss form.
        assertEquals("2026/12/16 09:30:00", mov.getTime());
        assertEquals("2026_1217_101500_002.MP4", files.get("videoList").get(1).getName());

        // The Format reply is ignored; only the list read after it is checked.
        HttpUtils.submitGetData(HttpUtils.Format);
        files = xml.readDownLoadFileFromXml(HttpUtils.submitGetData(HttpUtils.FileList));
        assertTrue(files.get("imageList").isEmpty() && files.get("videoList").isEmpty());
    }

    @Test
    public void noAnswerOrBrokenReplyReadsAsNoAnswer() {
        // With the camera stopped, submitGetData gets no answer, and its result is tested like the
        // other broken replies.
        camera.stop();
        String none = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
        // The cases are no answer, null, text that is not XML, a truncated reply with a
        // non-numeric Status, a Value beyond int range, and a list cut off mid-entry.
        for (String reply : new String[]{none, null, "not xml", "<Function><Cmd>3012</Cmd><Status>x</Status><Value>",
                "<Function><Value>99999999999</Value><String></String></Function>", "<LIST><ALLFile><File><SIZE>1</SIZE></File>"}) {
            assertTrue(reply, xml.readStringXmlOut(reply) < 0);
            assertEquals(reply, "", xml.readStringXmlOutString(reply));
            assertTrue(reply, xml.parse(reply).isEmpty());
            Map<String, ArrayList<SDCardFileEntity>> files = xml.readDownLoadFileFromXml(reply);
            // Even on failure, both list keys must be present and empty, so callers can get them
            // without a null check.
            assertTrue(reply, files.get("imageList").isEmpty() && files.get("videoList").isEmpty());
        }
        assertEquals(0L, xml.readStringXmlOutLong(none));
        // The long reader gives 0, not a negative code, both for no answer and for a Value that is
        // not a whole number.
        assertEquals(0L, xml.readStringXmlOutLong("<Value>1.5</Value>"));
    }
}
