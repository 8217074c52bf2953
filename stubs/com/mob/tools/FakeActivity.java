// Stand-in for MobTech MobTools (not served): a page shown inside the host activity MobUIShell that hands a result back to the page that opened it.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A page builds its views in onCreate, sets its answer with setResult and closes with finish; the opener's onResult
 * gets the answer once the page has closed.
 */
public class FakeActivity {

    private static final Map<String, FakeActivity> OPENING = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private FakeActivity resultReceiver;
    private HashMap<String, Object> result;

    public void showForResult(Context context, Intent intent, FakeActivity resultReceiver) {
        this.resultReceiver = resultReceiver;
        String key = UUID.randomUUID().toString();
        OPENING.put(key, this);
        Intent shell = intent == null ? new Intent() : new Intent(intent);
        shell.setClass(context, MobUIShell.class);
        shell.putExtra(MobUIShell.EXTRA_PAGE, key);
        if (!(context instanceof Activity)) {
            shell.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(shell);
    }

    static FakeActivity takeOpening(String key) {
        return key == null ? null : OPENING.remove(key);
    }

    void attach(Activity activity) {
        this.activity = activity;
    }

    void closed() {
        if (resultReceiver != null && result != null) {
            resultReceiver.onResult(result);
        }
    }

    /** The page is shown: it sets its views here. */
    public void onCreate() {
    }

    public Context getContext() {
        return activity;
    }

    public void setContentView(View view) {
        activity.setContentView(view);
    }

    public void setResult(HashMap<String, Object> result) {
        this.result = result;
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    /** The answer of a page this one opened. */
    public void onResult(HashMap<String, Object> data) {
    }

    public void runOnUIThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
