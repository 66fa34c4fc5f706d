// Stand-in for android-maps-utils' com.google.maps.android.ui.IconGenerator (not served by the
// registries here): makeIcon draws the text on a bitmap filled with the style's colour.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class IconGenerator {
	public static final int STYLE_DEFAULT = 1;
	public static final int STYLE_GREEN = 5;

	private final Context context;
	private int style = STYLE_DEFAULT;

	public IconGenerator(Context context) {
		this.context = context;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public Bitmap makeIcon(String text) {
		float density = context.getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(14 * density);
		int width = (int) (paint.measureText(text) + 16 * density) + 1;
		int height = (int) (30 * density) + 1;
		Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		// This stub fills with a flat colour instead of the library's speech-bubble background,
		// and every style but STYLE_GREEN comes out white.
		canvas.drawColor(style == STYLE_GREEN ? Color.rgb(0x99, 0xcc, 0x00) : Color.WHITE);
		paint.setColor(style == STYLE_GREEN ? Color.WHITE : Color.BLACK);
		canvas.drawText(text, 8 * density, 20 * density, paint);
		return icon;
	}
}
