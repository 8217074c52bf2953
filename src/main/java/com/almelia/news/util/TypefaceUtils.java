/*
 * Loads the sclight.otf asset once and shares it until destroy clears it.
 */
package com.almelia.news.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtils {
	/**
	 * volatile makes a fully created Typeface visible to threads that skip the lock; a failed load
	 * leaves it null and the next call tries again.
	 */
	private static volatile Typeface FZBYKSKTypeface;
	
	/**
	 * 双重检测加锁，懒加载字体
	 * @param mContext
	 * @return
	 */
	public static Typeface getFZBYKSKTypeface(Context mContext){
		try{
			if (FZBYKSKTypeface == null) {
				synchronized (TypefaceUtils.class) {
					if (FZBYKSKTypeface == null) {
						FZBYKSKTypeface = Typeface.createFromAsset(mContext.getAssets(), "sclight.otf");
					}
				}
			}
		}catch(Exception e){
		}
		return FZBYKSKTypeface;
		
	}

	public static void destroy(){
		FZBYKSKTypeface = null;
	}

}
