/*
 * Stand-in for a device: the Wi-Fi camera the app talks to, plus the firmware update server.
 * Loopback only, JDK only. It keeps real state (settings, mode, recording clock, card, files,
 * firmware) and answers the app's "?custom=1&cmd=NNNN[&par=|&str=]" commands with the XML that
 * x1.Studio.Xml.ParseXml reads. It sends notifications to every client of its TCP port, and its
 * console (standard input, or console(String) from Java) makes things happen on the camera.
 *
 *   java -cp <classes> camera.CameraStandIn <files-dir> [httpPort=18080] [notifyPort=3333]
 * Console: record, cardfull, nocard, card, battery <0-5>, onekey, poweroff, newest <number>, state, quit.
 */
package camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public class CameraStandIn {

    // settings kept as the index last set by "par" (2007 audio: par=0 on, 1 off, as HttpUtils' comment says)
    static final int[] SETTINGS = {1002, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2011, 3008, 3009,
            3034, 3037, 3038, 8500, 8501, 8502, 8503, 8504, 8505, 8506};
    static final String ONE_KEY = "_KEY";
    static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    static final long TOTAL_BYTES = 8L * 1024 * 1024 * 1024;

    private final int httpPort, notifyPort;
    private final File dir;
    private ServerSocket http, notify;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private final List<Thread> acceptors = new ArrayList<Thread>();

    // camera state, guarded by this
    private final Map<Integer, Integer> settings = new TreeMap<Integer, Integer>();
    private int mode = 1;                 // 0 capture, 1 movie, 2 playback
    private long recordStart = -1;        // System.currentTimeMillis() when recording began; -1 idle
    private long clockOffset = 0;         // camera clock = System.currentTimeMillis() + clockOffset
    private String ssid, password;
    private String card = "ok";           // ok, full, none
    private int battery = 0;              // 0 full .. 5 empty
    private String version = "DVR_1.0";
    private String newest;                // the update server's newest version number
    private File upload;                  // firmware received by PUT, taken by 3013

    public CameraStandIn(File filesDir, int httpPort, int notifyPort, String newest) throws IOException {
        this.httpPort = httpPort;
        this.notifyPort = notifyPort;
        this.newest = newest;
        final Path work = Files.createTempDirectory("camera-card");
        dir = work.toFile();
        copy(filesDir, dir);
        new File(dir, "MOVIE").mkdirs();
        new File(dir, "PHOTO").mkdirs();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(dir, true)));
        reset();
    }

    /** The camera's card: MOVIE/ and PHOTO/ (a copy of the files-dir). */
    public File getFolder() {
        return dir;
    }

    public synchronized void start() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = new ServerSocket(httpPort, 50, lo);
        notify = new ServerSocket(notifyPort, 50, lo);
        acceptors.add(accept(http, s -> daemon(() -> serve(s))));
        acceptors.add(accept(notify, clients::add));
    }

    private static Thread accept(ServerSocket server, java.util.function.Consumer<Socket> then) {
        return daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    // an accept blocked over close() can still take one connection: refuse it
                    if (server.isClosed()) closeQuietly(s);
                    else then.accept(s);
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    /** Closes every socket: the camera stops answering. start() brings it back with its state. */
    public synchronized void stop() {
        closeQuietly(http);
        closeQuietly(notify);
        clients.forEach(CameraStandIn::closeQuietly);
        clients.clear();
        // a port closed during an accept is released only when the accept ends
        for (Thread t : acceptors) {
            try {
                t.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        acceptors.clear();
    }

    // ---------------------------------------------------------------- console

    /** Runs one console line; returns what it prints. */
    public synchronized String console(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "record": // the record button on the camera
                if (recordStart >= 0) {
                    recordStart = -1;
                    return event(2, "recording stopped");
                }
                if (!card.equals("ok")) return "refused: " + cardCode();
                mode = 1;
                recordStart = System.currentTimeMillis();
                return event(1, "recording started");
            case "cardfull":
                card = "full";
                recordStart = -1;
                return event(-11, "card full");
            case "nocard":
                card = "none";
                recordStart = -1;
                return "card removed";
            case "card":
                card = "ok";
                return "card in, with room";
            case "battery":
                if (w.length < 2 || !w[1].matches("[0-5]")) break;
                battery = Integer.parseInt(w[1]);
                return event(-25, "battery " + battery);
            case "onekey": // the one-key button: a new photo whose name holds the 3041 fragment
                if (!card.equals("ok")) return "refused: " + cardCode();
                boolean wasRecording = recordStart >= 0;
                recordStart = -1; // recording pauses for the photo; -33 tells the app to start it again
                return event(-30, "one-key busy") + "\nphoto " + photo(ONE_KEY).getName() + "\n"
                        + event(-34, "one-key picture") + "\n" + event(-31, "one-key done") + "\n"
                        + (wasRecording ? event(-33, "one-key finished, was recording") : event(-32, "one-key finished, idle"));
            case "poweroff":
                String out = event(3, "power off");
                stop();
                return out;
            case "newest":
                if (w.length < 2) break;
                newest = w[1];
                return "update server: newest " + modelOf(version) + "_" + newest;
            case "quit":
                stop();
                return "bye";
            case "state":
                return "mode=" + mode + " recording=" + (recordStart >= 0) + " elapsed=" + elapsed() + " card=" + card
                        + " battery=" + battery + " version=" + version + " newest=" + newest + " ssid=" + ssid
                        + " password=" + password + " clock=" + format("yyyy-MM-dd HH:mm:ss") + " settings=" + settings;
        }
        return "commands: record, cardfull, nocard, card, battery <0-5>, onekey, poweroff, newest <number>, state, quit";
    }

    /** Sends one notification to every client; returns the console line. */
    private String event(int code, String what) {
        byte[] b = status(3020, code).concat("\n").getBytes();
        for (Socket s : clients) {
            try {
                synchronized (s) {
                    s.getOutputStream().write(b);
                    s.getOutputStream().flush();
                }
            } catch (IOException e) {
                clients.remove(s);
                closeQuietly(s);
            }
        }
        return what + " (sent " + code + " to " + clients.size() + " client(s))";
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket s) {
        try {
            s.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            int length = 0;
            String host = "127.0.0.1:" + httpPort;
            for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
                int colon = h.indexOf(':');
                String name = colon < 0 ? h : h.substring(0, colon).trim().toLowerCase();
                String value = colon < 0 ? "" : h.substring(colon + 1).trim();
                if (name.equals("content-length")) {
                    length = Integer.parseInt(value);
                } else if (name.equals("host")) {
                    host = value;
                }
            }
            byte[] body = in.readNBytes(length);
            String target = request[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = new HashMap<String, String>();
            if (q >= 0) {
                for (String kv : target.substring(q + 1).split("&")) {
                    int e = kv.indexOf('=');
                    query.put(e < 0 ? kv : kv.substring(0, e), e < 0 ? "" : decode(kv.substring(e + 1)));
                }
            }
            path = decode(path);
            respond(s.getOutputStream(), request[0], path, query, body, host);
        } catch (Exception e) {
            // a broken request gets no answer
        } finally {
            closeQuietly(s);
        }
    }

    private void respond(OutputStream out, String method, String path, Map<String, String> q, byte[] body,
                         String host) throws IOException {
        if (method.equals("PUT") && path.endsWith(".bin")) {
            File f = new File(dir, path);
            Files.write(f.toPath(), body);
            synchronized (this) {
                upload = f;
            }
            send(out, 200, "text/xml", status(0, 0).getBytes());
        } else if (path.equals("/DgsServer/push/api/getNewestVersion")) {
            String model = q.get("firmWareModel");
            String json;
            synchronized (this) {
                json = model == null || !model.equals(modelOf(version)) ? "{\"data\":null}"
                        : "{\"data\":{\"versionNumber\":\"" + newest + "\",\"firmWareModel\":\"" + model
                        + "\",\"downloadUrl\":\"http://" + host + "/DgsServer/fw/" + model + "_" + newest + ".bin\"}}";
            }
            send(out, 200, "application/json", json.getBytes("UTF-8"));
        } else if (path.startsWith("/DgsServer/fw/") && path.endsWith(".bin")) {
            String name = path.substring(14, path.length() - 4);
            StringBuilder fw = new StringBuilder();
            for (int i = 0; i < 256; i++) {
                fw.append("FIRMWARE ").append(name).append(' ').append(i).append('\n');
            }
            send(out, 200, "application/octet-stream", fw.toString().getBytes("UTF-8"));
        } else if ("1".equals(q.get("custom")) && q.get("cmd") != null && path.equals("/")) {
            send(out, 200, "text/xml", command(q.get("cmd"), q.get("par"), q.get("str")).getBytes("UTF-8"));
        } else {
            File f = new File(dir, path);
            if (!f.isFile() || !cardIn()) {
                send(out, 404, "text/plain", "not found".getBytes());
            } else if ("4001".equals(q.get("cmd"))) {
                send(out, 200, "image/jpeg", thumbnail(f));
            } else {
                send(out, 200, f.getName().toUpperCase().endsWith(".JPG") ? "image/jpeg" : "application/octet-stream",
                        Files.readAllBytes(f.toPath()));
            }
        }
    }

    /** One command; returns the reply XML. */
    synchronized String command(String cmdText, String par, String str) {
        int cmd;
        try {
            cmd = Integer.parseInt(cmdText);
        } catch (NumberFormatException e) {
            return status(0, -256);
        }
        boolean parOk = par != null && par.matches("\\d+");
        if (settings.containsKey(cmd)) {
            if (!parOk) return status(cmd, -1);
            settings.put(cmd, Integer.parseInt(par));
            return status(cmd, 0);
        }
        switch (cmd) {
            case 3001: // mode: 0 capture (needs a card with room), 1 movie, 2 playback
                if (!parOk || Integer.parseInt(par) > 2) return status(cmd, -1);
                if (par.equals("0") && !card.equals("ok")) return status(cmd, cardCode());
                mode = Integer.parseInt(par);
                if (mode != 1) recordStart = -1;
                return status(cmd, 0);
            case 2001: // record on (par=1) / off
                if ("1".equals(par) && !card.equals("ok")) return status(cmd, cardCode());
                if (!"1".equals(par)) {
                    recordStart = -1;
                } else if (recordStart < 0) {
                    mode = 1;
                    recordStart = System.currentTimeMillis();
                }
                return status(cmd, 0);
            case 2016:
                return reply(cmd, 0, "" + elapsed(), null);
            case 2024:
                return reply(cmd, 0, recordStart >= 0 ? "2" : "0", null);
            case 1001: // photo in capture mode
            case 2017: // photo while recording
                if (!card.equals("ok")) return status(cmd, cardCode());
                if (cmd == 1001 && mode != 0) return status(cmd, -1);
                photo("");
                return status(cmd, 0);
            case 3005: // date yyyy-MM-dd
            case 3006: // time HH:mm:ss
                try {
                    String now = format("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    f.setLenient(false);
                    Date set = f.parse(cmd == 3005 ? str + now.substring(10) : now.substring(0, 11) + str);
                    clockOffset = set.getTime() - System.currentTimeMillis();
                    return status(cmd, 0);
                } catch (Exception e) {
                    return status(cmd, -1);
                }
            case 3003:
            case 3004:
                if (str == null || str.length() == 0) return status(cmd, -1);
                if (cmd == 3003) ssid = str;
                else password = str;
                return status(cmd, 0);
            case 3017:
                return reply(cmd, 0, "" + (card.equals("ok") ? TOTAL_BYTES - used() : 0), null);
            case 3028:
                return reply(cmd, 0, "" + (card.equals("none") ? 0 : TOTAL_BYTES), null);
            case 3024:
                return reply(cmd, 0, card.equals("none") ? "0" : "1", null);
            case 3019:
                return reply(cmd, 0, "" + battery, null);
            case 2023: // loop length in seconds, from the 2003 index (1, 3, 5 minutes)
                return reply(cmd, 0, "" + new int[]{60, 180, 300}[Math.min(settings.get(2003), 2)], null);
            case 2021:
                return reply(cmd, 0, "" + settings.get(2002), null);
            case 1006:
                return reply(cmd, 0, "" + settings.get(1002), null);
            case 3012:
                return reply(cmd, 0, null, version);
            case 3039:
                return reply(cmd, 0, null, "ZXKJ518");
            case 3041:
                return reply(cmd, 0, null, ONE_KEY);
            case 8002:
                return reply(cmd, 0, "1", null);
            case 3018:
            case 3036:
            case 2015:
                return status(cmd, 0);
            case 3010: // format
                if (card.equals("none")) return status(cmd, -26);
                recordStart = -1;
                delete(new File(dir, "MOVIE"), false);
                delete(new File(dir, "PHOTO"), false);
                card = "ok";
                return status(cmd, 0);
            case 3011:
                reset();
                return status(cmd, 0);
            case 3014:
                StringBuilder b = new StringBuilder(HEAD + "<Function>\n");
                for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
                    b.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
                }
                return b.append("</Function>").toString();
            case 3015:
                return list();
            case 4003: // delete A:\FOLDER\NAME
                File f = str == null ? null : new File(dir, cardPath(str));
                return status(cmd, !card.equals("none") && f != null && f.isFile() && f.delete() ? 0 : -1);
            case 3013: // firmware update: the uploaded <MODEL>_<number>.bin becomes the version
                if (upload == null || !upload.isFile()) return status(cmd, -1);
                version = upload.getName().substring(0, upload.getName().length() - 4);
                upload.delete();
                upload = null;
                return status(cmd, 0);
            default:
                return status(cmd, -256);
        }
    }

    // ---------------------------------------------------------------- state helpers

    private void reset() {
        for (int c : SETTINGS) {
            settings.put(c, 0);
        }
        settings.put(2003, 1);
        ssid = "CAM_STANDIN";
        password = "12345678";
    }

    private boolean cardIn() {
        synchronized (this) {
            return !card.equals("none");
        }
    }

    private int cardCode() {
        return card.equals("none") ? -26 : -11;
    }

    private long elapsed() {
        // seconds of the current recording, counting the second under way
        return recordStart < 0 ? 0 : (System.currentTimeMillis() - recordStart + 999) / 1000;
    }

    private String format(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + clockOffset));
    }

    private long used() {
        return files().stream().mapToLong(File::length).sum();
    }

    private List<File> files() {
        List<File> all = new ArrayList<File>();
        for (String folder : new String[]{"MOVIE", "PHOTO"}) {
            File[] fs = new File(dir, folder).listFiles();
            for (int i = 0; fs != null && i < fs.length; i++) {
                if (fs[i].isFile()) all.add(fs[i]);
            }
        }
        Collections.sort(all);
        return all;
    }

    /** Takes a photo: a new small JPEG in PHOTO/ named from the camera clock. */
    private File photo(String fragment) {
        String stamp = format("yyyy_MMdd_HHmmss");
        File f;
        int n = files().size() + 1;
        do {
            f = new File(dir, "PHOTO/" + stamp + String.format("_%03d", n++) + fragment + ".JPG");
        } while (f.exists());
        try {
            ImageIO.write(image(f.getName(), 160, 120), "jpg", f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f;
    }

    private String list() {
        StringBuilder b = new StringBuilder(HEAD + "<LIST>\n");
        if (!card.equals("none")) {
            for (File f : files()) {
                String folder = f.getParentFile().getName();
                b.append("<ALLFile><File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>A:\\")
                        .append(folder).append('\\').append(f.getName()).append("</FPATH>\n<SIZE>")
                        .append(f.length()).append("</SIZE>\n<TIMECODE>").append(f.lastModified() / 1000)
                        .append("</TIMECODE>\n<TIME>").append(time(f)).append("</TIME>\n<ATTR>32</ATTR></File>\n</ALLFile>\n");
            }
        }
        return b.append("</LIST>").toString();
    }

    /** yyyy/MM/dd HH:mm:ss from the name (yyyy_MMdd_HHmmss_...), else from the file's date. */
    private static String time(File f) {
        String n = f.getName();
        if (n.matches("\\d{4}_\\d{4}_\\d{6}.*")) {
            return n.substring(0, 4) + "/" + n.substring(5, 7) + "/" + n.substring(7, 9) + " " + n.substring(10, 12)
                    + ":" + n.substring(12, 14) + ":" + n.substring(14, 16);
        }
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(f.lastModified()));
    }

    /** A:\FOLDER\NAME -> FOLDER/NAME */
    private static String cardPath(String fpath) {
        return fpath.replace('\\', '/').replaceFirst("^[A-Za-z]:/", "");
    }

    /** A small JPEG: the photo scaled down, or for a video a picture of its own colour. */
    private static byte[] thumbnail(File f) throws IOException {
        BufferedImage src = null;
        try {
            src = ImageIO.read(f);
        } catch (IOException e) {
            // not a picture
        }
        BufferedImage t = image(f.getName(), 160, src == null ? 90 : 160 * src.getHeight() / src.getWidth());
        if (src != null) {
            Graphics2D g = t.createGraphics();
            g.drawImage(src, 0, 0, t.getWidth(), t.getHeight(), null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(t, "jpg", out);
        return out.toByteArray();
    }

    /** A solid picture whose colour follows the name. */
    private static BufferedImage image(String name, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    static String modelOf(String version) {
        int i = version.indexOf('_');
        return i < 0 ? version : version.substring(0, i);
    }

    static String status(int cmd, int status) {
        return reply(cmd, status, null, null);
    }

    static String reply(int cmd, int status, String value, String string) {
        StringBuilder b = new StringBuilder(HEAD + "<Function>\n<Cmd>")
                .append(cmd).append("</Cmd>\n<Status>").append(status).append("</Status>\n");
        if (value != null) {
            b.append("<Value>").append(value).append("</Value>\n");
        }
        if (string != null) {
            b.append("<String>").append(string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</String>\n");
        }
        return b.append("</Function>").toString();
    }

    // ---------------------------------------------------------------- plumbing

    private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "camera");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void copy(File from, File to) throws IOException {
        File[] fs = from.listFiles();
        if (fs == null) {
            throw new FileNotFoundException(from.getPath());
        }
        for (File f : fs) {
            File t = new File(to, f.getName());
            if (f.isDirectory()) {
                t.mkdirs();
                copy(f, t);
            } else {
                Files.copy(f.toPath(), t.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    private static void delete(File f, boolean self) {
        File[] fs = f.listFiles();
        for (int i = 0; fs != null && i < fs.length; i++) {
            delete(fs[i], true);
        }
        if (self) f.delete();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: camera.CameraStandIn <files-dir> [httpPort] [notifyPort]");
            System.exit(2);
        }
        CameraStandIn cam = new CameraStandIn(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 18080,
                args.length > 2 ? Integer.parseInt(args[2]) : 3333, "1.1");
        cam.start();
        System.out.println("camera on http://127.0.0.1:" + cam.httpPort + "/ notifications on 127.0.0.1:"
                + cam.notifyPort + ", card " + cam.getFolder());
        System.out.println(cam.console("help"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().length() > 0) System.out.println(cam.console(line));
            if (line.trim().equals("quit")) return;
        }
        // no console (input closed): keep serving until the process is ended
        try {
            Thread.sleep(Long.MAX_VALUE);
        } catch (InterruptedException e) {
            // ended
        }
    }
}
