/*
 * Runs the app under Robolectric as a scripted session. main runs the single JUnit test, which
 * builds a phone on a Wi-Fi network, launches the splash screen and then reads steps a line at a
 * time. Each step is carried out, the looper is given a user's pace, and the screen is printed. A
 * failing step prints an error line rather than stopping the script. show renders the Activity and
 * any dialog to a numbered PNG and prints their views. The session ends when the input ends or no
 * Activity is left.
 */
package com.solbetro.roprocam.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.solbetro.roprocam.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.internal.TextListener;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The start command: launches the app in Robolectric from its launcher, as the phone does, and carries out
 * a user's steps read one a line from standard input or from the file named by -Dsteps (see README).
 * It is the host's part, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppHost {

    /**
     * JUnit is started by hand so the Robolectric runner sets up the Android environment; the exit
     * code is 0 only when the run succeeded.
     */
    public static void main(String[] args) {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        System.exit(junit.run(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    private Phone phone;
    /**
     * Counts the screenshots drawn, naming them 01.png, 02.png and so on; a show whose window has
     * no size yet does not advance it.
     */
    private int screen;

    @Test
    public void run() throws Exception {
        // The phone reports that SSID as its Wi-Fi connection and has location and storage
        // permissions granted before any Activity starts.
        phone = new Phone("CAM_STANDIN");
        phone.launch(SplashScreen.class);
        show();
        // The screen is shown at launch and again after four seconds, so both the splash screen
        // and whatever follows it are recorded.
        phone.settle(4000);
        show();
        String file = System.getProperty("steps", "");
        BufferedReader in = new BufferedReader(file.isEmpty() ? new InputStreamReader(System.in) : new FileReader(file));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without printing.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // A runtime exception, such as a bad number, a missing argument or a cast that fails,
            // is printed with the line, and the script goes on.
            try {
                // At most four words: the step, its first argument, and for item steps a row index
                // and a view id name. Steps that need the rest of the line also get it whole.
                String error = step(line.split("\\s+", 4), line);
                if (error != null) System.out.println("! " + error);
            } catch (RuntimeException e) {
                System.out.println("! " + line + ": " + e);
            }
            phone.settle(300); // a user's pace: a page scroll or an animation started by the step ends
            // Leaving the loop on an empty stack matters, because show needs an Activity on top.
            if (phone.top() == null) { System.out.println("(the app has closed)"); break; }
            show();
        }
        phone.shutdown();
    }

    /**
     * Carries out one step against the current top Activity and dialog. Returns an error message,
     * or null when the step was done.
     */
    private String step(String[] w, String line) {
        Activity a = phone.top();
        Dialog d = phone.dialog();
        switch (w[0]) {
            case "tap": case "longtap": {
                // The first word is tried as an id name. If nothing matches, the whole rest of the
                // line is matched as visible text, so labels with spaces work.
                String rest = line.split("\\s+", 2)[1];
                View v = phone.find(w[1]);
                if (v == null) v = phone.findText(rest);
                if (v == null) return "no view " + rest;
                if (w[0].equals("tap")) v.performClick(); else v.performLongClick();
                return null;
            }
            case "item": {
                View list = phone.find(w[1]);
                int i = Integer.parseInt(w[2]);
                View row;
                // A RecyclerView row is found only if its holder is bound, that is, on screen. A
                // list row is found by its offset from the first visible position: position 7 with
                // 5 first visible is child 2, and an offset out of range gives no row.
                if (list instanceof RecyclerView) {
                    RecyclerView.ViewHolder h = ((RecyclerView) list).findViewHolderForAdapterPosition(i);
                    row = h == null ? null : h.itemView;
                } else if (list instanceof AbsListView) {
                    AbsListView lv = (AbsListView) list;
                    row = lv.getChildAt(i - lv.getFirstVisiblePosition());
                    // Without a view id, a list row is clicked through performItemClick so the
                    // list's item listener runs.
                    if (w.length < 4) return lv.performItemClick(row, i, lv.getItemIdAtPosition(i)) ? null : "row not clickable";
                } else return "no list " + w[1];
                if (row == null) return "no row " + i + " in " + w[1];
                // With a fourth word, the click goes to the view with that id name inside the row
                // instead.
                View target = w.length < 4 ? row : row.findViewById(a.getResources().getIdentifier(w[3], "id", a.getPackageName()));
                if (target == null) return "no view " + w[3] + " in that row";
                target.performClick();
                return null;
            }
            case "text": {
                View v = phone.find(w[1]);
                if (!(v instanceof EditText)) return "no text field " + w[1];
                ((EditText) v).setText(line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
                return null;
            }
            case "menu": {
                // A fresh menu is built through the Activity's create and prepare callbacks each
                // time. Items hidden in the current state therefore count as absent.
                Menu menu = new RoboMenu(a);
                if (!a.onCreateOptionsMenu(menu) || !a.onPrepareOptionsMenu(menu)) return "no menu";
                MenuItem item = menu.findItem(a.getResources().getIdentifier(w[1], "id", a.getPackageName()));
                if (item == null || !item.isVisible()) return "no menu item " + w[1];
                // Going through onMenuItemSelected reaches onOptionsItemSelected, as a tap on the
                // options menu would.
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return null;
            }
            case "start":
                try {
                    // Opens any Activity the manifest declares by its simple name, whether or not
                    // a page links to it.
                    return phone.start(w[1]) == null ? "no Activity " + w[1] + " in the manifest" : null;
                } catch (PackageManager.NameNotFoundException e) {
                    return e.toString();
                }
            case "dialog": {
                if (d == null) return "no dialog";
                // dialog item n clicks list item n. Otherwise the word names a button, and any
                // word other than positive or negative means neutral.
                if (w[1].equals("item")) { shadowOf((AlertDialog) d).clickOnItem(Integer.parseInt(w[2])); return null; }
                int which = w[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : w[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                if (!(d instanceof AlertDialog) || ((AlertDialog) d).getButton(which) == null) return "no such button";
                ((AlertDialog) d).getButton(which).performClick();
                return null;
            }
            case "back": {
                // Back goes to the dialog if one shows, else to the Activity, as a down and up
                // pair, since the back key acts on its up event.
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                if (d != null) { d.dispatchKeyEvent(down); d.dispatchKeyEvent(up); }
                else { a.dispatchKeyEvent(down); a.dispatchKeyEvent(up); }
                return null;
            }
            case "wait":
                // wait settles for that many milliseconds. show needs no action, since every step
                // is followed by a show.
                phone.settle(Long.parseLong(w[1]));
                return null;
            case "show":
                return null;
            default:
                return "unknown step " + w[0];
        }
    }

    /**
     * Draws the Activity's window, with any dialog centred over it, into a PNG under
     * target/screens once the window has a size. It then prints the Activity's name and views,
     * then the dialog's title, message, list items and views, and last the latest toast.
     */
    private void show() throws Exception {
        Activity a = phone.top();
        Dialog d = phone.dialog();
        View root = a.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            root.draw(canvas); // drawn first, so that a page scroll whose time has run ends (computeScroll) and the tabs follow
            root.draw(canvas);
            View top = d == null || d.getWindow() == null ? null : d.getWindow().getDecorView();
            if (top != null && top.getWidth() > 0) {
                // The dialog is centred on the Activity's window: a 300 by 200 dialog on the 360
                // by 640 screen is offset by 30 and 220.
                canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            File f = new File(String.format("target/screens/%02d.png", ++screen));
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        }
        System.out.println("== " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView(), a);
        if (d != null) {
            System.out.println("-- dialog " + d.getClass().getSimpleName());
            if (d instanceof AlertDialog) {
                ShadowAlertDialog s = shadowOf((AlertDialog) d);
                if (s.getTitle() != null) System.out.println("   title: " + s.getTitle());
                if (s.getMessage() != null) System.out.println("   message: " + s.getMessage());
                CharSequence[] items = null;
                // Any runtime exception from getItems is taken to mean the dialog has no items.
                try { items = s.getItems(); } catch (RuntimeException e) { }
                if (items != null) for (int i = 0; i < items.length; i++) System.out.println("   item " + i + ": " + items[i]);
            }
            if (d.getWindow() != null) print(d.getWindow().getDecorView(), a);
        }
        // The latest toast is kept until another replaces it, so the same toast can print after
        // several steps.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View root, Activity a) {
        // One line per visible view that has an id name or non-empty text: the id or -, the class,
        // the quoted text, and [x] or [ ] for checkable views.
        for (View v : Phone.visible(root)) {
            if (!v.getGlobalVisibleRect(new Rect())) continue; // off screen: the other page of a ViewPager
            // Ids with no resource entry give no name, so such a view is printed only if it shows
            // text.
            String id = v.getId() > 0 ? name(a, v.getId()) : null;
            String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
            if (id == null && (text == null || text.isEmpty())) continue;
            System.out.println("   " + (id == null ? "-" : id) + " " + v.getClass().getSimpleName()
                    + (text == null || text.isEmpty() ? "" : " \"" + text + "\"")
                    + (v instanceof Checkable ? (((Checkable) v).isChecked() ? " [x]" : " [ ]") : ""));
        }
    }

    private static String name(Activity a, int id) {
        // getResourceEntryName throws for an id with no resource entry; that case returns null.
        try { return a.getResources().getResourceEntryName(id); } catch (RuntimeException e) { return null; }
    }
}
