package com.almelia.news;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a person's steps on the app under Robolectric: starts activities, follows every activity the app starts and
 * every dialog it shows, clicks by id name or text, types, goes back, idles the main looper while HTTP threads finish,
 * and reads the screen. Used by the start (StartApp) and by the tests.
 */
public class AppDriver {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Dialog lastDialog;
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

    /** Plays one step: click:ID_OR_TEXT, type:ID=TEXT, back, wait:SECONDS, shot:NAME, start:.Activity */
    public void step(String step) throws Exception {
        play(step);
        follow();
    }

    public void play(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "click": {
                View v = find(arg);
                if (v == null) { System.out.println("!! nothing to click: " + arg); return; }
                View target = v;
                while (target != null && !target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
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
                if (dialog() != null) dialog().onBackPressed(); else top().onBackPressed();
                idle(300);
                break;
            case "wait":
                idle((long) (Double.parseDouble(arg) * 1000));
                break;
            case "shot":
                shot(arg);
                break;
            case "start": {
                String cls = arg.startsWith(".") ? "com.almelia.news" + arg : arg;
                open(new Intent().setClassName(RuntimeEnvironment.getApplication(), cls));
                break;
            }
            default:
                System.out.println("!! unknown step " + step);
        }
    }

    /** Idles the main looper in small slices of real and virtual time, so HTTP and background threads can post back. */
    public void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            follow();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.peek().pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.push(c);
        c.setup();
        c.visible();
        if (verbose) System.out.println("== started " + cls.getName());
    }

    /** Follows every activity the app started and every activity that finished. */
    private void follow() {
        try {
            boolean changed = true;
            while (changed) {
                changed = false;
                if (!stack.isEmpty()) {
                    Intent next = shadowOf(top()).getNextStartedActivity();
                    if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    if (next != null && next.getComponent() != null) {
                        open(next);
                        changed = true;
                    }
                }
                while (!stack.isEmpty() && top().isFinishing()) {
                    ActivityController<? extends Activity> done = stack.pop();
                    if (verbose) System.out.println("== finished " + done.get().getClass().getName());
                    try { done.pause().stop().destroy(); } catch (Throwable ignored) { }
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
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("   toast: " + toast);
        ShadowToast.reset();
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

    /** The text of the latest toast, or null. */
    public String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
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
