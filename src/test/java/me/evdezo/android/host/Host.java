/*
 * Drives the app under Robolectric the way a phone's system would, from a script of step lines.
 * play launches the launcher activity and feeds each line to step, which acts on a view, dialog,
 * menu, notification or outside result and then calls settle. settle idles the main looper and,
 * through followStarts, sweepFinished and allowPermissions, turns recorded starts, finishes and
 * permission requests into lifecycle calls on a stack of activity controllers whose head is the
 * shown screen. prepareApp resets static state and Fresco before any activity starts. After each
 * step, print reports the head of the stack, the top dialog, new toasts and notifications.
 */
package me.evdezo.android.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.evdezo.android.push.EvdezoNotificationReceiveService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a phone does it: starts the launcher activity, starts each activity the app starts, hands
 * back results, resumes the one below on finish, delivers taps, typing, pushes, deep links and broadcasts, and
 * prints what the screen shows after each step.
 */
public class Host {
    /**
     * One screen on the stack: its controller, the intent it was started with (later used to match
     * its result to the request) and the request code, -1 when no result is wanted.
     */
    static class Entry {
        /**
         * Null only in the entry kept in outside, which stands for an activity the phone opens in
         * another app.
         */
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        /**
         * Set once onStop has run, so pause and stop are not driven again and the screen below is
         * restarted before it is resumed.
         */
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** What a new app process starts without: the app's lazily made singletons and the default EventBus. */
    private static final String[] SINGLETONS = {"me.evdezo.android.data.model.cache.SessionManager", "me.evdezo.android.data.api.ApiClient",
            "me.evdezo.android.data.api.StatusClient", "me.evdezo.android.data.model.cache.TopicReadStore",
            "me.evdezo.android.data.model.cache.CountRecordStore", "me.evdezo.android.utils.SettingsManager",
            "me.evdezo.android.ui.home.CategoryManager", "me.evdezo.android.ui.wowow.WowowManager",
            "me.evdezo.android.utils.AnalyticsTracker", "me.evdezo.android.utils.ads.AdManager", "org.greenrobot.eventbus.EventBus",
            "me.evdezo.android.ui.wowow.PlayerManager", "me.evdezo.android.ui.wowow.ExternalDisplayDetector",
            "android.support.v7.media.MediaRouter"};

    /**
     * Built when the Host is constructed; the first Host of a test makes the application, and
     * later ones get the same instance back.
     */
    public final Application app = prepareApp();
    /**
     * The head is the shown screen; iteration runs from the top down, which followStarts relies on
     * when it matches a result request.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    private final PrintStream out;
    /**
     * The count at construction is the baseline, so toasts shown before this Host are not printed.
     */
    private int toasts = ShadowToast.shownToastCount();
    /**
     * Numbers the screenshot files of successive prints.
     */
    private int shots;
    /**
     * The last permission request handled, compared by identity, so a request still reported as
     * the latest is not answered again on each settle round.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * "grant" grants everything; any other value denies each permission, "deny" also makes
     * rationale shown, and "interrupt" delivers empty result arrays.
     */
    private String permissionAnswer = "grant";
    /**
     * The one pending start-for-result that left the app, answered and cleared by the result step;
     * a later outside start replaces it.
     */
    private Entry outside;
    /**
     * Reply text from the server step, printed by the next print only and then dropped.
     */
    private String answer;

    public Host(PrintStream out) {
        this.out = out;
    }

    /**
     * Creates the app as a phone without Play services would (the ad-id service can't be bound), so the test
     * class must be @LazyApplication(ON), and as a new process (Parse and singletons reset after an earlier test);
     * then gives Fresco heap memory, as the JVM has no libimagepipeline.
     */
    public static Application prepareApp() {
        if (RuntimeEnvironment.application != null) return RuntimeEnvironment.application; // made by an earlier Host of this test
        try {
            // The instrumentation's shadow holds the private declareActionUnbindable, called
            // reflectively so that binding to the ad-id service action fails.
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Method unbindable = ShadowInstrumentation.class.getDeclaredMethod("declareActionUnbindable", String.class);
            unbindable.setAccessible(true);
            unbindable.invoke(instrumentation, "com.google.android.gms.ads.identifier.service.START");
            freshProcess();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        freshProcess();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);   // a phone is used by touch: a hidden view's focus goes nowhere
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install();
        // Fresco keeps its setup in statics, so shutting down first lets this initialize take
        // effect after an earlier test set Fresco up.
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setPoolFactory(new HeapPoolFactory()).build());
        return app;
    }

    /** As a new process: drops what an earlier app start in this JVM left in Parse and in the app's lazy singletons. */
    public static void freshProcess() {
        try {
            stopParse();
            // Class.forName also initializes each class; a name that cannot be loaded ends up as
            // an IllegalStateException.
            for (String name : SINGLETONS) {
                for (java.lang.reflect.Field f : Class.forName(name).getDeclaredFields()) {
                    // Only static, non-final reference fields with one of these names are cleared;
                    // primitives are skipped because set(null, null) on them would throw, and
                    // finals cannot be set.
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())
                            && !f.getType().isPrimitive()
                            && f.getName().matches("instance|defaultInstance|service|context|appContext")) {
                        f.setAccessible(true);
                        // With the cached instance gone, the next access builds a new one against
                        // the new application.
                        f.set(null, null);
                    }
                }
            }
            // The count of started activities starts at 0 as in a new process.
            org.robolectric.util.ReflectionHelpers.setStaticField(me.evdezo.android.EvdezoApplication.class, "startedActivities", 0);
            // A click turns this flag off until a posted task turns it back on; if that task never
            // ran in an earlier test, every later click would be dropped.
            org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Undoes Parse's setup by the app of an earlier start in this JVM, so that the next app can set it up. */
    private static void stopParse() throws ReflectiveOperationException {
        // Parse keeps the queue in a static field; nulling it and resetting ParsePlugins lets the
        // next app's Parse initialization run again.
        java.lang.reflect.Field queue = com.parse.Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }

    /** The end of the test's process: every activity still open is closed. */
    public void close() {
        while (!stack.isEmpty()) finish(stack.pop());
    }

    /** Starts the launcher activity, as the phone does when its icon is tapped. */
    public Activity launch() {
        // Request code -1: the launcher activity is not started for a result.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        return top();
    }

    /**
     * Null when no screen is open; the steps that use it expect a shown activity.
     */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs one step line; returns false for an unknown step. */
    public boolean step(String line) throws Exception {
        // The first word is the step and the rest is its argument, e.g. "type email a b" gives
        // "type" and "email a b".
        String[] p = line.trim().split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "tap": click(find(arg)); break;
            case "type": {
                // The first word finds the field and the rest is the text, so "type name Ann Lee"
                // types "Ann Lee".
                String[] a = arg.split("\\s+", 2);
                TextView field = (TextView) find(a[0]);
                // The keyboard is declared before focus, so code reacting to focus sees an input
                // method present.
                keyboard();
                field.requestFocus();
                // Going through the input connection, with the whole text selected so the commit
                // replaces it, is how a keyboard types; views without a connection get setText.
                android.view.inputmethod.InputConnection ic = field.onCreateInputConnection(new EditorInfo());
                if (ic == null) field.setText(a.length > 1 ? a[1] : "");
                else if (ic.setSelection(0, field.length())) ic.commitText(a.length > 1 ? a[1] : "", 1);
                break;
            }
            case "enter": {
                TextView field = (TextView) find(arg);
                // The action the field declares in its imeOptions, or DONE when none is set (0),
                // is what its keyboard key sends.
                int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                field.onEditorAction(action == 0 ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "item": {
                String[] a = arg.split("\\s+");
                // "item list 3" taps position 3 of the view found as "list"; a missing number
                // throws.
                item(find(a[0]), Integer.parseInt(a[1]));
                break;
            }
            // Scrolls by one height of the view found under that name.
            case "scroll": find(arg).scrollBy(0, find(arg).getHeight()); break;
            case "pull": pull(find(arg)); break;
            case "drag": {
                String[] a = arg.split("\\s+");
                drag((RecyclerView) find(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                break;
            }
            case "menu": {
                // The popup path needs the latest popup to be showing and to hold the item;
                // otherwise the name is taken as an item of the activity's options menu.
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                if (popup != null && shadowOf(popup).isShowing() && popup.getMenu().findItem(id(arg)) != null) {
                    if (!popup.getMenu().findItem(id(arg)).isEnabled()) {
                        out.println("host: menu " + arg + " is disabled");
                        break;
                    }
                    // The listener is called directly and the popup dismissed, as a phone closes
                    // the popup after a pick.
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id(arg)));
                    popup.dismiss();
                } else if (!optionEnabled(top().getWindow().getDecorView(), id(arg))) {
                    out.println("host: menu " + arg + " is disabled");
                } else {
                    shadowOf(top()).clickMenuItem(id(arg));
                }
                break;
            }
            case "dialog": dialogButton(arg); break;
            case "back": top().onBackPressed(); break;
            // Recreates the top screen as a configuration change does, keeping its saved state.
            case "recreate": stack.peek().controller.recreate(); break;
            case "launch": launch(); break;
            case "clear-data": clearData(); break;
            // "wait 3000" settles until 3000 ms pass with nothing happening.
            case "wait": settle(Long.parseLong(arg)); break;
            case "push": push(arg); break;
            // With no argument the newest notification is tapped.
            case "open-notification": openNotification(arg.isEmpty() ? 0 : Integer.parseInt(arg)); break;
            case "server": answer = Servers.get(arg); break;
            case "install": install(arg); break;
            // The link goes through start: an app activity that handles it is resolved, otherwise
            // the phone is said to open it outside.
            case "deeplink": start(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)), -1); break;
            case "referrer":
                // The install-referrer broadcast is limited to the app's package with the referrer
                // text as extra.
                app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                        .putExtra("referrer", arg));
                break;
            case "press": press(find(arg)); break;
            case "permission": permissionAnswer = arg; break;
            case "result": result(arg); break;
            default: return false;
        }
        // Every known step ends with at least 800 ms of quiet; an unknown step returns before
        // this.
        settle(800);
        return true;
    }

    /** Plays the steps, printing the screen after the start and after each step. */
    public void play(List<String> lines) throws Exception {
        // The longer settle after the first print lets the launch's background work and follow-on
        // screens finish before the steps run.
        launch();
        print("start");
        settle(1500);
        print("(settled)");
        for (String line : lines) {
            // Blank lines and # comments are skipped without a print.
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            // An unknown step is reported but still printed, and the play goes on.
            if (!step(line)) out.println("host: unknown step: " + line);
            print(line.trim());
        }
    }

    // ---- activities ----

    void start(Intent intent, int requestCode) {
        // An explicit intent for an app class is started as it is; implicit intents and other
        // packages' classes go through resolution below.
        ComponentName cn = intent.getComponent();
        if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
            // Only an implicit intent is resolved; an explicit one for another package gets no
            // ResolveInfo and so counts as outside.
            ResolveInfo ri = cn == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
            if (ri == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // A chooser's wrapped intent is printed too, so the output shows what would be
                // offered.
                out.println("host: the phone opens " + intent.toUri(0) + (inner == null ? "" : " with " + inner.toUri(0)) + " outside the app");
                // Only a start for a result is kept, so the result step can answer it later.
                if (requestCode >= 0) outside = new Entry(null, intent, requestCode);
                return;
            }
            // A copy names the resolved class, so the component is known below.
            intent = new Intent(intent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            cn = intent.getComponent();
        }
        // CLEAR_TASK closes every open screen before the new one starts, as the phone's task clear
        // does.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) finish(stack.pop());
        }
        Entry below = stack.peek();
        // The shown screen is paused before the new one is created, keeping the phone's order of
        // pause before the new onCreate.
        if (below != null && !below.stopped) below.controller.pause();
        try {
            Class<? extends Activity> type = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            // The activity gets a parcelled copy, so it cannot change the caller's intent and its
            // extras come as they would across processes.
            Entry entry = new Entry(Robolectric.buildActivity(type, parcelled(intent)), intent, requestCode);
            // The new screen is task root only when every screen below is finishing, or none is
            // open, since allMatch is true on an empty stack.
            shadowOf(entry.controller.get()).setIsTaskRoot(stack.stream().allMatch(e -> e.controller.get().isFinishing()));
            stack.push(entry);
            // setup runs create, start, postCreate, resume and visible in order.
            entry.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The screen below is stopped only after the new one is resumed, as a phone stops it once
        // covered.
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** The copy that the started activity gets on a phone: the intent goes through a Parcel, its extras too. */
    private static Intent parcelled(Intent intent) {
        // The intent is written, rewound to position 0 and read back; the pooled Parcel is
        // recycled even when reading throws.
        android.os.Parcel p = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** As the phone's "clear data": closes the app's screens and empties its preference files. */
    private void clearData() {
        while (!stack.isEmpty()) finish(stack.pop());
        // list() gives null when the directory does not exist, treated as no files.
        String[] files = new java.io.File(app.getApplicationInfo().dataDir, "shared_prefs").list();
        for (String f : files == null ? new String[0] : files) {
            // A file such as "settings.xml" is opened as "settings"; clear and commit empty its
            // contents on disk right away, and no other app data is touched.
            app.getSharedPreferences(f.replaceFirst("\\.xml$", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private void finish(Entry e) {
        // A stopped screen is only destroyed; a shown one is paused and stopped first, as when it
        // finishes.
        if (!e.stopped) e.controller.pause().stop();
        e.controller.destroy();
    }

    /** Runs the main looper and the app's threads until nothing happens for quietMs (at most 15 s). */
    public void settle(long quietMs) {
        // The 15 s cap counts from the call, so a steady stream of work cannot keep a step running
        // forever.
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMs) {
            // Pending looper work is checked before idling, so work queued since the last round
            // counts as activity.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            // Each round advances the looper's clock by 50 ms, while quietMs is measured in real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (top() != null) computeScroll(top().getWindow().getDecorView());
            busy |= followStarts();
            busy |= sweepFinished();
            busy |= allowPermissions();
            // Any work, start, finish or permission answer restarts the quiet period, e.g.
            // settle(800) returns after 800 real ms with none of these.
            if (busy) quietSince = System.currentTimeMillis();
            try {
                // The real pause lets the app's own threads run and post their results back to the
                // main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Advances running scroll animations (a pager's smooth scroll), as the phone's frame drawing does. */
    private static void computeScroll(View v) {
        v.computeScroll();
        // Visits the tree depth first, parent before children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) computeScroll(((ViewGroup) v).getChildAt(i));
    }

    private boolean followStarts() {
        boolean any = false;
        // Each service started with an explicit component is built, created and given one start
        // command; implicit ones are taken off the queue and skipped.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {   // the phone runs each service of the app it starts
            if (next.getComponent() == null) continue;
            try {
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Service.class), next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            any = true;
        }
        Deque<Intent> started = new ArrayDeque<>(); // the shadow hands the starts back newest first
        // Pushing each onto a deque reverses them, so the loop below starts them oldest first.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.push(i);
        for (Intent next : started) {
            int requestCode = -1;
            // The topmost screen whose next start-for-result matches this intent gets its request
            // code; filterEquals compares action, data, type, component and categories, not
            // extras.
            for (Entry e : stack) {
                ShadowActivity.IntentForResult r = shadowOf(e.controller.get()).peekNextStartedActivityForResult();
                if (r != null && r.intent.filterEquals(next)) {
                    // Taking the matched request off that screen keeps it from matching a later
                    // start too.
                    shadowOf(e.controller.get()).getNextStartedActivityForResult();
                    requestCode = r.requestCode;
                    break;
                }
            }
            // The new screen can start others in turn, which a later round picks up.
            start(next, requestCode);
            any = true;
        }
        return any;
    }

    /** The user answers the phone's permission dialog as the last permission step said (allow by default). */
    private boolean allowPermissions() {
        Activity a = top();
        ShadowActivity.PermissionsRequest r = a == null ? null : shadowOf(a).getLastRequestedPermission();
        // No request, or the one already answered, means nothing to do this round.
        if (r == null || r == answered) return false;
        answered = r;
        // Java zero-fills the array, and 0 is PERMISSION_GRANTED, so on the grant path every
        // result reads as granted.
        int[] results = new int[r.requestedPermissions.length];
        if ("grant".equals(permissionAnswer)) shadowOf(app).grantPermissions(r.requestedPermissions);
        else for (int i = 0; i < results.length; i++) {
            // Only "deny" lets the app show a rationale later; other denials set it off.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(r.requestedPermissions[i], "deny".equals(permissionAnswer));
            results[i] = PackageManager.PERMISSION_DENIED;
        }
        org.robolectric.util.ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false); // the request is over
        // Empty arrays are what an activity gets when the permission dialog is dismissed without
        // an answer.
        if ("interrupt".equals(permissionAnswer)) a.onRequestPermissionsResult(r.requestCode, new String[0], new int[0]);
        else a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        return true;
    }

    private boolean sweepFinished() {
        boolean any = false;
        // Iterates a copy, as entries are removed from the stack inside the loop.
        for (Entry e : new ArrayList<>(stack)) {
            if (!e.controller.get().isFinishing()) continue;
            // Only a finishing top screen hands a result down and brings the one below back; a
            // finishing screen further down is just destroyed.
            boolean wasTop = e == stack.peek();
            stack.remove(e);
            Entry below = stack.peek();
            if (wasTop && below != null) {
                if (e.requestCode >= 0) {
                    ShadowActivity s = shadowOf(e.controller.get());
                    // The result goes to the new top with the finished screen's start intent,
                    // before it is resumed, matching a phone's onActivityResult before onResume;
                    // the result data is parcelled as across processes.
                    shadowOf(below.controller.get()).receiveResult(e.intent, s.getResultCode(), s.getResultIntent() == null ? null : parcelled(s.getResultIntent()));
                }
                // Order follows a phone: the finishing screen pauses, the one below restarts if
                // stopped and resumes, and only then does the finished one stop and get destroyed.
                if (!e.stopped) e.controller.pause();
                if (below.stopped) below.controller.restart();
                below.controller.resume();
                below.stopped = false;
                e.stopped = true;
                e.controller.stop();
                e.controller.destroy();
            } else {
                finish(e);
            }
            any = true;
        }
        return any;
    }

    // ---- views ----

    private Dialog dialog() {
        // Dismissed dialogs stay in the shown list, so the newest one still showing is picked.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    private int id(String name) {
        // getIdentifier returns 0 for a name with no id resource, turned into an error here.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id named " + name);
        return id;
    }

    /** A shown view by id name or by its visible text, in the dialog first. */
    public View find(String key) {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) roots.add(dialog().getWindow().getDecorView());
        // Popup windows are put at the front, so the search order is shown popups, then the
        // dialog, then the activity.
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) if (w.getClass().getSimpleName().equals("PopupDecorView") && w.isShown()) roots.add(0, w);
        roots.add(top().getWindow().getDecorView());
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        // Each root is searched by id and then by text before the next root, so a match in a popup
        // or dialog wins over the screen behind.
        for (View root : roots) {
            // The on-screen search picks the visible one among views sharing an id, such as a
            // pager's pages; findViewById is the fallback when none is on screen and counts only
            // if shown.
            View v = id != 0 ? onScreen(root, id) : null;
            if (v == null && id != 0) v = root.findViewById(id);
            if (v != null && v.isShown()) return v;
            v = byText(root, key);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("nothing shown as " + key);
    }

    /** The first shown view with the id that is on screen (not on a pager's side page). */
    private static View onScreen(View v, int id) {
        if (!v.isShown()) return null;
        // getGlobalVisibleRect is false for a view clipped out by its parents, such as a pager's
        // side page.
        if (v.getId() == id && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static View byText(View v, String text) {
        if (!v.isShown()) return null;
        // Text must equal the trimmed text exactly; a content description also matches, which
        // finds image buttons by their label.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v.getContentDescription() != null && text.equals(v.getContentDescription().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(View v) {
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        if (target.isClickable()) {
            // A disabled clickable view gets nothing, as a phone ignores its taps.
            if (target.isEnabled()) target.performClick();
        } else for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // With no clickable ancestor, a down and an up at the view's centre go to the view
            // itself for its touch listeners.
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        }
    }

    private void item(View list, int position) {
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            // Scrolling and then measuring and laying out at the current size binds the row now
            // instead of on the next frame, so its holder can be found.
            rv.scrollToPosition(position);
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
            if (holder == null) throw new IllegalArgumentException("no item " + position);
            // The first clickable view in the row, depth first and starting with the row itself,
            // takes the tap; otherwise the row is clicked.
            View target = clickable(holder.itemView);
            (target != null ? target : holder.itemView).performClick();
        } else if (list instanceof Spinner) {
            ((Spinner) list).setSelection(position); // as the tapped row of its drop-down does
        } else {
            AdapterView<?> av = (AdapterView<?>) list;
            // A new row view, made with no view to reuse, is passed as the clicked view along with
            // the position and its item id.
            av.performItemClick(av.getAdapter().getView(position, null, av), position, av.getItemIdAtPosition(position));
        }
    }

    /** False when the options menu in the activity's bar has the item disabled: a phone does not pick it. */
    private static boolean optionEnabled(View v, int id) {
        if (v instanceof android.support.v7.widget.ActionMenuView) {
            android.view.Menu menu = ((android.support.v7.widget.ActionMenuView) v).peekMenu();
            if (menu != null && menu.findItem(id) != null) return menu.findItem(id).isEnabled();
        }
        // One disabled match anywhere in the tree gives false; an item found nowhere counts as
        // enabled.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (!optionEnabled(((ViewGroup) v).getChildAt(i), id)) return false;
        return true;
    }

    /** Long-presses row FROM of the list and drags it down or up until it passes row TO, then lets go. */
    private void drag(RecyclerView rv, int from, int to) {
        // dy runs from row FROM's top to row TO's top plus 10 px past it, e.g. tops at 100 and 300
        // moving down give 210.
        View a = rv.findViewHolderForAdapterPosition(from).itemView, b = rv.findViewHolderForAdapterPosition(to).itemView;
        float x = a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f, dy = b.getTop() - a.getTop() + (to > from ? 10 : -10);
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for 1000 ms of looper time passes the long-press timeout, so the drag
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int i = 1; i <= 40; i++) {
            // 40 moves of dy/40 each, e.g. 5.25 px for dy 210, with 100 ms idled after each so
            // drag scrolling and swap animations run.
            rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 40, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Pulls the list down from its top; when the spinner starts, calls its listener as the ended spin animation does. */
    private void pull(View v) throws ReflectiveOperationException {
        long t = android.os.SystemClock.uptimeMillis();
        // 22 events: a down at y 10, moves every 30 px down to y 610, and an up at y 610, since i
        // is capped at 20.
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 21 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), action, v.getWidth() / 2f, 10 + Math.min(i, 20) * 30, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The view must be a SwipeRefreshLayout; the listener is private, so it is read
        // reflectively.
        if (((android.support.v4.widget.SwipeRefreshLayout) v).isRefreshing()) {
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
        }
    }

    private static View clickable(View v) {
        // Depth first, returning the view itself when it is clickable.
        if (v.isClickable()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    private void dialogButton(String which) {
        Dialog d = dialog();
        if (d == null) throw new IllegalStateException("no dialog shown");
        // -1, -2 and -3 are the platform's positive, negative and neutral button values; any other
        // word is a button's text, e.g. "dialog Retry".
        int button = "positive".equals(which) ? -1 : "negative".equals(which) ? -2 : "neutral".equals(which) ? -3 : 0;
        View v = null;
        if (button != 0 && d instanceof android.support.v7.app.AlertDialog) {
            v = ((android.support.v7.app.AlertDialog) d).getButton(button);
        } else if (button != 0 && d instanceof android.app.AlertDialog) {
            v = ((android.app.AlertDialog) d).getButton(button);
        }
        // When the dialog has no such button, the word is looked up as text in the dialog.
        click(v != null ? v : byText(d.getWindow().getDecorView(), which));
    }

    // ---- host events ----

    /** The phone's keyboard comes up: an input method whose process serves more than one client. */
    private void keyboard() {
        // The same process name ties this input method to the running service record below.
        android.view.inputmethod.InputMethodInfo ime = new android.view.inputmethod.InputMethodInfo("host.ime", "host.ime.Keyboard", "Keyboard", null);
        ime.getServiceInfo().processName = "host.ime";
        shadowOf((android.view.inputmethod.InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setInputMethodInfoList(java.util.Collections.singletonList(ime));
        android.app.ActivityManager.RunningServiceInfo service = new android.app.ActivityManager.RunningServiceInfo();
        service.process = "host.ime";
        // The service record says that process serves two clients.
        service.clientCount = 2;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(java.util.Collections.singletonList(service));
    }

    /** A finger's tap: touch down and up at the view's centre, so touch listeners see it too. */
    private static void press(View v) {
        // Unlike click, no clickable ancestor is looked for and no enabled check is made: the
        // events go to the view itself.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        }
    }

    /**
     * Answers the last activity started for a result outside the app: "OK [uri]" or "CANCELED". A gallery hands back
     * the uri (a missing file:// picture is made first); a camera writes a picture to its EXTRA_OUTPUT.
     */
    private void result(String arg) throws Exception {
        String[] a = arg.split("\\s+");
        boolean ok = "OK".equals(a[0]);
        Intent data = a.length > 1 ? new Intent().setData(Uri.parse(a[1])) : null;
        Uri output = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.io.File f = data != null && "file".equals(data.getData().getScheme()) ? new java.io.File(data.getData().getPath()) : null;
        if (ok && (f != null && !f.exists() || f == null && output != null)) {
            if (f == null) { // the camera writes the file its media-store row names
                // The path comes from the output row's DATA column; its parent directories are
                // made so the write succeeds.
                try (android.database.Cursor c = app.getContentResolver().query(output, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                    c.moveToFirst();
                    f = new java.io.File(c.getString(0));
                    f.getParentFile().mkdirs();
                }
            }
            try (OutputStream o = new FileOutputStream(f)) {
                // A 320 by 200 picture in one colour, saved as JPEG at quality 90.
                Bitmap bmp = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
                bmp.eraseColor(0xFF3A7BD5);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
        }
        // The result goes to the shown screen with the request's intent, so the shadow can match
        // it to the pending request.
        shadowOf(top()).receiveResult(outside.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        outside = null;
    }

    private void push(String data) {
        Map<String, String> map = new HashMap<>();
        // "type=topic; id=42" gives type to topic and id to 42; a pair with no key or no '=' is
        // dropped, a value keeps any later '=', and a repeated key keeps its last value.
        for (String pair : data.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        // A new service instance is created for each push and given the message directly, as the
        // messaging library does on delivery.
        Robolectric.buildService(EvdezoNotificationReceiveService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("host").setData(map).build());
    }

    /** Taps the index-th newest notification by posting time; one that cancels itself on a tap goes, as on a phone. */
    private void openNotification(int index) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<StatusBarNotification> all = new ArrayList<>(java.util.Arrays.asList(nm.getActiveNotifications()));
        // Sorted by post time, newest first, so index 0 is the newest; an index past the end
        // throws.
        all.sort(java.util.Comparator.comparingLong(StatusBarNotification::getPostTime).reversed());
        StatusBarNotification tapped = all.get(index);
        // An auto-cancel notification is removed before its intent fires, as a tap on a phone
        // does.
        if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(tapped.getTag(), tapped.getId());
        tapped.getNotification().contentIntent.send();
    }

    /** The phone gets the app PACKAGE installed, as its owner would. */
    private void install(String pkg) {
        // A bare package record is enough for lookups of that package name to find it installed.
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    // ---- output ----

    public void print(String step) {
        out.println("> " + step);
        Activity a = top();
        out.println("  activity: " + (a == null ? "(none)" : a.getClass().getSimpleName()));
        // The server reply is printed with the step after the server step and then cleared.
        if (answer != null) out.println("  server: " + answer);
        answer = null;
        if (a != null) out.println("  texts: " + texts(a.getWindow().getDecorView()));
        Dialog d = dialog();
        if (d != null) out.println("  dialog: " + texts(d.getWindow().getDecorView()));
        // Only a rise in the toast count since the last print is reported, and only the latest
        // toast's text.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!shadowOf(nm).getAllNotifications().isEmpty()) {
            // Counts every notification the shadow has recorded.
            out.println("  notifications: " + shadowOf(nm).getAllNotifications().size());
        }
        String png = System.getProperty("screenshot");
        // With -Dscreenshot=shot.png the prints write shot-0.png, shot-1.png and so on.
        if (png != null && a != null) screenshot(a.getWindow().getDecorView(), png.replace(".png", "") + "-" + (shots++) + ".png");
    }

    public static String texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // Texts are joined with " | " in tree order.
        return String.join(" | ", texts);
    }

    private static void collect(View v, List<String> texts) {
        // A hidden view hides its whole subtree.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            String t = String.valueOf(((TextView) v).getText()).trim();
            // An empty edit field shows its hint in brackets, e.g. "[Email]", so an empty field
            // still shows in the output.
            if (v instanceof EditText && t.isEmpty() && ((TextView) v).getHint() != null) {
                t = "[" + ((TextView) v).getHint() + "]";
            }
            // Newlines become spaces so each screen's texts stay on one line.
            if (!t.isEmpty()) texts.add(t.replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private void screenshot(View root, String path) {
        // A view not laid out yet has width 0, and a bitmap cannot have a zero size, so nothing is
        // drawn.
        if (root.getWidth() == 0) return;
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (OutputStream o = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
            out.println("  screenshot: " + path);
        } catch (Exception e) {
            // A failed write is printed, and the play goes on.
            out.println("  screenshot failed: " + e);
        }
    }
}
