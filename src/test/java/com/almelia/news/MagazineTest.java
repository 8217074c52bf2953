package com.almelia.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.almelia.news.fragment.HomeMagzineFragment;
import com.almelia.news.fragment.MagzineAsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** Magazines, bookshelf, downloads and PDF e-paper. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineTest {
    @BeforeClass
    public static void server() throws Exception {
        ServerSetup.start();
    }

    /** Starts the app from its launcher, accepts the privacy dialog and waits for the tabs. */
    private AppDriver start() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        app.step("click:同意");
        for (int i = 0; i < 20 && !(app.top() instanceof MainActivity); i++) app.step("wait:1");
        app.step("wait:2");
        return app;
    }

    /** The page of the magazine tab's cover flow that shows the given title (看天下, 专栏, V课, Vbook, 电纸刊). */
    private View coverFlowPage(AppDriver app, String title) throws Exception {
        app.step("click:" + title);
        app.step("wait:1");
        HomeMagzineFragment home = null;
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments())
            if (f instanceof HomeMagzineFragment) home = (HomeMagzineFragment) f;
        MagzineAsFragment flow = (MagzineAsFragment) home.getFragments().get(0);
        return flow.getFragments().get(flow.currentSelectPosition()).getView();
    }

    static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private void s(AppDriver app, String steps) throws Exception {
        for (String st : steps.split(";")) {
            try { app.step(st); } catch (Throwable t) { System.out.println("!! " + st + " threw " + t); t.printStackTrace(System.out); }
            app.report(st);
        }
    }

    @Test
    public void probe() throws Exception {
        AppDriver app = start();
        s(app, "click:杂志;wait:3;click:gui_bg;wait:1;click:gui_bg;wait:1");
        View page = coverFlowPage(app, "看天下");
        List<String> t = new ArrayList<>(); texts(page, t); System.out.println("PAGE " + t);
        findText(page, "阅读").performClick();
        s(app, "wait:4;shot:d1");
        s(app, System.getProperty("steps", "shot:p1"));
    }
}
