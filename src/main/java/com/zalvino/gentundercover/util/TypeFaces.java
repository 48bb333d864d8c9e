/*
 * Creates the app's Exo font faces from TTF files under assets/Font. Every call reads the file
 * again and returns a new Typeface, and each call needs GentUndercover.getAppContext() to return a
 * usable context.
 */
package com.zalvino.gentundercover.util;

import android.graphics.Typeface;

import com.zalvino.gentundercover.GentUndercover;

public class TypeFaces
{
	public static Typeface exoBold(){
		return Typeface.createFromAsset(GentUndercover.getAppContext().getAssets(), "Font/exo-bold-webfont.ttf");
	}
	
	public static Typeface exoDemiBold(){
		return Typeface.createFromAsset(GentUndercover.getAppContext().getAssets(), "Font/exo-demibold-webfont.ttf");
	}

	public static Typeface exoLight(){
		return Typeface.createFromAsset(GentUndercover.getAppContext().getAssets(), "Font/exo-light-webfont.ttf");
	}
	
	public static Typeface exoMedium(){
		return Typeface.createFromAsset(GentUndercover.getAppContext().getAssets(), "Font/exo-medium-webfont.ttf");
	}

	public static Typeface exoMediumItalic(){
		return Typeface.createFromAsset(GentUndercover.getAppContext().getAssets(), "Font/exo-medium-italic-webfont.ttf");
	}

}
