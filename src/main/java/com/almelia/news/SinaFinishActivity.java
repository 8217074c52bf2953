/*
 * Subclass of SinaShareActivityBase whose setActivityContentView does nothing, so it sets no
 * content view of its own.
 */
package com.almelia.news;

import android.os.Bundle;

public class SinaFinishActivity extends SinaShareActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setActivityContentView() {
    }
}
