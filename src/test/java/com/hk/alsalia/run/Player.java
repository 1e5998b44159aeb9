/*
 * Drives the app inside Robolectric as a handheld user would, one text step at a time. boot or
 * login starts the launcher activity, step parses a command and acts on the current screen, and
 * settle then idles the main looper, follows activities started and finished and waits for
 * background tasks before print writes the screen as text. The activity stack with its parallel
 * requestCodes list, the last toast and the static task counter are shared by these methods;
 * pointAtServer has to run before boot so the app finds the WmsServer, and close ends the
 * activities when a test is done.
 */
package com.hk.alsalia.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.hk.alsalia.comm.UtilPre;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import wms.WmsServer;

/**
 * Plays the app as Android and a user would (README: the start and its steps): boots from the manifest, follows the
 * activities started and finished, lets background work end after each step and prints the screen.
 */
public class Player {
    /**
     * Only its port is used here, for the saved server address and for {port} in step files.
     */
    public final WmsServer server;
    public final PrintStream out;
    /**
     * Controllers of the live activities, oldest first and the top last; each index matches the
     * same index in requestCodes.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The request code each activity was started with, -1 when not started for a result; a
     * finishing activity's result is passed back only when its code is 0 or more.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Kept across steps: it is replaced only when a toast exists, so toast() after a step that
     * shows none still returns the earlier text.
     */
    private String lastToast;
    /** Intents the app started for other apps (installer, browser, ...), oldest first. */
    public final List<Intent> otherApps = new ArrayList<>();

    public Player(WmsServer server, PrintStream out) {
        this.server = server;
        this.out = out;
        // the app's tasks run on the default (serial) executor: count them from the moment they are handed to it, as a
        // task handed on to a pool thread that has not yet started shows neither in the pool's queue nor as active
        AsyncTask.setDefaultExecutor(r -> {
            // Counted before the hand-over, so settle sees the task as busy even while it waits in
            // the serial queue.
            TASKS.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    r.run();
                } finally {
                    // In finally so a task that throws still counts down; otherwise settle would
                    // see work pending until its time limit.
                    TASKS.decrementAndGet();
                }
            });
        });
    }

    /**
     * Static because AsyncTask's default executor is set for the whole process, not for one
     * Player.
     */
    private static final java.util.concurrent.atomic.AtomicInteger TASKS = new java.util.concurrent.atomic.AtomicInteger();

    /** Points the app's server setting at the stand-in, as LoginSetActivity saves it. */
    public void pointAtServer() {
        Application app = RuntimeEnvironment.getApplication();
        // Saved before boot, so the login screen already reads this address and key.
        UtilPre.save(app, UtilPre.Str.ServiceURL, "http://127.0.0.1:" + server.port());
        UtilPre.save(app, UtilPre.Str.APIKey, "DEMO-KEY");
    }

    /** Grants the manifest's permissions as an install would, then starts the launcher activity. */
    public Activity boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Every permission the manifest requests is granted, so the app's permission checks pass.
        shadowOf(app).grantPermissions(perms);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a handheld has its storage
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001"); // and an IMEI
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // -1 marks the launcher as not started for a result.
        launch(launch, -1);
        // Lets the first screen's start-up work and any activity it opens finish before top() is
        // read.
        settle();
        return top();
    }

    /** Boots and logs in as a user does: code, password, the company, then the stock where none is chosen yet. */
    public Activity login(String user, String password) throws Exception {
        pointAtServer();
        boot();
        step("type login_UserCode " + user);
        step("type login_UserPassword " + password);
        step("click login_sign_in");
        step("click login_sign_in");
        // When login lands on MainSetActivity, the first stock entry is picked and back leaves
        // that screen.
        if (top() instanceof com.hk.alsalia.MainSetActivity) {
            step("click set_stock_select");
            step("pick 0");
            step("back");
        }
        return top();
    }

    /** Closes the app's activities, newest first (their timers and tasks end with them). */
    public void close() throws Exception {
        // Newest first; activities already destroyed are skipped so their lifecycle is not driven
        // a second time.
        for (int k = stack.size() - 1; k >= 0; k--) {
            Activity a = stack.get(k).get();
            if (!a.isDestroyed()) {
                stack.get(k).pause().stop().destroy();
            }
        }
        stack.clear();
        // Lets work started during the teardown end.
        settle();
    }

    public Activity top() {
        // Null on an empty stack, and steps that act on the top screen then fail.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent, int requestCode) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Runs only with FLAG_ACTIVITY_REORDER_TO_FRONT and looks below the top for a live
        // instance of the class; e.g. with Main, A, B where B starts A with the flag, A moves to
        // the top with its request code, giving Main, B, A, and gets the new intent, restart and
        // resume instead of a second instance.
        for (int k = stack.size() - 2; k >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0; k--) {
            if (stack.get(k).get().getClass() == cls && !stack.get(k).get().isFinishing()) { // brought forward, not made anew
                stack.get(stack.size() - 1).pause().stop();
                ActivityController<? extends Activity> c = stack.remove(k);
                stack.add(c);
                requestCodes.add(requestCodes.remove(k));
                c.newIntent(intent).restart().resume();
                return;
            }
        }
        // Otherwise the current top is paused and stopped, and a new controller is set up, which
        // runs create, start and resume.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        requestCodes.add(requestCode);
        c.setup();
    }

    /** Starts what the app started and closes what it finished, until nothing changes. */
    private boolean followActivities() throws Exception {
        boolean changed = false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            ShadowActivity.IntentForResult ifr;
            // Only the top activity's recorded starts are read.
            while ((ifr = shadowOf(top).getNextStartedActivityForResult()) != null) {
                started.add(ifr);
            }
        }
        // The application's record is emptied on each pass and nothing in it is launched; only the
        // top activity's list above is.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained: the same starts as above
        }
        // After the reversal the entry drained first is launched last, so it ends on top of the
        // stack.
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult ifr : started) {
            Intent i = ifr.intent;
            // Starts within the app become activities; any other intent is only printed and kept
            // in otherApps.
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                launch(i, ifr.requestCode);
            } else {
                out.println("  (intent started: " + i.getAction() + " " + i.getData() + " " + i.getType() + ")");
                otherApps.add(i);
            }
            changed = true;
        }
        // Walks from the top down so removing index k leaves the lower indexes valid; requestCodes
        // loses the same index to stay aligned.
        for (int k = stack.size() - 1; k >= 0; k--) {
            Activity a = stack.get(k).get();
            if (a.isFinishing() || a.isDestroyed()) {
                ActivityController<? extends Activity> c = stack.remove(k);
                int requestCode = requestCodes.remove(k);
                // True only when the removed activity was the top: the one below then gets
                // onActivityResult if the code is 0 or more, and is resumed, e.g. with Main(-1),
                // List(5) and List finishing, Main gets onActivityResult(5, List's result code,
                // List's result intent). A finished activity lower down is only destroyed.
                if (k == stack.size()) {
                    c.pause().stop();
                    if (!stack.isEmpty()) {
                        if (requestCode >= 0) {
                            shadowOf(stack.get(k - 1).get()).callOnActivityResult(requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                        }
                        stack.get(k - 1).restart().resume();
                    }
                }
                // Skips destroy for an activity the app has already destroyed.
                if (!a.isDestroyed()) {
                    c.destroy();
                }
                changed = true;
            }
        }
        return changed;
    }

    private static boolean backgroundBusy() {
        // Work sent straight to the thread pool bypasses the counter, so the pool's active count
        // and queue are checked as well.
        ThreadPoolExecutor ex = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return TASKS.get() > 0 || ex.getActiveCount() > 0 || !ex.getQueue().isEmpty();
    }

    /** Lets the app's main-thread and background work end (tasks talk to the stand-in over HTTP). */
    public void settle() throws Exception {
        // Ends after five passes in a row find nothing to do, or after 60 seconds, and the timeout
        // raises no error; any busy pass resets the count, so five quiet 5 ms pauses always come
        // last.
        long end = System.currentTimeMillis() + 60000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Starting or finishing an activity counts as busy like a running task, so each new
            // screen gets its own settling passes.
            boolean busy = followActivities() | backgroundBusy();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 20 : 5);
        }
        // A plain toast gives its text; one with only a custom view gives null, which the branch
        // below fills in.
        String t = ShadowToast.getTextOfLatestToast();
        if (ShadowToast.getLatestToast() != null) {
            if (t == null && ShadowToast.getLatestToast().getView() != null) { // the app's HKToast: a custom view
                StringBuilder sb = new StringBuilder();
                for (View v : all(ShadowToast.getLatestToast().getView())) {
                    if (v instanceof TextView) {
                        // The custom view's TextView texts, in layout order, joined by single
                        // spaces.
                        sb.append(sb.length() > 0 ? " " : "").append(((TextView) v).getText());
                    }
                }
                t = sb.toString();
            }
            lastToast = t;
        }
    }

    /** The text of the last toast shown (also of the app's custom-view toasts), or null. */
    public String toast() {
        return lastToast;
    }

    public List<Dialog> dialogs() {
        List<Dialog> open = new ArrayList<>();
        // The code treats the last entry as the newest dialog; dismissed dialogs are left out.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                open.add(d);
            }
        }
        return open;
    }

    public PopupMenu popupMenu() {
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        // Null once the latest popup has closed, so a closed popup is never picked from.
        return p != null && shadowOf(p).isShowing() ? p : null;
    }

    /** The views a step may act on: the open dialogs, newest first, then the top activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> ds = dialogs();
        // Reversed so index 0 holds the newest dialog, which pick and shot treat as the front
        // window.
        for (int i = ds.size() - 1; i >= 0; i--) {
            roots.add(ds.get(i).getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(String idName) {
        // Ids are looked up by name in the app's package first, then among the framework's ids.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.hk.alsalia");
        if (id == 0) {
            id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
        }
        // Roots are searched front to back, so a view in a dialog wins over one with the same id
        // in the activity behind it.
        for (View r : roots()) {
            View v = r.findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on the screen");
    }

    /** Plays one step of a step file (README). */
    public void step(String line) throws Exception {
        line = line.trim();
        // Blank and # lines return before anything is printed or settled.
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        out.println("> " + line);
        // At most three parts: the verb, a first argument and the rest untouched, e.g. "type
        // m3_scan_out_tran_receipt Mr. Wong" gives the id and "Mr. Wong"; rest is everything after
        // the verb, so "scan OB0073" gives "OB0073".
        String[] p = line.split("\\s+", 3);
        String arg = p.length > 1 ? p[1] : "";
        String rest = line.length() > p[0].length() ? line.substring(p[0].length()).trim() : "";
        switch (p[0]) {
            case "type":
                ((TextView) view(arg)).setText(p.length > 2 ? p[2] : "");
                break;
            case "scan": {
                // The scan goes to the focused view of the newest dialog, or of the top activity
                // when no dialog is open.
                View f = dialogs().isEmpty() ? top().getWindow().getCurrentFocus() : dialogs().get(dialogs().size() - 1).getCurrentFocus();
                if (!(f instanceof EditText)) {
                    throw new IllegalStateException("no focused scan field");
                }
                EditText e = (EditText) f;
                // A selection of -1 counts as 0; when start equals end the text is inserted at the
                // cursor, otherwise it replaces the selected text.
                int a = Math.max(0, Math.min(e.getSelectionStart(), e.getSelectionEnd()));
                int b = Math.max(0, Math.max(e.getSelectionStart(), e.getSelectionEnd()));
                // The newline follows the code as part of the same single edit.
                e.getText().replace(a, b, rest + "\n");
                break;
            }
            case "click":
                view(arg).performClick();
                break;
            case "longclick":
                view(arg).performLongClick();
                break;
            case "focus": // a tap on a field: it takes the focus (the next scan lands there)
                view(arg).requestFocus();
                break;
            case "row":
            case "longrow": {
                AdapterView<?> list = view(arg);
                int n = Integer.parseInt(p[2]);
                // The row view comes fresh from the adapter rather than from the list on screen,
                // and the click or long-click handler gets it with the adapter's item id.
                View row = list.getAdapter().getView(n, null, list);
                if (p[0].equals("row")) {
                    list.performItemClick(row, n, list.getAdapter().getItemId(n));
                } else {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, n, list.getAdapter().getItemId(n));
                }
                break;
            }
            case "menu": {
                int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(arg, "id", "com.hk.alsalia");
                PopupMenu pm = popupMenu();
                // An open popup menu takes the item and is then dismissed; otherwise the id goes
                // to the top activity's options menu.
                if (pm != null) {
                    MenuItem item = pm.getMenu().findItem(id);
                    shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(item);
                    pm.dismiss();
                } else if (id == 0) {
                    throw new IllegalArgumentException("no menu item " + arg);
                } else {
                    shadowOf(top()).clickMenuItem(id); // what onOptionsItemSelected returns is the screen's affair
                }
                break;
            }
            case "dialog":
                clickButton(rest);
                break;
            case "pick":
                pick(Integer.parseInt(arg));
                break;
            case "back": {
                // as the Back key: the screen's own key handling first, then onBackPressed
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                if (!dialogs().isEmpty()) {
                    Dialog d = dialogs().get(dialogs().size() - 1);
                    d.dispatchKeyEvent(down);
                    d.dispatchKeyEvent(up);
                } else {
                    top().dispatchKeyEvent(down);
                    top().dispatchKeyEvent(up);
                }
                break;
            }
            case "key": {
                // A numeric key code, always sent to the top activity even when a dialog is open.
                int code = Integer.parseInt(arg);
                Activity a = top();
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            case "crash": {
                // the app crashes: its crash handler writes the crash file, closes the app and sets an alarm that starts it again
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException(rest));
                settle();
                AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
                // Only the next scheduled alarm is used; its saved intent is launched as a new
                // activity with no request code.
                ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
                if (alarm != null) {
                    launch(shadowOf(alarm.operation).getSavedIntent(), -1);
                }
                break;
            }
            case "wait": // time passes (screens that read the clock, e.g. a minimum time between scans)
                // A real pause, so the clock the app reads moves on by at least that many
                // milliseconds.
                Thread.sleep(Long.parseLong(arg));
                break;
            case "pair": { // a Bluetooth device paired with the handheld (as in its settings), Bluetooth on
                BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice d = ad.getRemoteDevice(arg); // the one the app gets for this address, with its name
                shadowOf(d).setName(p.length > 2 ? p[2] : "");
                Set<BluetoothDevice> bonded = new HashSet<>();
                if (ad.getBondedDevices() != null) {
                    bonded.addAll(ad.getBondedDevices());
                }
                bonded.add(d);
                // The set holds the devices bonded before plus this one; pairing the same address
                // again adds no second entry, as BluetoothDevice equality goes by address.
                shadowOf(ad).setBondedDevices(bonded);
                shadowOf(ad).setEnabled(true);
                break;
            }
            case "device": // the paired device sends these bytes (hex) over its RFCOMM link
                device(arg, p.length > 2 ? p[2] : "");
                break;
            case "show":
                // Does nothing itself; the settle and print after the switch still run, so the
                // step just shows the screen.
                break;
            case "shot":
                shot(arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        settle();
        // A shot prints the file it wrote instead of the screen.
        if (!p[0].equals("shot")) {
            print();
        }
    }

    /**
     * Prints what the app has sent the device so far, then the device sends the bytes over the app's RFCOMM socket
     * (Robolectric's one socket stands for the link) and the app reads them.
     */
    private void device(String mac, String hex) throws Exception {
        BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        hex = hex.replaceAll("\\s", "");
        // Two hex digits make a byte, e.g. "0D 0A" gives 13 and 10; with an odd count the last
        // digit is dropped, so "ABC" gives one byte 0xAB.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        java.io.PipedInputStream sink = shadowOf(s).getOutputStreamSink();
        // Reads only what is already waiting, so it never blocks when the app has written nothing.
        byte[] got = new byte[sink.available()];
        sink.read(got);
        if (got.length > 0) {
            out.println("  (the device had got: " + new String(got).replace("\r", "\\r").replace("\n", "\\n") + ")");
        }
        shadowOf(s).getInputStreamFeeder().write(b);
        // Waits up to 5 seconds for the app to read the fed bytes; unread bytes end the wait only
        // by timeout, without an error.
        for (long end = System.currentTimeMillis() + 5000; s.getInputStream().available() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        Thread.sleep(50); // the app's reader handles the last packet
    }

    private void clickButton(String text) {
        for (View r : roots()) {
            for (View v : all(r)) {
                // Buttons are TextViews, so any shown, clickable view whose trimmed text equals
                // the step's text ignoring case matches.
                if (v instanceof TextView && v.isShown() && v.isClickable()
                        && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) {
                    v.performClick();
                    return;
                }
            }
            // With a dialog open only the newest dialog is searched, never the activity behind it.
            if (!dialogs().isEmpty()) {
                break;
            }
        }
        throw new IllegalArgumentException("no button " + text);
    }

    private void pick(int n) {
        PopupMenu pm = popupMenu();
        // An open popup menu is picked from by position n and then dismissed.
        if (pm != null) {
            shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().getItem(n));
            pm.dismiss();
            return;
        }
        // Otherwise the first shown list in the front window gets an item click on position n,
        // with a freshly built row view.
        for (View v : all(roots().get(0))) {
            if (v instanceof AdapterView && v.isShown()) {
                AdapterView<?> list = (AdapterView<?>) v;
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
                return;
            }
        }
        throw new IllegalArgumentException("no list to pick from");
    }

    private static List<View> all(View v) {
        List<View> views = new ArrayList<>();
        views.add(v);
        // AdapterViews are not descended into: their rows are read through the adapter, as rows
        // does.
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                views.addAll(all(g.getChildAt(i)));
            }
        }
        return views;
    }

    private static String name(View v) {
        // Null for views without an id and for ids with no resource entry, such as ids made at run
        // time.
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(View v) {
        // Newlines are escaped so each view stays on one printed line; check boxes and switches
        // get [x] or [ ] in front.
        String s = ((TextView) v).getText().toString().replace("\n", "\\n");
        if (v instanceof CompoundButton) {
            s = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + s;
        }
        return s;
    }

    /** One line a row: the texts of the row's views. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        Adapter a = list.getAdapter();
        // A null adapter gives an empty list; each row is built fresh with getView, so it shows
        // the adapter's data whether or not it is scrolled into view.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            for (View c : all(a.getView(i, null, list))) {
                // Only each TextView's own visibility is checked, not its parents' within the row.
                if (c instanceof TextView && c.getVisibility() == View.VISIBLE) {
                    // Texts are joined with " | ", e.g. "OB0073 | 2 | Yes".
                    sb.append(sb.length() > 0 ? " | " : "").append(text(c));
                }
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    /** The screen as text: activity and title, each visible view's id and text, list rows, dialogs, toast. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        if (a != null) {
            sb.append("[").append(a.getClass().getSimpleName()).append("] ").append(a.getTitle()).append('\n');
            describe(a.getWindow().getDecorView(), sb);
        }
        for (Dialog d : dialogs()) {
            sb.append("  -- dialog ").append(d.getClass().getSimpleName()).append('\n');
            describe(d.getWindow().getDecorView(), sb);
        }
        PopupMenu pm = popupMenu();
        if (pm != null) {
            Menu m = pm.getMenu();
            sb.append("  -- popup menu\n");
            for (int i = 0; i < m.size(); i++) {
                sb.append("    ").append(i).append(": ").append(m.getItem(i).getTitle()).append('\n');
            }
        }
        if (lastToast != null) {
            sb.append("  toast: ").append(lastToast).append('\n');
        }
        return sb.toString();
    }

    private void describe(View root, StringBuilder sb) {
        for (View v : all(root)) {
            // isShown checks the whole parent chain, so views under a hidden parent are skipped
            // too.
            if (!v.isShown()) {
                continue;
            }
            String n = name(v);
            // A list prints its row count and then each row through rows.
            if (v instanceof AdapterView) {
                List<String> rows = rows((AdapterView<?>) v);
                sb.append("    ").append(n).append(": ").append(rows.size()).append(" rows\n");
                for (int i = 0; i < rows.size(); i++) {
                    sb.append("      ").append(i).append(": ").append(rows.get(i)).append('\n');
                }
            } else if (v instanceof TextView && (n != null || ((TextView) v).length() > 0)) {
                // A TextView prints when it has an id or some text, marked when editable or
                // focused; any other view prints only when it has a name and a click listener.
                sb.append("    ").append(n == null ? "" : n + ": ").append(text(v)).append(v instanceof EditText ? "  (edit)" : "")
                        .append(v.isFocused() ? "  (focus)" : "").append('\n');
            } else if (n != null && v.hasOnClickListeners()) {
                sb.append("    ").append(n).append(" (click)\n");
            }
        }
    }

    public void print() {
        out.print(screen());
        out.flush();
    }

    /** Draws the top window (the open dialog, else the activity) into a PNG. */
    public void shot(String file) throws Exception {
        List<View> roots = roots();
        View v = roots.get(0);
        // At least 1 by 1, so a window not yet laid out still gives a bitmap.
        Bitmap bm = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        // With a dialog open the activity is drawn at full size and the dialog centred over it,
        // e.g. a 400 by 300 dialog on a 480 by 800 activity is shifted by 40 and 250.
        if (roots.size() > 1) {
            View act = roots.get(roots.size() - 1);
            bm = Bitmap.createBitmap(act.getWidth(), act.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            act.draw(c);
            c.translate((act.getWidth() - v.getWidth()) / 2f, (act.getHeight() - v.getHeight()) / 2f);
            v.draw(c);
        } else {
            v.draw(new Canvas(bm));
        }
        // A bare file name has no parent, so nothing is created and the file goes to the working
        // directory.
        if (Paths.get(file).getParent() != null) {
            Files.createDirectories(Paths.get(file).getParent());
        }
        try (FileOutputStream fo = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        out.println("  (screen written to " + file + ")");
    }

    /** Plays a step file; "{port}" in a step stands for the stand-in's port. */
    public void play(String file) throws Exception {
        for (String line : Files.readAllLines(Paths.get(file))) {
            // Each line goes through step, so blank and # lines are skipped there.
            step(line.replace("{port}", String.valueOf(server.port())));
        }
    }
}
