package com.almelia.news;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: lets Android's own TabHost and TabSpec run under Robolectric (named in robolectric.properties).
 * Robolectric's default ShadowTabHost keeps tabs in a list and adds each indicator to the TabHost itself instead of its
 * TabWidget, so the indicators lie on top of each other and a tap on one switches nothing.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
