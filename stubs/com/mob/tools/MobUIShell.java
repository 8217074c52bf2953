// Stand-in for MobTech MobTools (not served): the activity a FakeActivity page is shown in (needs an <activity> entry in the manifest).
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;

public class MobUIShell extends Activity {

    static final String EXTRA_PAGE = "com.mob.tools.page";

    private FakeActivity page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = FakeActivity.takeOpening(getIntent().getStringExtra(EXTRA_PAGE));
        if (page == null) {
            finish();
            return;
        }
        page.attach(this);
        page.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (page != null) {
            page.closed();
        }
    }
}
