/*
 * Drives the app from system properties through Robolectric and keeps its own stack of
 * ActivityControllers in step with the screens it starts, so lifecycle calls and results follow a
 * phone's back stack. launch prepares the device (qualifiers, permissions, media, providers,
 * system screens) and starts the first screen. Each action then goes through perform, followed by
 * runServices, idle and report. The fields stack and startedFor work as a pair: follow pushes onto
 * both, and finishCurrent pops both to hand a finished screen's result to the one below. report
 * prints only toasts and sounds that are new since the last step, tracked by toastsSeen and
 * soundsSeen, and numbers screenshots with step.
 */
package com.zalledex.ringtone.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.ringtone.RateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Runs the app the way a phone would, inside Robolectric: the Application, then the manifest's
 * launcher activity (or -Dapp.start=CLASS with -Dapp.intent.action/.data/.extras), then the actions
 * of -Dapp.actions, separated by ';' (see README). After each step it prints the screen: activity,
 * visible texts with ids and states, the open dialog, new toasts, the intents started, and writes a
 * screenshot. Not a test of its own: LaunchApp runs it; `mvn test` skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppHost {
    /**
     * The top is the screen actions act on. start pushes, and finishCurrent pops; callers of
     * current need at least one screen here.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Holds the intents that started screens opened by follow, newest first. The launch screen is
     * never added, so when it finishes no result is delivered for it.
     */
    private final Deque<Intent> startedFor = new ArrayDeque<>();
    private File shots;
    /**
     * The number of shown toasts already printed; report prints only those beyond it.
     */
    private int toastsSeen;
    /**
     * The sound lines printed by the previous report. sounds prints only lines absent from it,
     * then replaces it.
     */
    private List<String> soundsSeen = new ArrayList<>();
    /**
     * The next screenshot's file number. It increases only when a screenshot is actually written,
     * giving 0.png, 1.png, and so on.
     */
    private int step;

    @Test
    public void launch() throws Exception {
        String qualifiers = System.getProperty("app.qualifiers", "");
        // Qualifiers are set before the Application and any activity are built, so all resources
        // resolve with them.
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Application app = ApplicationProvider.getApplicationContext();
        shots = new File(System.getProperty("app.screenshots", "target/app-screenshots"));
        shots.mkdirs();
        grantPermissions(app, System.getProperty("app.grant", "all"));
        String media = System.getProperty("app.media", "");
        if (!media.isEmpty()) {
            System.out.println("media: " + MediaInput.load(app, new File(media)).size() + " audio files put into MediaStore");
        }
        String server = System.getProperty("app.server", "");
        if (!server.isEmpty()) {
            RingtoneServer ringtoneServer = new RingtoneServer(new File(server));
            // commit writes synchronously, so the server URL is stored before the first screen
            // reads preferences.
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("ringtone_server_url", ringtoneServer.baseUrl()).commit();
            System.out.println("ringtone server: " + ringtoneServer.baseUrl() + " serves " + server);
        }
        HostAudio.install(app);
        // the device's storage: 2 GB free of 4 GB (the host's StatFs reports nothing)
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
        systemScreens(app);
        String mic = System.getProperty("app.microphone", "");
        if (!mic.isEmpty()) HostAudio.microphone(new File(mic));
        ContactsProvider contacts = ContactsProvider.register();
        PublicFolderIndex.register();
        String contactsFile = System.getProperty("app.contacts", "");
        if (!contactsFile.isEmpty()) contacts.load(new File(contactsFile));
        StorageDocuments.register();
        inAppReview(app);
        Intent intent = startIntent(app);
        start(intent);
        report("launched " + intent.getComponent().getClassName());
        // An unset app.actions splits into one empty string, which is skipped, so only the launch
        // is reported.
        for (String action : System.getProperty("app.actions", "").split(";")) {
            action = action.trim();
            if (action.isEmpty()) continue;
            // A RuntimeException from an action is printed and the next action still runs. Checked
            // exceptions from perform, such as a missing class in follow or an interrupted sleep,
            // propagate and end the run.
            try {
                perform(action);
            } catch (RuntimeException e) {
                System.out.println("!! " + action + ": " + e);
                e.printStackTrace(System.out);
            }
            // Services started by the action run before the looper idles and the screen is
            // printed, so their effects show in this step's report.
            runServices(app);
            idle();
            report("after " + action);
        }
    }

    private static void grantPermissions(Application app, String grant) {
        ShadowApplication shadow = Shadows.shadowOf(app);
        // "none" grants nothing and leaves the write-settings op untouched.
        if (grant.equals("none")) return;
        List<String> perms = new ArrayList<>();
        try {
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String p : requested) {
                // "all" grants every permission the manifest requests. Otherwise a permission is
                // granted when its short name (after the last dot) appears in the property:
                // app.grant=RECORD_AUDIO,READ_CONTACTS grants android.permission.RECORD_AUDIO and
                // android.permission.READ_CONTACTS.
                if (grant.equals("all") || grant.contains(p.substring(p.lastIndexOf('.') + 1))) perms.add(p);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadow.grantPermissions(perms.toArray(new String[0]));
        // Modifying system settings is an app op, not a runtime grant, so it is explicitly set to
        // errored unless the list names WRITE_SETTINGS.
        if (!grant.equals("all") && !grant.contains("WRITE_SETTINGS")) writeSettings(app, false);
    }

    /** The system's own screens (pickers, settings, share) that the app starts: they resolve, as on a phone. */
    private static void systemScreens(Application app) {
        org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        android.content.ComponentName system = new android.content.ComponentName("com.android.system", "com.android.system.SystemScreen");
        pm.addActivityIfNotPresent(system);
        String[] actions = {android.media.RingtoneManager.ACTION_RINGTONE_PICKER, Intent.ACTION_OPEN_DOCUMENT_TREE, Intent.ACTION_OPEN_DOCUMENT,
                Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, Intent.ACTION_SEND, Intent.ACTION_CHOOSER, Intent.ACTION_INSERT, Intent.ACTION_VIEW,
                android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS};
        for (String action : actions) {
            // This filter has no data, so it matches data-less intents. Its categories include
            // those of intents that add OPENABLE; a filter may carry more categories than an
            // intent asks for.
            android.content.IntentFilter plain = new android.content.IntentFilter(action);
            plain.addCategory(Intent.CATEGORY_DEFAULT);
            plain.addCategory(Intent.CATEGORY_OPENABLE);
            pm.addIntentFilterForActivity(system, plain);
            for (String scheme : new String[]{"package", "content", "file", "http", "https", "market"}) {
                // Intents with a URI only match a filter that names the URI's scheme, so one
                // filter is registered per scheme the app may send.
                android.content.IntentFilter withScheme = new android.content.IntentFilter(action);
                withScheme.addCategory(Intent.CATEGORY_DEFAULT);
                withScheme.addDataScheme(scheme);
                pm.addIntentFilterForActivity(system, withScheme);
            }
            try {
                android.content.IntentFilter typed = new android.content.IntentFilter(action, "*/*");
                typed.addCategory(Intent.CATEGORY_DEFAULT);
                typed.addCategory(Intent.CATEGORY_OPENABLE);
                pm.addIntentFilterForActivity(system, typed);
            } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The store app and Play's in-app review (its own test manager), as the rate prompt's test installs them; the sheet's opening is printed. */
    private static void inAppReview(Application app) {
        // The store package is installed so checks for the store app find it.
        android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
        store.packageName = "com.android.vending";
        Shadows.shadowOf(app.getPackageManager()).installPackage(store);
        // The RateManager singleton is replaced before the first screen starts, so the app uses
        // this instance and its fake review manager.
        RateManager rate = RateManager.instance = new RateManager(app);
        rate.reviewManager = new com.google.android.play.core.review.testing.FakeReviewManager(app) {
            @Override
            public com.google.android.gms.tasks.Task<Void> launchReviewFlow(Activity activity, com.google.android.play.core.review.ReviewInfo info) {
                System.out.println("   in-app review: the store's rating sheet opens over " + activity.getClass().getSimpleName());
                return super.launchReviewFlow(activity, info);
            }
        };
    }

    /** Whether the app may change system settings (the "modify system settings" switch). */
    private static void writeSettings(Context ctx, boolean allowed) {
        // Sets the WRITE_SETTINGS op for this app's uid and package; a refusal uses MODE_ERRORED.
        Shadows.shadowOf(ctx.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), ctx.getPackageName(), allowed ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
    }

    private static Intent startIntent(Context ctx) {
        String start = System.getProperty("app.start", "");
        Intent intent;
        if (start.isEmpty()) {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        } else {
            // A name starting with "." is prefixed with the package name, so app.start=.SomeScreen
            // becomes packageName + ".SomeScreen"; any other value is taken as a full class name.
            intent = new Intent().setClassName(ctx, start.startsWith(".") ? ctx.getPackageName() + start : start);
        }
        String action = System.getProperty("app.intent.action", "");
        if (!action.isEmpty()) intent.setAction(action);
        String data = System.getProperty("app.intent.data", "");
        // A bare path is handed as the app's own callers hand it (Uri.parse(path)), so getPath() and toString() both give the path.
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        String type = System.getProperty("app.intent.type", "");
        // setDataAndType keeps the data just set, which setType alone would clear.
        if (!type.isEmpty()) intent.setDataAndType(intent.getData(), type);
        // Extras are separated by "|" (escaped because split takes a regex). Entries without '='
        // are skipped, and splitting at the first '=' lets a value contain '='.
        for (String extra : System.getProperty("app.intent.extras", "").split("\\|")) {
            int eq = extra.indexOf('=');
            if (eq < 0) continue;
            String key = extra.substring(0, eq), value = extra.substring(eq + 1);
            // Types are chosen from the text: one to nine digits become an int (so the value
            // always fits), digits ending in L become a long, true or false become a boolean, and
            // anything else stays a String. For example "n=42|big=5000000000L|on=true|name=x"
            // gives int 42, long 5000000000, boolean true and String "x".
            if (value.matches("-?\\d{1,9}")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.matches("-?\\d+L")) intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        // an implicit intent (e.g. MediaStore.RECORD_SOUND) opens the app's screen that answers it (a copy: the caller's stays as sent)
        if (intent.getComponent() == null) intent = new Intent(intent).setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        // The resolved class name is loaded reflectively; the unchecked cast assumes the component
        // is an Activity.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Building the controller does not yet run any lifecycle call. setup later creates, starts
        // and resumes it.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // as the system does: the screen below pauses, the new one starts, then the one below stops
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) below.pause();
        // The new controller is pushed before setup, so during its creation current() already
        // returns the new screen.
        stack.push(c);
        c.setup();
        if (below != null) below.stop();
    }

    private Activity current() {
        // Returns the top screen's Activity; the stack must not be empty.
        return stack.peek().get();
    }

    /**
     * Holds one controller per service class name, so repeated starts reuse the created service.
     */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

    /** Services the app started run as on a phone: created once, each start delivered, destroyed when they stop. */
    @SuppressWarnings("unchecked")
    private void runServices(Application app) throws ClassNotFoundException {
        ShadowApplication shadow = Shadows.shadowOf(app);
        // Drains every service start queued since the last call.
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), i).create();
                services.put(name, c);
            }
            // Each start is delivered with flags 0 and start id 1.
            c.withIntent(i).startCommand(0, 1);
            // Self-stopping is checked only right after a start, so a service that stops later
            // stays in the map until its next start.
            if (Shadows.shadowOf(c.get()).isStoppedBySelf()) services.remove(name).destroy();
        }
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private void perform(String action) throws Exception {
        // The verb is everything before the first colon, and the rest is the argument, which may
        // hold more colons for verbs that split it further, as ctx does.
        int colon = action.indexOf(':');
        String verb = colon < 0 ? action : action.substring(0, colon);
        String arg = colon < 0 ? "" : action.substring(colon + 1);
        Activity a = current();
        switch (verb) {
            case "click": view(a, arg).performClick(); break;
            case "longclick": view(a, arg).performLongClick(); break;
            case "type": {
                // type:dialog=TEXT - the open dialog's text field that has no id
                int eq = arg.indexOf('=');
                Dialog d = ShadowDialog.getLatestDialog();
                // The "dialog=" form takes the first shown EditText in the open dialog. Otherwise
                // the text before '=' is a view id, and everything after the first '=' is the text
                // typed.
                TextView t = arg.startsWith("dialog=") && d != null && d.isShowing() ? editText(d.getWindow().getDecorView()) : (TextView) view(a, arg.substring(0, eq));
                if (t == null) throw new IllegalArgumentException("no text field in the dialog");
                t.requestFocus();
                t.setText(arg.substring(eq + 1));
                break;
            }
            case "enter": ((TextView) view(a, arg)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE); break;
            case "menu": {
                int id = id(a, arg);
                Dialog d = ShadowDialog.getLatestDialog();
                // an item with an action view (a search field) opens it, as a tap on the toolbar does
                android.view.Menu barMenu = toolbarMenu(a.getWindow().getDecorView(), id);
                android.view.MenuItem bar = barMenu == null ? null : barMenu.findItem(id);
                if (bar != null && bar.getActionView() != null) { bar.expandActionView(); break; }
                // a toolbar item is tapped through the toolbar's own menu, as on a phone
                if (bar != null && barMenu.performIdentifierAction(id, 0)) break;
                if (!Shadows.shadowOf(a).clickMenuItem(id)) a.onOptionsItemSelected(new RoboMenuItem(id));
                break;
            }
            case "ctx": {
                // ctx:LIST_ID:POSITION:ITEM_ID - long-press the row (opening its context menu), then pick the item
                String[] p = arg.split(":");
                View row = row(a, p[0], Integer.parseInt(p[1]));
                // The row is registered here so a long press opens a context menu even if the
                // screen never registered it.
                a.registerForContextMenu(row);
                Dialog before = ShadowDialog.getLatestDialog();
                row.performLongClick();
                idle();
                Dialog menu = ShadowDialog.getLatestDialog();
                // Only a dialog that this long press opened is dismissed; a dialog that was
                // already open is left as it was.
                if (menu != null && menu != before && menu.isShowing()) menu.dismiss();
                // The item is then delivered straight to onContextItemSelected as a bare
                // RoboMenuItem.
                a.onContextItemSelected(new RoboMenuItem(id(a, p[2])));
                break;
            }
            case "row": case "longrow": {
                String[] p = arg.split(":");
                View list = view(a, p[0]);
                int pos = Integer.parseInt(p[1]);
                // a row that takes its own clicks gets the tap, as on a phone; else the list's item click
                if (list instanceof AdapterView && verb.equals("row") && !row(a, p[0], pos).hasOnClickListeners()) {
                    AdapterView<?> av = (AdapterView<?>) list;
                    View r = row(a, p[0], pos);
                    av.performItemClick(r, pos, av.getItemIdAtPosition(pos));
                } else if (verb.equals("row")) {
                    row(a, p[0], pos).performClick();
                } else {
                    row(a, p[0], pos).performLongClick();
                }
                break;
            }
            case "swipe": {
                // swipe:LIST_ID:POSITION:left|right - drags the row across the list
                String[] p = arg.split(":");
                if (view(a, p[0]) instanceof androidx.viewpager2.widget.ViewPager2) {
                    // swipe:PAGER_ID:left|right - drags the pager by one page width
                    androidx.viewpager2.widget.ViewPager2 pager = (androidx.viewpager2.widget.ViewPager2) view(a, p[0]);
                    pager.beginFakeDrag();
                    // Ten equal steps of a tenth of the width each, negative for left; on a 1080
                    // px pager that is ten drags of -108 px.
                    for (int i = 0; i < 10; i++) pager.fakeDragBy((p[1].equals("left") ? -1 : 1) * pager.getWidth() / 10f);
                    pager.endFakeDrag();
                    break;
                }
                View r = row(a, p[0], Integer.parseInt(p[1]));
                // A missing direction or anything but "left" swipes right.
                swipe((RecyclerView) view(a, p[0]), r, p.length > 2 && p[2].equals("left"));
                break;
            }
            case "chip": {
                // chip:TEXT - taps the chip showing this text
                View v = findText(a.getWindow().getDecorView(), arg, com.google.android.material.chip.Chip.class);
                if (v == null) throw new IllegalArgumentException("no chip '" + arg + "'");
                v.performClick();
                break;
            }
            case "dialog": dialogButton(arg); break;
            case "item": dialogItem(arg); break;
            case "back": back(); break;
            case "home": {
                // the home key: every screen stops (the app leaves the foreground), then the person returns to its top screen
                ActivityController<? extends Activity> top = stack.peek();
                // Only the top screen needs the stop and restart, because start already stopped
                // every screen below it.
                top.pause().stop();
                idle();
                top.restart().resume();
                break;
            }
            case "wait": {
                // The clock advances one 16 ms frame at a time and the screen is drawn each frame, as a phone's display does
                // (views that animate from onDraw, like the editor's waveform following playback, keep moving).
                View decor = a.getWindow().getDecorView();
                android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                        Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
                // wait:50 runs frames of 16, 16, 16 and 2 ms, drawing four times. The loop stops
                // early once the screen is finishing.
                for (long left = Long.parseLong(arg); left > 0; left -= 16) {
                    ShadowLooper.idleMainLooper(Math.min(16, left), java.util.concurrent.TimeUnit.MILLISECONDS);
                    if (a.isFinishing()) break;
                    decor.draw(frame);
                }
                SystemClock.sleep(0);
                break;
            }
            // This is a real thread sleep that lets background threads progress; the clock of the
            // paused main looper does not advance.
            case "sleep": Thread.sleep(Long.parseLong(arg)); break;
            case "follow": {
                Intent next = Shadows.shadowOf(a).getNextStartedActivity();
                if (next == null) throw new IllegalStateException("the screen started no activity");
                // The intent is recorded so that finishCurrent can send the new screen's result
                // back for exactly this request.
                startedFor.push(next);
                start(next);
                break;
            }
            case "result": systemResult(a, arg); break;
            case "perm": {
                // perm:grant|deny - answers the last runtime permission request
                ShadowActivity.PermissionsRequest req = Shadows.shadowOf(a).getLastRequestedPermission();
                if (req == null) throw new IllegalStateException("no permission request");
                boolean grant = arg.equals("grant");
                int[] results = new int[req.requestedPermissions.length];
                // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, one result for each
                // requested permission.
                for (int i = 0; i < results.length; i++) results[i] = grant ? 0 : -1;
                if (grant) Shadows.shadowOf(a.getApplication()).grantPermissions(req.requestedPermissions);
                // after a first denial the system offers the app its rationale, as on a phone
                for (String name : req.requestedPermissions) Shadows.shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(name, !grant);
                // the system's answer ends the request, so the next one is asked (Activity.dispatchRequestPermissionsResult)
                org.robolectric.util.ReflectionHelpers.setField(Activity.class, a, "mHasCurrentPermissionsRequest", false);
                a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
                break;
            }
            case "call": {
                // call:ringing|offhook|idle - the phone's call state changes
                int state = arg.equals("ringing") ? android.telephony.TelephonyManager.CALL_STATE_RINGING
                        : arg.equals("offhook") ? android.telephony.TelephonyManager.CALL_STATE_OFFHOOK : android.telephony.TelephonyManager.CALL_STATE_IDLE;
                // the screen's and the application's TelephonyManager both hear it (a service listens on the application's)
                for (Context ctx : new Context[]{a, a.getApplication()}) {
                    Shadows.shadowOf((android.telephony.TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5550100");
                }
                break;
            }
            case "select": {
                // select:ID=TEXT - picks the item with this text in a spinner or a drop-down text field
                int eq = arg.indexOf('=');
                View v = view(a, arg.substring(0, eq));
                if (v instanceof android.widget.AutoCompleteTextView) {
                    // opens the drop-down and taps the item's row, as a finger on the list does
                    android.widget.AutoCompleteTextView ac = (android.widget.AutoCompleteTextView) v;
                    ac.showDropDown();
                    idle();
                    // The popup is a private field of AutoCompleteTextView, read by reflection to
                    // reach the drop-down's ListView.
                    ListView list = ((android.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(ac, "mPopup")).getListView();
                    for (int i = 0; i < list.getAdapter().getCount(); i++) {
                        // Items are compared by String.valueOf, ignoring case; the first match is
                        // clicked and the method returns without the final break.
                        if (!String.valueOf(list.getAdapter().getItem(i)).equalsIgnoreCase(arg.substring(eq + 1))) continue;
                        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                        return;
                    }
                    ac.dismissDropDown();
                    throw new IllegalArgumentException("no item '" + arg.substring(eq + 1) + "' in " + arg.substring(0, eq));
                }
                android.widget.Spinner sp = (android.widget.Spinner) v;
                for (int i = 0; i < sp.getCount(); i++) {
                    // Every matching position is selected in turn, so with duplicates the last
                    // match ends selected.
                    if (String.valueOf(sp.getItemAtPosition(i)).equalsIgnoreCase(arg.substring(eq + 1))) sp.setSelection(i);
                }
                break;
            }
            case "drag": case "tap": {
                // drag:ID:DX - presses the view, moves DX pixels sideways and lets go; tap:ID:X - a short touch at x in the view
                String[] p = arg.split(":");
                View v = view(a, p[0]);
                boolean drag = verb.equals("drag");
                // A drag starts at the view's horizontal centre, and a tap starts at the given x;
                // both use the vertical centre.
                float x0 = drag ? v.getWidth() / 2f : Float.parseFloat(p[1]), dx = drag ? Float.parseFloat(p[1]) : 0, y = v.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
                // A drag sends ten moves 20 ms apart, each a tenth of dx further, and lifts at 220
                // ms. drag:ID:200 on a 400 px view goes from x 200 to 400. A tap lifts at the same
                // x after 50 ms.
                for (int i = 1; drag && i <= 10; i++) {
                    v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x0 + dx * i / 10f, y, 0));
                }
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + (drag ? 220 : 50), android.view.MotionEvent.ACTION_UP, x0 + dx, y, 0));
                break;
            }
            // Only a key-down event is sent, with the argument as the numeric key code.
            case "key": a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(arg))); break;
            default: throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private static android.view.Menu toolbarMenu(View v, int id) {
        // The search is depth-first and returns the menu of the first androidx Toolbar holding the
        // id. null means no such toolbar, and the caller then falls back to the options menu.
        if (v instanceof androidx.appcompat.widget.Toolbar && ((androidx.appcompat.widget.Toolbar) v).getMenu().findItem(id) != null) return ((androidx.appcompat.widget.Toolbar) v).getMenu();
        if (!(v instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.Menu menu = toolbarMenu(((android.view.ViewGroup) v).getChildAt(i), id);
            if (menu != null) return menu;
        }
        return null;
    }

    private static int id(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        // The app's own ids take precedence, so "list" reaches android.R.id.list only when the app
        // has no id of that name. getIdentifier returns 0 when the name is missing.
        if (id == 0) id = a.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    private static View view(Activity a, String name) {
        int id = id(a, name);
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so its views take precedence over views on the
        // screen that carry the same id.
        View v = d != null && d.isShowing() ? d.findViewById(id) : null;
        if (v == null) v = a.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + name + " on screen");
        return v;
    }

    private static View row(Activity a, String list, int pos) {
        View v = view(a, list);
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            // Scrolling, idling, then measuring and laying out at the current size makes the
            // RecyclerView bind the holder for pos, which findViewHolderForAdapterPosition can
            // then return.
            rv.scrollToPosition(pos);
            idle();
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
            if (h == null) throw new IllegalArgumentException("no row " + pos + " in " + list);
            return h.itemView;
        }
        AbsListView lv = (AbsListView) v;
        lv.setSelection(pos);
        idle();
        // ListView children cover only the visible rows, so the child index is pos minus the first
        // visible position: pos 12 with row 10 first is child 2.
        View r = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        if (r == null) throw new IllegalArgumentException("no row " + pos + " in " + list);
        return r;
    }

    private static void swipe(RecyclerView rv, View row, boolean left) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // A left swipe goes from 90% of the width to 0, and a right swipe from 10% to the full
        // width. On a 1000 px list, left moves 900, 810 and so on down to 0.
        float x0 = left ? rv.getWidth() * 0.9f : rv.getWidth() * 0.1f;
        float x1 = left ? 0 : rv.getWidth();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10f, y, 0));
        }
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x1, y, 0));
        // One second of looper time lets the swipe's settle animation and its callbacks finish
        // before the next step.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static void dialogButton(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new IllegalStateException("no dialog open");
        // The dialog's own buttons are tried first, in positive, negative, neutral order, matching
        // shown text and ignoring case.
        for (int which : new int[]{Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL}) {
            View b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                    : d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : null;
            if (b instanceof TextView && b.isShown() && ((TextView) b).getText().toString().equalsIgnoreCase(text)) {
                b.performClick();
                return;
            }
        }
        // Otherwise any shown TextView with that text in the dialog is clicked, which covers
        // custom button layouts.
        View v = findText(d.getWindow().getDecorView(), text, TextView.class);
        if (v == null) throw new IllegalArgumentException("no button '" + text + "' in the dialog");
        v.performClick();
    }

    private static void dialogItem(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new IllegalStateException("no dialog open");
        ListView lv = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getListView()
                : d instanceof AlertDialog ? ((AlertDialog) d).getListView() : null;
        if (lv != null) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // Adapter items are matched by String.valueOf, ignoring case, and clicked through
                // the list so its item listener fires.
                if (String.valueOf(lv.getAdapter().getItem(i)).equalsIgnoreCase(text)) {
                    lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
                    return;
                }
            }
        }
        View v = findText(d.getWindow().getDecorView(), text, TextView.class);
        if (v == null) throw new IllegalArgumentException("no item '" + text + "' in the dialog");
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View findText(View v, String text, Class<? extends TextView> kind) {
        // Each view is tested before its children, so the first match in depth-first order wins.
        // Hidden views never match.
        if (kind.isInstance(v) && ((TextView) v).getText().toString().equalsIgnoreCase(text) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text, kind);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static EditText editText(View v) {
        // Returns the first shown EditText in depth-first order, or null when none is shown.
        if (v instanceof EditText && v.isShown()) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void back() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An open dialog takes the back press, and the screen below keeps it.
        if (d != null && d.isShowing()) {
            d.onBackPressed();
            return;
        }
        // the back key goes down and up through the screen's window (a screen's own onBackPressed, a toolbar's open search field)
        Activity a = current();
        View decor = a.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // A screen that finished on back is popped at once, so the next action acts on the screen
        // below.
        if (a.isFinishing()) finishCurrent();
    }

    /** Pops a finished screen and hands its result to the screen below, as the system does. */
    private void finishCurrent() {
        ActivityController<? extends Activity> c = stack.pop();
        Activity a = c.get();
        ShadowActivity sa = Shadows.shadowOf(a);
        c.pause();
        // An intent is popped on every finish, keeping startedFor in step with the screens opened
        // by follow.
        Intent startedWith = startedFor.isEmpty() ? null : startedFor.pop();
        if (stack.isEmpty()) {
            c.stop().destroy();
            System.out.println("   (the app's last screen closed)");
            return;
        }
        Activity below = current();
        // The result is delivered before the screen below starts and resumes, following the
        // system's order. The finished screen is then stopped and destroyed.
        if (startedWith != null) Shadows.shadowOf(below).receiveResult(startedWith, sa.getResultCode(), sa.getResultIntent());
        stack.peek().start().resume();
        c.stop().destroy();
    }

    /** result:ok|cancel[:URI or path] - finishes the system screen the app started last. */
    private void systemResult(Activity a, String arg) {
        String[] p = arg.split(":", 2);
        // This consumes the next started activity, so a later follow or result sees the one after
        // it.
        Intent started = Shadows.shadowOf(a).getNextStartedActivity();
        if (started == null) throw new IllegalStateException("the screen started no system screen");
        // Answering the write-settings screen also sets the app op, so the app sees the switch it
        // asked for.
        if (android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(started.getAction())) writeSettings(a, p[0].equals("ok"));
        Intent data = null;
        if (p.length > 1) {
            // An argument without ':' is a file path, so Uri.fromFile makes a file URI from it.
            Uri uri = p[1].contains(":") ? Uri.parse(p[1]) : Uri.fromFile(new File(p[1]));
            // the folder picker answers with the tree of a folder under the storage (made if missing, as its "new folder" does)
            if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(started.getAction()) && !p[1].contains(":")) {
                File folder = new File(android.os.Environment.getExternalStorageDirectory(), p[1]);
                folder.mkdirs();
                uri = StorageDocuments.treeUri(folder);
            }
            data = new Intent().setData(uri);
            // The URI goes both in the data and in the ringtone picker's extra, so either kind of
            // caller can read it.
            data.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
        }
        // the system screen covered the app's: the app's screen stopped; on the return it starts, gets the result, resumes
        ActivityController<? extends Activity> c = stack.peek();
        c.pause().stop();
        c.restart();
        // Anything other than "ok" counts as RESULT_CANCELED.
        Shadows.shadowOf(a).receiveResult(started, p[0].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        c.resume();
    }

    private void report(String title) throws Exception {
        if (stack.isEmpty()) return;
        Activity a = current();
        // A finishing screen with others below it is popped first, so the report shows the screen
        // the user returns to. The last screen is reported as "(finishing)" instead.
        if (a.isFinishing() && stack.size() > 1) {
            finishCurrent();
            a = current();
        }
        View root = a.getWindow().getDecorView();
        System.out.println("== " + title + " -> " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
        List<String> lines = new ArrayList<>();
        collect(root, lines, a);
        lines.forEach(l -> System.out.println("   " + l));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("   dialog:");
            List<String> dl = new ArrayList<>();
            collect(d.getWindow().getDecorView(), dl, a);
            dl.forEach(l -> System.out.println("     " + l));
        }
        // The shown toasts are read only when any toast was shown; otherwise an empty list is
        // used.
        List<Toast> toasts = ShadowToast.shownToastCount() > 0 ? Shadows.shadowOf(a.getApplication()).getShownToasts() : new ArrayList<>();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = toasts.size();
        sounds(a);
        Intent peek = Shadows.shadowOf(a).peekNextStartedActivity();
        // The next started intent is peeked, not consumed, so follow or result can still take it.
        if (peek != null) System.out.println("   started: " + peek + (peek.getExtras() != null ? " extras=" + peek.getExtras() : ""));
        // A screenshot is written only once the window has a size, because a zero-size bitmap
        // cannot be made.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            if (d != null && d.isShowing()) {
                View dv = d.getWindow().getDecorView();
                Canvas c = new Canvas(bmp);
                // The dialog is drawn centred over the screen: a 900×600 dialog on a 1080×1920
                // screen is offset by 90 and 660.
                c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
                dv.draw(c);
            }
            File png = new File(shots, step++ + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + png.getPath());
        }
    }

    /** Prints the default sounds and the library rows flagged ringtone / notification / alarm when they change. */
    private void sounds(Context ctx) {
        List<String> now = new ArrayList<>();
        // These three settings are the default ringtone, notification sound and alarm sound.
        for (String name : new String[]{android.provider.Settings.System.RINGTONE, android.provider.Settings.System.NOTIFICATION_SOUND, android.provider.Settings.System.ALARM_ALERT}) {
            now.add("default " + name + ": " + android.provider.Settings.System.getString(ctx.getContentResolver(), name));
        }
        try (android.database.Cursor c = ctx.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data", "is_ringtone", "is_notification", "is_alarm"}, "is_ringtone = 1 OR is_notification = 1 OR is_alarm = 1", null, "_id")) {
            while (c != null && c.moveToNext()) now.add("media row " + c.getLong(0) + " " + c.getString(1) + ": is_ringtone=" + c.getInt(2) + " is_notification=" + c.getInt(3) + " is_alarm=" + c.getInt(4));
        }
        // A line that disappears and later comes back is printed again, because the snapshot is
        // fully replaced.
        for (String line : now) if (!soundsSeen.contains(line)) System.out.println("   " + line);
        soundsSeen = now;
    }

    private static void collect(View v, List<String> out, Activity a) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!v.isShown()) return;
        // getId() > 0 leaves out NO_ID (-1). An id without a resource name gives "" through
        // safeName.
        String id = v.getId() > 0 ? safeName(a, v.getId()) : "";
        String state = (v instanceof Checkable ? (((Checkable) v).isChecked() ? " [checked]" : " [unchecked]") : "")
                + (v.isEnabled() ? "" : " [disabled]");
        // A TextView is listed when it has text, and an EditText even when empty, showing its
        // hint. Clickable ones are prefixed with their class.
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() == 0 && ((TextView) v).getHint() != null) text = "hint: " + ((TextView) v).getHint();
            out.add((v.isClickable() ? "[" + v.getClass().getSimpleName() + "] " : "") + text
                    + (id.isEmpty() ? "" : "   #" + id) + state);
        } else if (!id.isEmpty() && (v.isClickable() || v instanceof Checkable)) {
            CharSequence desc = v.getContentDescription();
            out.add("[" + v.getClass().getSimpleName() + "]" + (desc != null ? " " + desc : "") + "   #" + id + state);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out, a);
        }
    }

    private static String safeName(Activity a, int id) {
        try {
            // getResourceEntryName throws a RuntimeException for ids without a resource entry,
            // such as ids generated at run time, which then yield "".
            return a.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
