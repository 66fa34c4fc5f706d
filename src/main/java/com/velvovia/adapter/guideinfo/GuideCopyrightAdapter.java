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

@EViewGroup(R.layout.item_copyright_guide_info)
public class GuideCopyrightAdapter extends LinearLayout implements IDelegateAdapter {
	@ViewById
	TextView guideCopyright;
	VelvoVia yopegu;
	/**
	 * Created during field initialisation, before the constructor body runs.
	 */
	Typeface typeFaceBold = YopeguUIUtil.createTypeFaceBold(VelvoVia.getYopeguContext());

	public GuideCopyrightAdapter(Context context) {
		super(context);
		yopegu = (VelvoVia) VelvoVia.getYopeguContext();
	}

	@Override
	public void bind(Guide guide) {
		guideCopyright.setTypeface(typeFaceBold);
		String providerTitle = yopegu.getCurrentSelectedGuide().getProvider().getTitle();
		String copyrightText = "\u00A9 Copyright " + providerTitle;
		guideCopyright.setText(copyrightText);
	}

	@Override
	public Object getView() {
		return this;
	}

	@Override
	public void bind(Tour tour) {
	}

	@Override
	public void setGuideInfoCallbacksListener(GuideInfoCallbacks guideInfoCallbackslistener) {
	}

}
