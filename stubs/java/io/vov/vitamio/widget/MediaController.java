// Stand-in for Vitamio's io.vov.vitamio.widget.MediaController (not served by the registries
// here): an empty FrameLayout in place of the playback controls.
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

	public MediaController(Context context) {
		super(context);
	}
}
