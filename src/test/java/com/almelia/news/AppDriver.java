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
 * every dialog it shows, clicks by id name or text, types, scrolls, swipes, drags and touches, plays a page's part
 * (its calls to the app's JavaScript interfaces, its finished loading), goes back, idles the main looper while HTTP
 * threads finish, and reads the screen. Used by the start (StartApp) and by the tests.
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
     * Plays one step: click:ID_OR_TEXT[#N], type:ID=TEXT, link:URL (a tap on a link of the page), back, wait:SECONDS, shot:NAME, start:.Activity,
     * view:URI (a deep link), push:PAYLOAD / vendorpush:PAYLOAD (a push notification's tap), typepicture:ID (the picture's code),
     * typesms:ID=PHONE (the last SMS code sent to the phone), key:ID (the keyboard's action key), allow / deny (the permission request),
     * scroll:down|up|ID_OR_TEXT, swipe:left|right|up|down[=ID_OR_TEXT], drag:FROM=TO, touch:ID_OR_TEXT, js:NAME.method(ARGS), loaded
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
                List<android.webkit.WebView> pages = new ArrayList<>();
                webViews(top().getWindow().getDecorView(), pages);
                if (pages.isEmpty()) { System.out.println("!! no page for " + arg); return; }
                android.webkit.WebView web = pages.get(0);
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
            case "scroll":
                scroll(arg);
                break;
            case "swipe": {
                // swipe:left (the finger moves to the left: the next page), swipe:left=ID_OR_TEXT on that view
                String direction = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
                View v = arg.contains("=") ? find(arg.substring(arg.indexOf('=') + 1)) : root();
                if (v == null) { System.out.println("!! nothing to swipe: " + arg); return; }
                int[] at = centre(v);
                float dx = "left".equals(direction) ? -0.35f : "right".equals(direction) ? 0.35f : 0;
                float dy = "up".equals(direction) ? -0.35f : "down".equals(direction) ? 0.35f : 0;
                gesture(v.getRootView(), at[0] - dx * v.getWidth(), at[1] - dy * v.getHeight(), at[0] + dx * v.getWidth(), at[1] + dy * v.getHeight(), 0, false);
                idle(600);
                break;
            }
            case "drag": {
                // drag:FROM=TO, a long press on FROM, then the finger moves onto TO and lifts
                View from = find(arg.substring(0, arg.indexOf('='))), to = find(arg.substring(arg.indexOf('=') + 1));
                if (from == null || to == null) { System.out.println("!! nothing to drag: " + arg); return; }
                int[] a = centre(from), b = centre(to);
                // the finger carries the item a little past the target's centre, over it
                b[0] += Integer.signum(b[0] - a[0]) * to.getWidth() / 4;
                b[1] += Integer.signum(b[1] - a[1]) * to.getHeight() / 4;
                gesture(from.getRootView(), a[0], a[1], b[0], b[1], android.view.ViewConfiguration.getLongPressTimeout() + 200, true);
                idle(600);
                break;
            }
            case "touch": {
                // a finger's touch and lift on the view itself, for views that react to touch events only
                View v = find(arg);
                if (v == null) { System.out.println("!! nothing to touch: " + arg); return; }
                gesture(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f, 80, false);
                idle(300);
                break;
            }
            case "js":
                js(arg);
                idle(300);
                break;
            case "loaded": {
                // the engine has laid out each page on screen: its WebViewClient hears so, as on a phone
                List<android.webkit.WebView> pages = new ArrayList<>();
                webViews(top().getWindow().getDecorView(), pages);
                for (android.webkit.WebView web : pages) {
                    String url = shadowOf(web).getLastLoadedUrl();
                    if (url == null && shadowOf(web).getLastLoadDataWithBaseURL() != null) url = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
                    if (shadowOf(web).getWebViewClient() != null) shadowOf(web).getWebViewClient().onPageFinished(web, url == null ? "about:blank" : url);
                }
                idle(300);
                break;
            }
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

    /** The view's centre in its window. */
    private static int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    /**
     * A finger on the view (a window's root: coordinates in the window): down at (x0, y0), held for hold ms, moved to
     * (x1, y1) and lifted; with settle it moves slowly and rests before lifting (no fling), as in a drag.
     */
    private static void gesture(View window, float x0, float y0, float x1, float y1, long hold, boolean settle) {
        long down = android.os.SystemClock.uptimeMillis();
        touch(window, down, android.view.MotionEvent.ACTION_DOWN, x0, y0);
        runMain(hold);
        int moves = x0 == x1 && y0 == y1 ? 0 : settle ? 20 : 10;
        for (int i = 1; i <= moves; i++) {
            runMain(settle ? 30 : 16);
            touch(window, down, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves);
        }
        if (settle) {
            runMain(300);
            touch(window, down, android.view.MotionEvent.ACTION_MOVE, x1, y1);
        }
        touch(window, down, android.view.MotionEvent.ACTION_UP, x1, y1);
        runMain(0);
    }

    private static void touch(View window, long down, int action, float x, float y) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
    }

    /** scroll:down / scroll:up moves the list on screen by more than half its height; scroll:ID_OR_TEXT scrolls down until that is on screen. */
    private void scroll(String arg) throws Exception {
        int direction = "up".equals(arg) ? -1 : 1;
        boolean toView = !"up".equals(arg) && !"down".equals(arg);
        for (int i = 0; i < (toView ? 30 : 1); i++) {
            if (toView && onScreen(find(arg))) return;
            View list = list(root(), direction);
            if (list == null) { System.out.println("!! nothing more to scroll to: " + arg); return; }
            int[] at = centre(list);
            float half = list.getHeight() * 0.3f;
            gesture(list.getRootView(), at[0], at[1] + direction * half, at[0], at[1] - direction * half, 0, true);
            idle(300);
        }
        if (toView && !onScreen(find(arg))) System.out.println("!! not reached by scrolling: " + arg);
    }

    /** The largest view on screen that can still scroll that way. */
    private static View list(View v, int direction) {
        View best = null;
        if (!onScreen(v)) return null;
        if (v.canScrollVertically(direction)) best = v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View inner = list(((ViewGroup) v).getChildAt(i), direction);
            if (inner != null && (best == null || inner.getWidth() * inner.getHeight() > best.getWidth() * best.getHeight())) best = inner;
        }
        return best;
    }

    /** True where the view's top left corner lies in its window (a page may be laid out with no size, as the reader's are). */
    private static boolean inWindow(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0] >= 0 && at[0] < v.getRootView().getWidth() && at[1] >= 0 && at[1] < v.getRootView().getHeight();
    }

    /** The WebViews shown under the view; the link: step taps the first one's links (Robolectric draws no page to tap on). */
    private static void webViews(View v, List<android.webkit.WebView> out) {
        if (!v.isShown()) return;
        if (v instanceof android.webkit.WebView) out.add((android.webkit.WebView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * js:NAME.method(ARGUMENTS) calls the object the app registered under NAME on its page, as the page's script would;
     * the arguments are written as in JSON ("text", 2, ["a","b"]), plain words need no quotes.
     */
    private void js(String call) throws Exception {
        String name = call.substring(0, call.indexOf('.')), method = call.substring(call.indexOf('.') + 1, call.indexOf('('));
        org.json.JSONArray args = new org.json.JSONArray("[" + call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) + "]");
        List<android.webkit.WebView> pages = new ArrayList<>();
        webViews(top().getWindow().getDecorView(), pages);
        pages.sort(java.util.Comparator.comparing(web -> !inWindow(web)));
        for (android.webkit.WebView web : pages) {
            Object target = shadowOf(web).getJavascriptInterface(name);
            if (target == null) continue;
            for (java.lang.reflect.Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(method) || m.getParameterTypes().length != args.length()) continue;
                Object[] values = new Object[args.length()];
                for (int i = 0; i < values.length; i++) values[i] = argument(m.getParameterTypes()[i], args, i);
                m.invoke(target, values);
                return;
            }
        }
        System.out.println("!! no page interface for " + call);
    }

    private static Object argument(Class<?> type, org.json.JSONArray args, int i) throws Exception {
        if (args.isNull(i)) return null;
        if (type == int.class || type == Integer.class) return args.getInt(i);
        if (type == long.class || type == Long.class) return args.getLong(i);
        if (type == float.class || type == Float.class) return (float) args.getDouble(i);
        if (type == double.class || type == Double.class) return args.getDouble(i);
        if (type == boolean.class || type == Boolean.class) return args.getBoolean(i);
        if (type == String[].class) {
            org.json.JSONArray list = args.getJSONArray(i);
            String[] out = new String[list.length()];
            for (int j = 0; j < out.length; j++) out[j] = list.getString(j);
            return out;
        }
        return args.get(i).toString();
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
            frame();
            follow();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end || (httpBusy() && System.currentTimeMillis() < end + 15000));
        runMain(0);
    }

    /**
     * The part of a phone's frame that moves scrolling views on: drawing calls each view's computeScroll, which advances
     * a pager's or scroll view's Scroller; Robolectric draws no frame, so a smooth scroll would stop where it started.
     */
    private void frame() {
        if (stack.isEmpty()) return;
        computeScroll(top().getWindow().getDecorView());
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) computeScroll(d.getWindow().getDecorView());
    }

    private static void computeScroll(View v) {
        if (!v.isShown()) return;
        v.computeScroll();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) computeScroll(((ViewGroup) v).getChildAt(i));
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
        // Robolectric settles the main looper with its clock stopped while it moves activities on; a view that posts itself
        // again until its scroll ends (a pull-to-refresh header) would hold it for ever, so the clock goes on as a phone's does.
        Thread clock = new Thread(() -> {
            try {
                for (Thread.sleep(1000); ; Thread.sleep(50)) ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } catch (InterruptedException ignored) { }
        });
        clock.setDaemon(true);
        clock.start();
        try {
            if (!stack.isEmpty()) stack.peek().pause().stop();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.push(c);
            c.setup();
            c.visible();
        } finally {
            clock.interrupt();
        }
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

    /**
     * The view of that id name or text, what is on screen before what is not (a pager's other pages, rows below the fold);
     * ID_OR_TEXT#N takes the n-th of several in that order.
     */
    public View find(String idOrText) {
        int nth = 1;
        if (idOrText.matches(".+#[0-9]+")) {
            nth = Integer.parseInt(idOrText.substring(idOrText.lastIndexOf('#') + 1));
            idOrText = idOrText.substring(0, idOrText.lastIndexOf('#'));
        }
        List<View> roots = new ArrayList<>();
        roots.add(root());
        if (!stack.isEmpty()) roots.add(top().getWindow().getDecorView());
        int id = top().getResources().getIdentifier(idOrText, "id", top().getPackageName());
        List<View> found = new ArrayList<>();
        for (View r : roots) {
            List<View> all = new ArrayList<>();
            if (id != 0) findVisible(r, id, all);
            findText(r, idOrText, all);
            List<View> offScreen = new ArrayList<>();
            for (View v : all) if (!found.contains(v)) (onScreen(v) ? found : offScreen).add(v);
            found.addAll(offScreen);
        }
        return nth <= found.size() ? found.get(nth - 1) : null;
    }

    /** True where some of the view is inside the screen and its parents' bounds. */
    private static boolean onScreen(View v) {
        return v != null && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static void findVisible(View v, int id, List<View> out) {
        if (!v.isShown()) return;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) findVisible(g.getChildAt(i), id, out);
        }
    }

    private static void findText(View v, String text, List<View> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText().toString().trim())) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) findText(g.getChildAt(i), text, out);
        }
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
