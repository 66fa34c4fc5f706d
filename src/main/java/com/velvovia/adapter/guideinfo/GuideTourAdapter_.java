/*
 * Inflates the tour row layout into this view and finds its nameTour text view. Using build gives
 * an instance whose field is ready before bind(Tour) is called.
 */
package com.velvovia.adapter.guideinfo;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.velvovia.R;

public final class GuideTourAdapter_
    extends GuideTourAdapter
{

    private Context context_;
    private boolean mAlreadyInflated_ = false;

    public GuideTourAdapter_(Context context) {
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
        nameTour = ((TextView) findViewById(R.id.nameTour));
    }

    @Override
    public void onFinishInflate() {
        // Guards against a second inflate when the framework calls this again after build already
        // did.
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.item_tour_from_guide_in_guide_info, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * Forces inflation straight away, since a view made in code gets no inflate callback of its
     * own.
     */
    public static GuideTourAdapter build(Context context) {
        GuideTourAdapter_ instance = new GuideTourAdapter_(context);
        instance.onFinishInflate();
        return instance;
    }

}
