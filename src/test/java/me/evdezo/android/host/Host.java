package me.evdezo.android.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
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
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public final Application app = prepareApp();
    private final Deque<Entry> stack = new ArrayDeque<>();
    private Entry outside;
    private final PrintStream out;
    private int toasts = ShadowToast.shownToastCount();
    private int shots;

    public Host(PrintStream out) {
        this.out = out;
    }

    /**
     * Creates the app as a phone without Play services would (the ad-id service can't be bound), so the test
     * class must be @LazyApplication(ON); then gives Fresco heap memory, as the JVM has no libimagepipeline.
     */
    public static Application prepareApp() {
        try {
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Method unbindable = ShadowInstrumentation.class.getDeclaredMethod("declareActionUnbindable", String.class);
            unbindable.setAccessible(true);
            unbindable.invoke(instrumentation, "com.google.android.gms.ads.identifier.service.START");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setPoolFactory(new HeapPoolFactory()).build());
        return app;
    }

    /** Starts the launcher activity, as the phone does when its icon is tapped. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs one step line; returns false for an unknown step. */
    public boolean step(String line) throws Exception {
        String[] p = line.trim().split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "tap": click(find(arg)); break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
                TextView field = (TextView) find(a[0]);
                field.requestFocus();
                field.setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "enter": {
                TextView field = (TextView) find(arg);
                int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                field.onEditorAction(action == 0 ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "item": {
                String[] a = arg.split("\\s+");
                item(find(a[0]), Integer.parseInt(a[1]));
                break;
            }
            case "menu": shadowOf(top()).clickMenuItem(id(arg)); break;
            case "dialog": dialogButton(arg); break;
            case "back": top().onBackPressed(); break;
            case "wait": settle(Long.parseLong(arg)); break;
            case "push": push(arg); break;
            case "open-notification": openNotification(arg.isEmpty() ? 0 : Integer.parseInt(arg)); break;
            case "deeplink": start(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)), -1); break;
            case "referrer":
                app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                        .putExtra("referrer", arg));
                break;
            case "press": press(find(arg)); break;
            case "permission": permission(arg); break;
            case "result": result(arg); break;
            default: return false;
        }
        settle(800);
        return true;
    }

    /** Plays the steps, printing the screen after the start and after each step. */
    public void play(List<String> lines) throws Exception {
        launch();
        print("start");
        settle(1500);
        print("(settled)");
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            if (!step(line)) out.println("host: unknown step: " + line);
            print(line.trim());
        }
    }

    // ---- activities ----

    void start(Intent intent, int requestCode) {
        ComponentName cn = intent.getComponent();
        if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
            ResolveInfo ri = cn == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
            if (ri == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
                out.println("host: the phone opens " + intent.toUri(0) + " outside the app");
                if (requestCode >= 0) outside = new Entry(null, intent, requestCode);
                return;
            }
            intent = new Intent(intent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            cn = intent.getComponent();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) finish(stack.pop());
        }
        Entry below = stack.peek();
        if (below != null && !below.stopped) below.controller.pause();
        try {
            Class<? extends Activity> type = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            Entry entry = new Entry(Robolectric.buildActivity(type, intent), intent, requestCode);
            stack.push(entry);
            entry.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void finish(Entry e) {
        if (!e.stopped) e.controller.pause().stop();
        e.controller.destroy();
    }

    /** Runs the main looper and the app's threads until nothing happens for quietMs (at most 15 s). */
    public void settle(long quietMs) {
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMs) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            busy |= followStarts();
            busy |= sweepFinished();
            if (busy) quietSince = System.currentTimeMillis();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean followStarts() {
        boolean any = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            int requestCode = -1;
            for (Entry e : stack) {
                ShadowActivity.IntentForResult r = shadowOf(e.controller.get()).peekNextStartedActivityForResult();
                if (r != null && r.intent.filterEquals(next)) {
                    shadowOf(e.controller.get()).getNextStartedActivityForResult();
                    requestCode = r.requestCode;
                    break;
                }
            }
            start(next, requestCode);
            any = true;
        }
        return any;
    }

    private boolean sweepFinished() {
        boolean any = false;
        for (Entry e : new ArrayList<>(stack)) {
            if (!e.controller.get().isFinishing()) continue;
            boolean wasTop = e == stack.peek();
            stack.remove(e);
            Entry below = stack.peek();
            if (wasTop && below != null) {
                if (e.requestCode >= 0) {
                    ShadowActivity s = shadowOf(e.controller.get());
                    shadowOf(below.controller.get()).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
                }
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
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id named " + name);
        return id;
    }

    /** A shown view by id name or by its visible text, in the dialog first. */
    public View find(String key) {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) roots.add(dialog().getWindow().getDecorView());
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) if (w.getClass().getSimpleName().equals("PopupDecorView") && w.isShown()) roots.add(0, w);
        roots.add(top().getWindow().getDecorView());
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View root : roots) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v != null && v.isShown()) return v;
            v = byText(root, key);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("nothing shown as " + key);
    }

    private static View byText(View v, String text) {
        if (!v.isShown()) return null;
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
        (target.isClickable() ? target : v).performClick();
    }

    private void item(View list, int position) {
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            rv.scrollToPosition(position);
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
            if (holder == null) throw new IllegalArgumentException("no item " + position);
            View target = clickable(holder.itemView);
            (target != null ? target : holder.itemView).performClick();
        } else {
            AdapterView<?> av = (AdapterView<?>) list;
            av.performItemClick(av.getAdapter().getView(position, null, av), position, av.getItemIdAtPosition(position));
        }
    }

    private static View clickable(View v) {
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
        int button = "positive".equals(which) ? -1 : "negative".equals(which) ? -2 : "neutral".equals(which) ? -3 : 0;
        View v = null;
        if (button != 0 && d instanceof android.support.v7.app.AlertDialog) {
            v = ((android.support.v7.app.AlertDialog) d).getButton(button);
        } else if (button != 0 && d instanceof android.app.AlertDialog) {
            v = ((android.app.AlertDialog) d).getButton(button);
        }
        click(v != null ? v : byText(d.getWindow().getDecorView(), which));
    }

    // ---- host events ----

    /** A finger's tap: touch down and up at the view's centre, so touch listeners see it too. */
    private static void press(View v) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        }
    }

    /** Answers the last permission request: grant, deny, or never (denied with "don't ask again"). */
    private void permission(String answer) {
        ShadowActivity.PermissionsRequest r = shadowOf(top()).getLastRequestedPermission();
        for (String p : r.requestedPermissions) {
            if ("grant".equals(answer)) shadowOf(app).grantPermissions(p);
            else shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, "deny".equals(answer));
        }
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, "grant".equals(answer) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        top().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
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
        if (ok && (data != null && "file".equals(data.getData().getScheme()) || output != null)) {
            java.io.File f = data != null ? new java.io.File(data.getData().getPath()) : null;
            if (f == null || !f.exists()) {
                try (OutputStream o = f != null ? new FileOutputStream(f) : app.getContentResolver().openOutputStream(output)) {
                    Bitmap bmp = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
                    bmp.eraseColor(0xFF3A7BD5);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, o);
                }
            }
        }
        shadowOf(top()).receiveResult(outside.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        outside = null;
    }

    /** The phone's media store, as far as a camera capture needs it: a new row names the file the camera writes. */
    public static class MediaStoreProvider extends ContentProvider {
        private final Map<String, java.io.File> files = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override public Uri insert(Uri uri, ContentValues v) {
            Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
            files.put(row.toString(), new java.io.File(getContext().getCacheDir(), "camera-" + v.getAsString(MediaStore.Images.Media.TITLE)));
            return row;
        }

        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (files.containsKey(uri.toString())) c.addRow(new Object[] {files.get(uri.toString()).getPath()});
            return c;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(files.get(uri.toString()), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private void push(String data) {
        Map<String, String> map = new HashMap<>();
        for (String pair : data.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        Robolectric.buildService(EvdezoNotificationReceiveService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("host").setData(map).build());
    }

    private void openNotification(int index) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        all.get(all.size() - 1 - index).contentIntent.send();
    }

    // ---- output ----

    public void print(String step) {
        out.println("> " + step);
        Activity a = top();
        out.println("  activity: " + (a == null ? "(none)" : a.getClass().getSimpleName()));
        if (a != null) out.println("  texts: " + texts(a.getWindow().getDecorView()));
        Dialog d = dialog();
        if (d != null) out.println("  dialog: " + texts(d.getWindow().getDecorView()));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!shadowOf(nm).getAllNotifications().isEmpty()) {
            out.println("  notifications: " + shadowOf(nm).getAllNotifications().size());
        }
        String png = System.getProperty("screenshot");
        if (png != null && a != null) screenshot(a.getWindow().getDecorView(), png.replace(".png", "") + "-" + (shots++) + ".png");
    }

    public static String texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            String t = String.valueOf(((TextView) v).getText()).trim();
            if (v instanceof EditText && t.isEmpty() && ((TextView) v).getHint() != null) {
                t = "[" + ((TextView) v).getHint() + "]";
            }
            if (!t.isEmpty()) texts.add(t.replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private void screenshot(View root, String path) {
        if (root.getWidth() == 0) return;
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (OutputStream o = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
            out.println("  screenshot: " + path);
        } catch (Exception e) {
            out.println("  screenshot failed: " + e);
        }
    }
}
