// Stand-in for Umeng's Meizu push channel (not served): the receiver of Meizu push messages; none are registered for, so it handles none.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
