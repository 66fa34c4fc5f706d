/*
 * Shows long toasts through the context it keeps from construction for every call.
 */
package com.velvovia.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

	Context context;

	public Toaster(Context context) {
		this.context = context;
	}

	public void longToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

}
