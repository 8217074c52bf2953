/*
 * Subclasses the imported push receiver without adding or overriding anything.
 */
package com.almelia.news;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver  extends MeizuPushReceiver {


}
