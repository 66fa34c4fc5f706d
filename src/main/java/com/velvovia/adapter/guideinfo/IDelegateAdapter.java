/*
 * Contract for each row view in the guide list: the list adapter sets the listener, calls one of
 * the bind methods, then casts getView to View.
 */
package com.velvovia.adapter.guideinfo;

import com.velvovia.model.Guide;
import com.velvovia.model.Tour;

public interface IDelegateAdapter {
	
	public void setGuideInfoCallbacksListener(GuideInfoCallbacks guideInfoCallbackslistener);
	
    public void bind(Guide guide);
    
    public void bind(Tour tour);
    
    public Object getView();

    /**
     * Listener for the tour and play-or-purchase buttons; the string argument says which action
     * was chosen.
     */
    public interface GuideInfoCallbacks
    {
        public void clickedTourButton();
        public void clickedPlayOrPurchaseButton(String playOrPurchase);
    }
}
