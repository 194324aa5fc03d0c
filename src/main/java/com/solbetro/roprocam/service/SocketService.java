/*
 * onStartCommand starts one worker thread, and that thread owns the socket. Its loop reads the
 * notification port with a one-second timeout and buffers the bytes until a closing Function tag
 * arrives, then broadcasts each complete document. About every five seconds it also polls the
 * heartbeat over HTTP. The static flags and socketThread are shared with other threads; onDestroy
 * clears socketThread, so the running loop sees it is no longer current and exits.
 */
package com.solbetro.roprocam.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solbetro.roprocam.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Keeps the connection to the camera's notification port and broadcasts each notification
 * (action "RcvStr", content the XML) to this app; polls the camera's heartbeat and broadcasts
 * action "HeartBeat" when the camera stops answering. Quiet while isHidden; stop ends it.
 */
public class SocketService extends Service {

    public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
    /**
     * Taken from the system property camera.notify.port, or 3333 when that property is unset or
     * not an integer.
     */
    private static final int PORT = Integer.getInteger("camera.notify.port", 3333);
    /**
     * Milliseconds between heartbeat polls; the real spacing can grow by up to one read timeout or
     * sleep, about a second.
     */
    private static final int HEART_INTERVAL = 5000;
    private static final String END_TAG = "</Function>";

    public static volatile boolean isHidden = false;
    public static volatile boolean stop = false;

    private volatile Thread socketThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stop = false;
        // A live thread is reused, so repeated start commands never open a second connection; stop
        // is reset first so that thread keeps looping.
        if (socketThread == null || !socketThread.isAlive()) {
            socketThread = new Thread(new SocketThread());
            socketThread.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stop = true;
        // The loop checks this field each pass and ends once it no longer points at its own
        // thread.
        socketThread = null;
        super.onDestroy();
    }

    private void broadcast(String action, String content) {
        Intent intent = new Intent(SOCKER_RCV);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("action", action);
        if (content != null) {
            intent.putExtra("content", content);
        }
        sendBroadcast(intent);
    }

    class SocketThread implements Runnable {

        private Socket socket;
        private InputStream input;
        /** bytes received and not yet split, one char per byte */
        private StringBuilder received = new StringBuilder();
        private boolean answering = false;
        private long lastHeart = 0;

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            while (!stop && socketThread == Thread.currentThread()) {
                if (isHidden) {
                    // While hidden, the connection is dropped and the heartbeat skipped; work
                    // resumes within about a second after isHidden clears.
                    close();
                    sleep(1000);
                    continue;
                }
                if (socket == null) {
                    connect();
                }
                if (socket != null) {
                    try {
                        // Blocks for at most one second (setSoTimeout), so the flags and the
                        // heartbeat are checked even when the camera is silent.
                        int len = input.read(buffer);
                        if (len == -1) {
                            close();
                        } else {
                            // ISO-8859-1 maps each byte to one char, so a UTF-8 sequence split
                            // across two reads stays intact until split() decodes whole documents.
                            received.append(new String(buffer, 0, len, "ISO-8859-1"));
                            split();
                        }
                    } catch (SocketTimeoutException e) {
                        // nothing arrived this second
                    } catch (IOException e) {
                        close();
                    }
                } else {
                    sleep(1000);
                }
                long now = System.currentTimeMillis();
                if (!stop && !isHidden && now - lastHeart >= HEART_INTERVAL) {
                    lastHeart = now;
                    heartBeat();
                }
            }
            close();
        }

        private void connect() {
            try {
                String host = new URL(HttpUtils.HTTP_URL).getHost();
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, PORT), 3000);
                socket.setSoTimeout(1000);
                input = socket.getInputStream();
                // Drops bytes left from an earlier connection, so a partial document is never
                // joined to new data.
                received.setLength(0);
                Log.i("SocketService", "connected to " + host + ":" + PORT);
            } catch (IOException e) {
                close();
            }
        }

        private void close() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
                socket = null;
                input = null;
            }
        }

        /**
         * Sends every complete document received so far; several may come in one read.
         */
        private void split() throws IOException {
            int end;
            while ((end = received.indexOf(END_TAG)) >= 0) {
                // Example: with received "<a/></Function><b", end is 4, so doc is the first 15
                // chars "<a/></Function>" and "<b" waits for the next read.
                String doc = received.substring(0, end + END_TAG.length());
                received.delete(0, end + END_TAG.length());
                // Turns the chars back into the original bytes and decodes them as UTF-8; trim
                // drops whitespace between documents.
                String xml = new String(doc.getBytes("ISO-8859-1"), "UTF-8").trim();
                Log.i("SocketService", "received:" + xml);
                broadcast("RcvStr", xml);
            }
        }

        /**
         * An empty reply means the camera no longer answers; that is told once per loss.
         */
        private void heartBeat() {
            String result = HttpUtils.submitGetData(HttpUtils.HeartStack);
            // Only an exactly empty reply counts as no answer; any other reply marks the camera as
            // answering.
            if ("".equals(result)) {
                // answering starts false, so a camera never heard from causes no broadcast, and
                // after a loss one successful reply is needed before another.
                if (answering && !stop && !isHidden) {
                    Log.i("SocketService", "camera lost");
                    broadcast("HeartBeat", null);
                }
                answering = false;
            } else {
                answering = true;
            }
        }

        private void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
            }
        }
    }
}
