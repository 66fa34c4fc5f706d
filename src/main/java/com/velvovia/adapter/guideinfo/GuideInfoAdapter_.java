/*
 * Lets instances of GuideInfoAdapter be made only through getInstance_, and keeps the context they
 * were built with for later view lookups. The superclass constructor runs first, so the current
 * guide and its tours are already loaded before context_ is stored.
 */
package com.velvovia.adapter.guideinfo;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class GuideInfoAdapter_
    extends GuideInfoAdapter
{

    private Context context_;

    private GuideInfoAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    /**
     * Looks the id up in the hosting activity, so context_ must be an Activity here or the cast
     * throws.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    public static GuideInfoAdapter_ getInstance_(Context context) {
        return new GuideInfoAdapter_(context);
    }

    /**
     * Swaps in a new context without rebuilding the adapter, so the guide and tour list loaded at
     * construction are kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
