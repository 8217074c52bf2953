package com.almelia.news;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start: runs the app from its MAIN/LAUNCHER activity under Robolectric (the host here) and plays a person's steps.
 * It starts the server stand-in first and points the app at it (almelia.localHost).
 * Run: mvn -q test -Dtest=StartApp -Dsteps="click:同意;wait:6;shot:home"   (kept out of the normal test run).
 * Steps, separated by ';': click:ID_NAME_OR_TEXT, type:ID_NAME=TEXT, link:URL (a tap on a link of the web page), back, wait:SECONDS, shot:NAME (PNG under target/shots),
 * start:ACTIVITY_CLASS (an activity of the manifest, e.g. .SettingActivity),
 * view:URI (a deep link), push:PAYLOAD and vendorpush:PAYLOAD (a push notification's tap, to the app's click handler or to PushActivity),
 * typepicture:ID_NAME (the picture code's text), typesms:ID_NAME=PHONE (the last SMS code sent to the phone), key:ID_NAME (the keyboard's
 * action key), allow / deny (the answer to the system's permission request).
 * What is on screen is found first; ID_NAME_OR_TEXT#N takes the n-th of several (click:更多#2). scroll:down|up|ID_NAME_OR_TEXT
 * (drags the list on screen; down until that shows), swipe:left|right|up|down[=ID_NAME_OR_TEXT] (the next page: left),
 * drag:FROM=TO (long press, then over TO), touch:ID_NAME_OR_TEXT (a touch for views that take touch events only),
 * js:NAME.method(ARGUMENTS) (the page's call to the app's JavaScript interface NAME, arguments as in JSON), loaded (the web
 * pages on screen have finished loading).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @BeforeClass
    public static void server() throws Exception {
        System.out.println("== server stand-in at " + ServerSetup.start().baseUrl());
    }

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        app.verbose = true;
        System.out.println("== application " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());
        app.launch();
        app.report("start");
        for (String step : System.getProperty("steps", "wait:3").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            try {
                app.step(step);
            } catch (Throwable t) {
                System.out.println("!! step '" + step + "' threw " + t);
                t.printStackTrace(System.out);
            }
            app.report(step);
        }
    }
}
