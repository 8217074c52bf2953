/*
 * Declares the callbacks a pager navigator receives: page scrolling, selection and scroll-state
 * changes, being attached to or detached from a magic indicator, and data-set changes.
 */
package com.almelia.news.customview.welcomview.indicator;

public abstract interface IPagerNavigator
{
  public abstract void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

  public abstract void onPageSelected(int position);

  public abstract void onPageScrollStateChanged(int state);

  public abstract void onAttachToMagicIndicator();

  public abstract void onDetachFromMagicIndicator();

  public abstract void notifyDataSetChanged();
}
