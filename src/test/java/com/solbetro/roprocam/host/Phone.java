package com.solbetro.roprocam.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The host's part of the phone for the app under Robolectric: the Wi-Fi it is on, the back stack of
 * Activities started from their Intents, results handed back, services the app starts, and the main
 * looper idled while the app's threads talk to the camera. Used by the start command and the tests.
 */
public class Phone {

    static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Entry(ActivityController<? extends Activity> c, Intent i, int r) { controller = c; intent = i; requestCode = r; }
    }

    public final List<Entry> stack = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();

    public Phone(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the launcher Activity as the phone's home screen does. */
    public Activity launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, launcher);
        start(intent, -1);
        return top();
    }

    /** Starts one of the Activities the app declares, by explicit Intent, as the phone's activity manager does. */
    public Activity start(String simpleName) throws PackageManager.NameNotFoundException {
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + simpleName)) {
                start(new Intent().setClassName(app, info.name), -1);
                return top();
            }
        }
        return null;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(new Entry(c, intent, requestCode));
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean ours(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.solbetro.roprocam");
    }

    /** Idles the main looper for about ms milliseconds of real time, doing the host's part meanwhile. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
            long before = System.currentTimeMillis();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            // the main looper's clock keeps up with real time, so delayed messages and animations run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - before));
        } while (System.currentTimeMillis() < end);
        step();
    }

    /** One round: runs what is due on the main looper, follows started Activities and services, drops finished ones. */
    public void step() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(app).getNextStartedActivity();
                if (ours(next.intent)) {
                    start(next.intent, next.requestCode);
                } else {
                    outside.add(next.intent);
                    System.out.println("[outside] " + next.intent);
                }
                changed = true;
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            while ((service = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> c = services.remove(service.getComponent().getClassName());
                if (c != null) c.destroy();
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).controller.get();
                if (a.isFinishing() || a.isDestroyed()) {
                    finish(i);
                    changed = true;
                }
            }
            if (!changed) return;
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
            c.startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(int i) {
        Entry e = stack.remove(i);
        Activity a = e.controller.get();
        if (!a.isDestroyed()) e.controller.pause().stop().destroy();
        if (i == stack.size() && !stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            if (e.requestCode >= 0) {
                shadowOf(below.controller.get()).receiveResult(e.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            below.controller.restart().resume();
        }
    }

    /** Stops the app's services and destroys its Activities, as when the process ends. */
    public void shutdown() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).controller.get();
            if (!a.isDestroyed()) stack.get(i).controller.pause().stop().destroy();
        }
        stack.clear();
        for (ServiceController<? extends Service> c : services.values()) c.destroy();
        services.clear();
    }

    /** The dialog showing over the foreground Activity, if any. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (shown.get(i).isShowing() && c == top()) return shown.get(i);
        }
        return null;
    }

    /**
     * The view with that id name on the dialog showing, else on the foreground Activity; where several hold it
     * (the pages of a ViewPager), the one on screen.
     */
    public View find(String idName) {
        Activity a = top();
        int own = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        int id = own != 0 ? own : a.getResources().getIdentifier(idName, "id", "android");
        if (id == 0) return null;
        View v = onScreen(x -> x.getId() == id);
        if (v != null) return v;
        Dialog d = dialog();
        v = d != null && d.getWindow() != null ? d.getWindow().getDecorView().findViewById(id) : null;
        return v != null ? v : a.getWindow().getDecorView().findViewById(id);
    }

    /** The view on screen that shows that text, on the dialog showing, else on the foreground Activity. */
    public View findText(String text) {
        return onScreen(x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
    }

    /** Of the matching views, the one with most of itself on screen (a ViewPager may still be scrolling). */
    private View onScreen(Predicate<View> match) {
        Dialog d = dialog();
        for (View root : new View[] {d != null && d.getWindow() != null ? d.getWindow().getDecorView() : null, top().getWindow().getDecorView()}) {
            if (root == null) continue;
            View best = null;
            long most = 0;
            Rect r = new Rect();
            for (View v : visible(root)) {
                if (match.test(v) && v.getGlobalVisibleRect(r) && (long) r.width() * r.height() > most) {
                    most = (long) r.width() * r.height();
                    best = v;
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    public boolean tap(String idName) {
        View v = find(idName);
        if (v == null) return false;
        v.performClick();
        step();
        return true;
    }

    /** Every visible view under root, depth first. */
    public static List<View> visible(View root) {
        List<View> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(visible(g.getChildAt(i)));
        }
        return out;
    }
}
