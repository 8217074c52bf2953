package com.almelia.news;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Service;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a person's steps on the app under Robolectric: starts activities, follows every activity the app starts and
 * every dialog it shows, clicks by id name or text, types, goes back, idles the main looper while HTTP threads finish,
 * and reads the screen. Used by the start (StartApp) and by the tests.
 */
public class AppDriver {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Dialog lastDialog;
    private android.widget.Toast lastToast;
    private final java.util.Map<String, Service> services = new java.util.HashMap<>();
    private int startId;
    private boolean servicesReady;
    /** Started activity -> {the activity that started it for a result, its intent}, so the result goes back as on a phone. */
    private final java.util.Map<Activity, Object[]> requests = new java.util.HashMap<>();
    public boolean verbose;

    /** Starts the MAIN/LAUNCHER activity of the manifest. */
    public AppDriver launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(app.getPackageName(), info.activityInfo.name));
        open(main);
        return this;
    }

    /**
     * Plays one step: click:ID_OR_TEXT, type:ID=TEXT, link:URL (a tap on a link of the page), back, wait:SECONDS, shot:NAME, start:.Activity,
     * view:URI (a deep link), push:PAYLOAD / vendorpush:PAYLOAD (a push notification's tap), typepicture:ID (the picture's code),
     * typesms:ID=PHONE (the last SMS code sent to the phone), key:ID (the keyboard's action key), allow / deny (the permission request)
     */
    public void step(String step) throws Exception {
        play(step);
        follow();
    }

    /** Plays steps separated by ';' (with -Dtrace=true each is reported). */
    public AppDriver steps(String steps) throws Exception {
        for (String step : steps.split(";")) {
            step(step);
            if (Boolean.getBoolean("trace")) report(step);
        }
        return this;
    }

    /** Idles until the condition holds, failing with the screen after the given seconds. */
    public void until(java.util.function.BooleanSupplier done, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) idle(200);
        if (!done.getAsBoolean())
            throw new AssertionError("waited " + seconds + "s; screen " + top().getClass().getSimpleName() + " " + texts() + " toast " + toast());
    }

    public void play(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "click": {
                View v = find(arg);
                if (v == null) { System.out.println("!! nothing to click: " + arg); return; }
                View target = v;
                while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                    if (target.getParent() instanceof android.widget.AdapterView) {
                        // a row of a list: the list takes the tap as a phone's touch gives it
                        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                        int position = list.getPositionForView(target);
                        list.performItemClick(target, position, list.getItemIdAtPosition(position));
                        idle(300);
                        return;
                    }
                    View under = under(target);
                    if (under != null) { target = under; break; }
                    target = (View) target.getParent();
                }
                (target != null && target.isClickable() ? target : v).performClick();
                idle(300);
                break;
            }
            case "type": {
                String id = arg.substring(0, arg.indexOf('=')), text = arg.substring(arg.indexOf('=') + 1);
                View v = find(id);
                if (v instanceof TextView) ((TextView) v).setText(text); else System.out.println("!! no field: " + id);
                idle(100);
                break;
            }
            case "back":
                if (dialog() != null) dialog().onBackPressed(); else back(top());
                idle(300);
                break;
            case "wait":
                idle((long) (Double.parseDouble(arg) * 1000));
                break;
            case "shot":
                shot(arg);
                break;
            case "link": {
                android.webkit.WebView web = webView(top().getWindow().getDecorView());
                if (web == null) { System.out.println("!! no page for " + arg); return; }
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, arg)) web.loadUrl(arg);
                idle(300);
                break;
            }
            case "start": {
                String cls = arg.startsWith(".") ? "com.almelia.news" + arg : arg;
                open(new Intent().setClassName(RuntimeEnvironment.getApplication(), cls));
                break;
            }
            case "view": {
                // a deep link as the system sends it: a VIEW intent resolved through the manifest's intent filters
                Application app = RuntimeEnvironment.getApplication();
                Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE);
                ResolveInfo info = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
                if (info == null) { System.out.println("!! no activity for " + arg); return; }
                open(view.setClassName(info.activityInfo.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
            case "push": {
                // a tap on a notification of the push service's own channel: the service hands it to the app's click handler
                com.umeng.message.UmengNotificationClickHandler handler = com.umeng.message.PushAgent.getInstance(RuntimeEnvironment.getApplication()).getNotificationClickHandler();
                if (handler == null) { System.out.println("!! the app gave the push service no click handler"); return; }
                com.umeng.message.entity.UMessage message = new com.umeng.message.entity.UMessage();
                message.custom = arg;
                runningTasks();
                handler.dealWithCustomAction(RuntimeEnvironment.getApplication(), message);
                openStartedWithoutTask();
                break;
            }
            case "vendorpush": {
                // a tap on a notification of a phone maker's channel: the push service opens PushActivity with the message's body
                String body = new org.json.JSONObject().put("body", new org.json.JSONObject().put("custom", arg)).toString();
                runningTasks();
                open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.almelia.news.PushActivity")
                        .putExtra("body", body).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
            case "typepicture": {
                // a person types the code the picture shows
                play("type:" + arg + "=" + com.almelia.news.util.GenerateCode.getInstance().getCode());
                break;
            }
            case "typesms": {
                // a person types the last SMS code the phone received
                String id = arg.substring(0, arg.indexOf('=')), phone = arg.substring(arg.indexOf('=') + 1);
                String code = ServerSetup.start().lastSmsCode(phone);
                if (code == null) { System.out.println("!! no SMS code sent to " + phone); return; }
                play("type:" + id + "=" + code);
                break;
            }
            case "key": {
                // the keyboard's action key on the field: the action the field gives the keyboard
                View v = find(arg);
                if (!(v instanceof TextView)) { System.out.println("!! no field: " + arg); return; }
                android.view.inputmethod.EditorInfo editor = new android.view.inputmethod.EditorInfo();
                v.onCreateInputConnection(editor);
                ((TextView) v).onEditorAction(editor.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
                idle(300);
                break;
            }
            case "allow":
            case "deny":
                answerPermissions(verb.equals("allow"));
                idle(300);
                break;
            default:
                System.out.println("!! unknown step " + step);
        }
    }

    /** The system's permission request still waiting for the person's answer: {the asking activity, its request}. */
    private Object[] permissionRequest;

    /** The person's answer to the system's permission request: granted permissions stay granted, as on a phone. */
    private void answerPermissions(boolean allow) {
        if (permissionRequest == null) { System.out.println("!! no permission request"); return; }
        Intent request = (Intent) permissionRequest[1];
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // once denied, the system tells the app to explain before it asks again
        for (String name : names) if (!allow) shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(name, true);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf((Activity) permissionRequest[0]).receiveResult(request, Activity.RESULT_OK, answer);
        permissionRequest = null;
    }

    /** The phone's list of running tasks: the app's task while any of its activities is open (the push click asks it). */
    private void runningTasks() {
        android.app.ActivityManager manager = (android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.peekLast().get().getComponentName();
            task.topActivity = top().getComponentName();
            tasks.add(task);
        }
        shadowOf(manager).setTasks(tasks);
    }

    /** With none of its activities open, the activity the app starts begins a new task. */
    private void openStartedWithoutTask() throws Exception {
        Intent next = stack.isEmpty() ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
        if (next != null && next.getComponent() != null) open(next);
    }

    /** The clickable view drawn under the view's centre among its earlier siblings: a phone's touch falls through to it. */
    private static View under(View v) {
        ViewGroup parent = (ViewGroup) v.getParent();
        android.graphics.Rect hit = new android.graphics.Rect();
        v.getHitRect(hit);
        int x = hit.centerX(), y = hit.centerY();
        for (int i = parent.indexOfChild(v) - 1; i >= 0; i--) {
            View sibling = parent.getChildAt(i);
            sibling.getHitRect(hit);
            if (sibling.isClickable() && sibling.getVisibility() == View.VISIBLE && hit.contains(x, y)) return sibling;
        }
        return null;
    }

    /** The first WebView under the view, whose links the link: step taps (Robolectric draws no page to tap on). */
    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** Back as a phone before SDK 33 plays it: the app's own back handling where it has one, else the activity's finish(). */
    private static void back(Activity a) throws Exception {
        boolean own = a instanceof androidx.activity.ComponentActivity
                && ((androidx.activity.ComponentActivity) a).getOnBackPressedDispatcher().hasEnabledCallbacks();
        for (Class<?> c = a.getClass(); !own && c.getName().startsWith("com.almelia."); c = c.getSuperclass()) {
            try { c.getDeclaredMethod("onBackPressed"); own = true; } catch (NoSuchMethodException ignored) { }
        }
        if (own) a.onBackPressed(); else a.finish();
    }

    /** Idles the main looper in small slices of real and virtual time, so HTTP and background threads can post back. */
    public void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            runMain(50);
            follow();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end || (httpBusy() && System.currentTimeMillis() < end + 15000));
        runMain(0);
    }

    /**
     * Runs the main looper's due tasks and moves its clock on by millis in 10 ms steps: a task that posts itself again
     * (a scroll checker waiting for its Scroller) runs once a step, as once a frame on a phone, instead of holding the clock.
     */
    private static void runMain(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long t = 0; ; t += 10) {
            for (int i = 0; i < 1000 && !main.isIdle(); i++) main.runOneTask();
            if (t >= millis) return;
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    /** True while a thread is inside an HTTP request, so a step on a busy machine waits for the answer it expects. */
    private static boolean httpBusy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement f : stack)
                if (f.getClassName().startsWith("com.loopj.android.http.AsyncHttpRequest") || f.getClassName().endsWith("www.protocol.http.HttpURLConnection"))
                    return true;
        return false;
    }

    public void open(Intent intent) throws Exception {
        if (!servicesReady) {
            // FileProvider keeps the folders of the first test's Application; each test has folders of its own
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            bindableServices();
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.peek().pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.push(c);
        c.setup();
        c.visible();
        if (verbose) System.out.println("== started " + cls.getName());
    }

    /** Creates the app's services that hand out a binder, as a phone does on binding, so the app's bindService connects. */
    private void bindableServices() throws Exception {
        servicesReady = true;
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo s : info.services == null ? new ServiceInfo[0] : info.services) {
            Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
            try { cls.getDeclaredMethod("onBind", Intent.class); } catch (NoSuchMethodException e) { continue; }
            Intent intent = new Intent(app, cls);
            Service service = create(cls, intent);
            services.put(s.name, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
        }
    }

    /** A service attached and created as the system does it; the lifecycle is called directly, as Robolectric's controller
     *  would also idle the main looper, which never ends while a task posts itself again. */
    private static Service create(Class<? extends Service> cls, Intent intent) {
        Service service = Robolectric.buildService(cls, intent).get();
        service.onCreate();
        return service;
    }

    /** Runs each service the app started: created once, then given each start command. */
    private void startedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue;
            String name = intent.getComponent().getClassName();
            try {
                Service service = services.get(name);
                if (service == null) services.put(name, service = create(Class.forName(name).asSubclass(Service.class), intent));
                service.onStartCommand(intent, 0, ++startId);
            } catch (Exception e) { System.out.println("!! service " + name + ": " + e); }
        }
    }

    /** Follows every activity the app started and every activity that finished. */
    private void follow() {
        try {
            startedServices();
            boolean changed = true;
            while (changed) {
                changed = false;
                if (!stack.isEmpty()) {
                    Activity caller = top();
                    // Robolectric hands the newest start first; a phone stacks them oldest first, the newest on top
                    Deque<Object[]> started = new ArrayDeque<>();
                    while (true) {
                        ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
                        Intent next = r != null ? shadowOf(caller).getNextStartedActivity() : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                        if (next == null) break;
                        started.push(new Object[] {next, r});
                    }
                    for (Object[] start : started) {
                        Intent next = (Intent) start[0];
                        ShadowActivity.IntentForResult r = (ShadowActivity.IntentForResult) start[1];
                        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) && r != null) {
                            permissionRequest = new Object[] {caller, r.intent};
                            System.out.println("   permission asked: " + java.util.Arrays.toString(next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                        }
                        if (next.getComponent() == null) continue;
                        open(next);
                        if (r != null && r.requestCode >= 0) requests.put(top(), new Object[] {caller, r.intent});
                        changed = true;
                    }
                }
                while (!stack.isEmpty() && top().isFinishing()) {
                    ActivityController<? extends Activity> done = stack.pop();
                    if (verbose) System.out.println("== finished " + done.get().getClass().getName());
                    try { done.pause().stop().destroy(); } catch (Throwable ignored) { }
                    Object[] request = requests.remove(done.get());
                    if (request != null && !stack.isEmpty() && stack.peek().get() == request[0]) {
                        try {
                            shadowOf((Activity) request[0]).receiveResult((Intent) request[1], shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                        } catch (RuntimeException e) { System.out.println("!! result: " + e); }
                    }
                    if (!stack.isEmpty()) { stack.peek().restart().resume(); }
                    changed = true;
                }
            }
        } catch (Exception e) {
            System.out.println("!! follow: " + e);
            e.printStackTrace(System.out);
        }
    }

    /** Ends every activity still open, so their EventBus subscribers and handlers go with them (the next test starts clean). */
    public void close() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.pop();
            try { c.pause().stop(); } catch (Throwable ignored) { }
            try { c.destroy(); } catch (Throwable ignored) { }
        }
        for (Service service : services.values()) try { service.onDestroy(); } catch (Throwable ignored) { }
        services.clear();
    }

    public Activity top() {
        return stack.peek().get();
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null && d.getWindow() != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    public View find(String idOrText) {
        List<View> roots = new ArrayList<>();
        roots.add(root());
        if (!stack.isEmpty()) roots.add(top().getWindow().getDecorView());
        int id = top().getResources().getIdentifier(idOrText, "id", top().getPackageName());
        for (View r : roots) {
            if (id != 0) {
                View v = findVisible(r, id);
                if (v != null) return v;
            }
            View v = findText(r, idOrText);
            if (v != null) return v;
        }
        return null;
    }

    private static View findVisible(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findVisible(g.getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof EditText) out.add("[" + name(v) + ": " + ((EditText) v).getText() + "]");
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString().replace('\n', ' '));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    private static String name(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "?"; }
    }

    public void report(String step) {
        System.out.println("---- after '" + step + "': activity " + (stack.isEmpty() ? "none" : top().getClass().getName()));
        if (stack.isEmpty()) return;
        List<String> t = new ArrayList<>();
        texts(top().getWindow().getDecorView(), t);
        System.out.println("   texts: " + t);
        Dialog d = dialog();
        if (d != null && d != lastDialog) System.out.println("   new dialog: " + d.getClass().getName());
        if (d != null) {
            List<String> dt = new ArrayList<>();
            texts(d.getWindow().getDecorView(), dt);
            System.out.println("   dialog texts: " + dt);
        }
        lastDialog = d;
        // each toast once, kept for toast() (a test may trace its steps)
        if (ShadowToast.getLatestToast() != lastToast) System.out.println("   toast: " + toast());
        lastToast = ShadowToast.getLatestToast();
    }

    public void shot(String name) throws Exception {
        View v = root();
        int w = Math.max(v.getWidth(), 1), h = Math.max(v.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/shots");
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + f.getAbsolutePath());
    }

    /** The text of the latest toast (of a toast with its own view, the texts it shows), or null. */
    public String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        android.widget.Toast latest = ShadowToast.getLatestToast();
        if (t == null && latest != null && latest.getView() != null && !toastTexts(latest.getView()).isEmpty()) t = toastTexts(latest.getView());
        return t == null ? null : t.toString();
    }

    /** The texts of a toast's own view, which is never attached to a window here. */
    private static String toastTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        String t = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String child = toastTexts(((ViewGroup) v).getChildAt(i));
            t = t.isEmpty() || child.isEmpty() ? t + child : t + " " + child;
        }
        return t;
    }

    /** The visible texts of the top activity and of the showing dialog. */
    public List<String> texts() {
        List<String> t = new ArrayList<>();
        if (!stack.isEmpty()) texts(top().getWindow().getDecorView(), t);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) texts(d.getWindow().getDecorView(), t);
        return t;
    }
}
