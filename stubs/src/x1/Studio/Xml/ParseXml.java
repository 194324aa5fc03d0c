/*
 * Stand-in for outside code: the parser of the camera's XML replies. Written here for real; it
 * reads the shape the camera stand-in (stubs/camera) writes:
 *   <Function><Cmd>N</Cmd><Status>S</Status>[<Value>V</Value>][<String>T</String>]</Function>
 *   3014: one <Cmd>/<Status> pair per setting inside <Function>
 *   3015: <LIST><ALLFile><File><NAME/><FPATH/><SIZE/><TIMECODE/><TIME/><ATTR/></File></ALLFile>...</LIST>
 * It never throws and never returns null: an empty or unreadable reply gives -1, "", 0, or empty
 * maps and lists.
 */
package x1.Studio.Xml;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseXml {

    private static final Pattern PAIR = Pattern.compile(
            "<Cmd>\\s*(-?\\d+)\\s*</Cmd>\\s*<Status>\\s*(-?\\d+)\\s*</Status>");
    private static final Pattern FILE = Pattern.compile("<File>(.*?)</File>", Pattern.DOTALL);

    /**
     * The <Value> of a command reply if it has one, else its <Status>; -1 when neither is readable.
     */
    public int readStringXmlOut(String xml) {
        String v = tag(xml, "Value");
        if (v == null) {
            v = tag(xml, "Status");
        }
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The <String> of a command reply (version, device string, one-key name); "" when missing.
     */
    public String readStringXmlOutString(String xml) {
        String s = tag(xml, "String");
        return s == null ? "" : s;
    }

    /**
     * The <Value> of a command reply as a long (bytes); 0 when missing or unreadable.
     */
    public long readStringXmlOutLong(String xml) {
        try {
            return Long.parseLong(tag(xml, "Value"));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The Cmd -> Status pairs of a status reply (3014); an empty map when there are none.
     */
    public Map<Integer, Integer> parse(String xml) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        if (xml == null) {
            return map;
        }
        Matcher m = PAIR.matcher(xml);
        while (m.find()) {
            try {
                map.put(Integer.valueOf(m.group(1)), Integer.valueOf(m.group(2)));
            } catch (NumberFormatException e) {
                // a number too long for an int: the pair is skipped
            }
        }
        return map;
    }

    /**
     * The files of a file list reply (3015): "imageList" (.JPG) and "videoList" (.MOV, .MP4, .AVI,
     * .TS). Both keys are always present.
     */
    public Map<String, ArrayList<SDCardFileEntity>> readDownLoadFileFromXml(String xml) {
        ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();
        ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();
        Map<String, ArrayList<SDCardFileEntity>> map = new HashMap<String, ArrayList<SDCardFileEntity>>();
        map.put("imageList", imageList);
        map.put("videoList", videoList);
        if (xml == null) {
            return map;
        }
        Matcher m = FILE.matcher(xml);
        while (m.find()) {
            String file = m.group(1);
            String name = tag(file, "NAME");
            if (name == null) {
                continue;
            }
            SDCardFileEntity entity = new SDCardFileEntity();
            entity.setName(name);
            String path = tag(file, "FPATH");
            entity.setPath(path == null ? "" : path);
            String size = tag(file, "SIZE");
            entity.setSize(size == null ? "0" : size);
            String time = tag(file, "TIME");
            entity.setTime(time == null ? "" : time);

            String ext = name.substring(name.lastIndexOf('.') + 1).toUpperCase();
            if (ext.equals("JPG")) {
                imageList.add(entity);
            } else if (ext.equals("MOV") || ext.equals("MP4") || ext.equals("AVI") || ext.equals("TS")) {
                videoList.add(entity);
            }
        }
        return map;
    }

    /**
     * The trimmed, unescaped text of the first <name> element, or null when it is missing or empty.
     */
    private static String tag(String xml, String name) {
        if (xml == null) {
            return null;
        }
        int start = xml.indexOf("<" + name + ">");
        if (start < 0) {
            return null;
        }
        start += name.length() + 2;
        int end = xml.indexOf("</" + name + ">", start);
        if (end < 0) {
            return null;
        }
        String text = xml.substring(start, end).trim();
        if (text.length() == 0) {
            return null;
        }
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
