package com.velvovia.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class YopeguUIUtil {

	/**
	 * The project ships no font files, so the system sans serif is used.
	 */
	public static Typeface createTypeFaceBold(Context context) {
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	public static Typeface createTypeFaceNormal(Context context) {
		return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
	}

	/**
	 * Shows the app's home icon in the action bar, as the icon rather than the logo.
	 */
	public static void setFullHomeIconInActionBar(SherlockFragmentActivity activity) {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
	}

	/**
	 * hexColour is a colour text such as "#1e88e5" or "#ff1e88e5".
	 */
	public static void changeColourActionBar(ActionBar actionBar, String hexColour) {
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(hexColour)));
	}

}
