/*
 * Row view showing one tour's title in a bold typeface. The list adapter stores a callbacks
 * listener here and calls bind(Tour) for each tour row, while bind(Guide) does nothing. The
 * nameTour field is set only after inflation by the subclass.
 */
package com.velvovia.adapter.guideinfo;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;
import com.velvovia.R;
import com.velvovia.application.VelvoVia;
import com.velvovia.model.Guide;
import com.velvovia.model.Tour;
import com.velvovia.util.YopeguUIUtil;

@EViewGroup(R.layout.item_tour_from_guide_in_guide_info)
public class GuideTourAdapter extends LinearLayout implements IDelegateAdapter {

	@ViewById
	TextView nameTour;
	
	GuideInfoCallbacks guideInfoCallbacksListener;
	
	Typeface typeFaceBold = YopeguUIUtil.createTypeFaceBold(VelvoVia.getYopeguContext());
	
	@Override
	public void setGuideInfoCallbacksListener(
			GuideInfoCallbacks guideInfoCallbacksListener) {
		this.guideInfoCallbacksListener = guideInfoCallbacksListener;

	}
	
	public GuideTourAdapter(Context context) {
		super(context);
	}

	@Override
	public void bind(Tour tour) {
		nameTour.setTypeface(typeFaceBold);
		nameTour.setText(tour.getTitle());
	}

	@Override
	public Object getView() {
		return this;
	}

	@Override
	public void bind(Guide guide) {
		// Not implemented
	}

	/**
	 * Reads back whatever title the last bind(Tour) wrote, or the layout's initial text if bind
	 * has not run.
	 */
	public String getTourNameFromRow(){
		return nameTour.getText().toString();
	}
}
