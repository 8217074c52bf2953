/*
 * Checks under Robolectric that the manifest's application is the app's own NewsApplication class
 * and that the about screen's layout inflates with its version field.
 */
package com.almelia.news;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Fails when the build stops running the app's own code under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class AppBuildTest {
    @BeforeClass
    public static void server() throws Exception {
        ServerSetup.start();
    }

    @Test
    public void manifestApplicationIsCreatedAndLayoutsInflate() {
        Application app = RuntimeEnvironment.getApplication();
        // Compares exact classes, so a plain Application or a subclass fails the test.
        assertEquals(NewsApplication.class, app.getClass());
        // Inflated without a parent, so only the view tree is checked, not its layout parameters.
        View about = LayoutInflater.from(app).inflate(R.layout.activity_about, null);
        assertNotNull(about.findViewById(R.id.version_name));
    }
}
