package com.almelia.news;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Fails when the build stops running the app's own code under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // NewsApplication is not in the build yet (build/excluded.txt)
public class AppBuildTest {
    @Test
    public void appResourcesAndClassesLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Almelia News", app.getString(R.string.app_name));
        com.almelia.news.model.BaseModel m = new com.fasterxml.jackson.databind.ObjectMapper()
                .readValue("{\"status\":1,\"msg\":\"ok\",\"extra\":2}", com.almelia.news.model.BaseModel.class);
        assertEquals(1, m.status);
    }
}
