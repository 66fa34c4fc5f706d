/*
 * Subclass that completes a GuideCopyrightAdapter. build constructs it and calls onFinishInflate,
 * which inflates item_copyright_guide_info into the view and looks up guideCopyright. bind must
 * not run before this lookup, because it writes to that text view.
 */
package com.velvovia.adapter.guideinfo;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.velvovia.R;

public final class GuideCopyrightAdapter_
    extends GuideCopyrightAdapter
{

    private Context context_;
    /**
     * Makes a repeated onFinishInflate skip straight to the superclass, so the layout is inflated
     * only once.
     */
    private boolean mAlreadyInflated_ = false;

    public GuideCopyrightAdapter_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {
        guideCopyright = ((TextView) findViewById(R.id.guideCopyright));
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            // Inflating with this view as root adds the layout's views as its children, where
            // findViewById can then reach them.
            inflate(getContext(), R.layout.item_copyright_guide_info, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    public static GuideCopyrightAdapter build(Context context) {
        GuideCopyrightAdapter_ instance = new GuideCopyrightAdapter_(context);
        // Called here because a view created in code is not inflated from XML, so Android would
        // not call onFinishInflate for it.
        instance.onFinishInflate();
        return instance;
    }

}
