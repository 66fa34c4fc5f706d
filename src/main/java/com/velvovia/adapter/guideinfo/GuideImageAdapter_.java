/*
 * Subclass that completes a GuideImageAdapter. build constructs it and calls onFinishInflate,
 * which inflates item_guide_info_image into the view and looks up each field marked @ViewById in
 * the parent class. It also routes the button's clicks to playOrPurchaseButton. bind has to come
 * after this step, because every insert step writes to those views.
 */
package com.velvovia.adapter.guideinfo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovia.R;

public final class GuideImageAdapter_
    extends GuideImageAdapter
{

    private Context context_;
    /**
     * Makes a repeated onFinishInflate skip straight to the superclass, so the layout and the
     * click listener are set up only once.
     */
    private boolean mAlreadyInflated_ = false;

    public GuideImageAdapter_(Context context) {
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
        numberOfStationsInfoScreen = ((TextView) findViewById(R.id.numberOfStationsInfoScreen));
        playOrPurchaseButton = ((Button) findViewById(R.id.playOrPurchaseButton));
        termGuideInfoScreen = ((TextView) findViewById(R.id.termGuideInfoScreen));
        playTimeInfoScreen = ((TextView) findViewById(R.id.playTimeInfoScreen));
        downloadGuideTextView = ((TextView) findViewById(R.id.downloadGuideTextView));
        guideImage = ((ImageView) findViewById(R.id.guideImage));
        downloadGuideProgressTextView = ((TextView) findViewById(R.id.downloadGuideProgressTextView));
        distanceFromDeviceInfoScreen = ((TextView) findViewById(R.id.distanceFromDeviceInfoScreen));
        progressLoadingBar = ((ProgressBar) findViewById(R.id.progressLoadingBar));
        nameGuideInfoScreen = ((TextView) findViewById(R.id.nameGuideInfoScreen));
        {
            View view = findViewById(R.id.playOrPurchaseButton);
            // The click listener is attached only when the layout has a view with this id.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Hands taps to the parent's click method, which needs its callbacks
                        // listener to be set.
                        GuideImageAdapter_.this.playOrPurchaseButton();
                    }

                }
                );
            }
        }
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            // Inflating with this view as root makes the layout's views its children, so the
            // lookups below find them.
            inflate(getContext(), R.layout.item_guide_info_image, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    public static GuideImageAdapter build(Context context) {
        // Called here because a view created in code is not inflated from XML, so Android would
        // not call onFinishInflate for it.
        GuideImageAdapter_ instance = new GuideImageAdapter_(context);
        instance.onFinishInflate();
        return instance;
    }

}
