/*
 * Inflates item_guide_info into this layout and looks up its two text views. Calling build
 * constructs the view and forces inflation in one step, so the fields are set before any bind
 * call.
 */
package com.velvovia.adapter.guideinfo;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.velvovia.R;

public final class GuideTextAdapter_
    extends GuideTextAdapter
{

    private Context context_;
    private boolean mAlreadyInflated_ = false;

    public GuideTextAdapter_(Context context) {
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
        guideInfo = ((TextView) findViewById(R.id.guideInfo));
        guideInfoDescription = ((TextView) findViewById(R.id.guideInfoDescription));
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps inflation to one time, because build calls this method by hand and the
        // framework may call it again.
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.item_guide_info, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * Calls onFinishInflate directly because this view is made in code and not from XML, which
     * would otherwise leave guideInfo and guideInfoDescription null.
     */
    public static GuideTextAdapter build(Context context) {
        GuideTextAdapter_ instance = new GuideTextAdapter_(context);
        instance.onFinishInflate();
        return instance;
    }

}
