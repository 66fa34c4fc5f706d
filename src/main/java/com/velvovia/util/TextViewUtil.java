package com.velvovia.util;

import android.text.Layout;
import android.widget.TextView;

public class TextViewUtil {

	/**
	 * True when the text view's last line is cut with an ellipsis. A view not laid out yet has no
	 * layout and counts as not ellipsed.
	 */
	public static boolean isTextEllipsed(TextView textView) {
		Layout layout = textView.getLayout();
		if (layout == null) {
			return false;
		}
		int lines = layout.getLineCount();
		return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
	}

}
