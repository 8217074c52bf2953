/*
 * Names three scroll states as integer constants: idle 0, dragging 1, settling 2.
 */
package com.almelia.news.customview.welcomview.indicator;

public abstract interface ScrollState
{
  public static final int SCROLL_STATE_IDLE = 0;
  public static final int SCROLL_STATE_DRAGGING = 1;
  public static final int SCROLL_STATE_SETTLING = 2;
}
