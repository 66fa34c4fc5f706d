/*
 * Row view that shows the selected guide's body text under a bold description label. Only
 * bind(Guide) does anything here; bind(Tour) and the callbacks setter are empty. The two TextView
 * fields are filled in by the subclass after inflation, so bind must run on an instance made
 * through GuideTextAdapter_.build.
 */
package com.velvovia.adapter.guideinfo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;
import com.velvovia.R;
import com.velvovia.application.VelvoVia;
import com.velvovia.model.Guide;
import com.velvovia.model.Tour;
import com.velvovia.util.YopeguUIUtil;

/**
 * Guide textinfo that show more info in the view
 * 
 * 
 */
@EViewGroup(R.layout.item_guide_info)
public class GuideTextAdapter extends LinearLayout implements IDelegateAdapter{

	// Guide information text
	@ViewById
	TextView guideInfo;

	@ViewById
	TextView guideInfoDescription;

	// Yopegu object
	VelvoVia yopegu;

	LayoutInflater mInflater;

	/**
	 * Each row instance builds its own typefaces from the application context as fields are
	 * initialised, before the constructor body runs.
	 */
	Typeface typeFaceBold = YopeguUIUtil.createTypeFaceBold(VelvoVia.getYopeguContext());
	Typeface typeFaceNormal = YopeguUIUtil.createTypeFaceNormal(VelvoVia.getYopeguContext());

	public GuideTextAdapter(Context context) {
		super(context);
	}

	// Set typefaces and the guide body text
	@Override
	public void bind(Guide guide) {
		guideInfoDescription.setTypeface(typeFaceBold);
		guideInfo.setTypeface(typeFaceNormal);
		guideInfo.setText(guide.getBody());
	}

	@Override
	public Object getView() {
		// Returns itself so the list adapter can cast the result straight to View and return it as
		// the row.
		return this;
	}

	@Override
	public void bind(Tour tour) {
		// Not implemented
	}

	@Override
	public void setGuideInfoCallbacksListener(
			GuideInfoCallbacks guideInfoCallbackslistener) {
		
	}

}
