/*
 * Spinner adapter for a list of cities. The closed spinner shows only the selected city's title,
 * while each dropdown row shows the city's logo, loaded by Picasso from its URL, next to its
 * title. Both views reuse a recycled row when one is given and fill it again from the city at that
 * position.
 */
package com.velvovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvovia.R;
import com.velvovia.model.City;
import com.velvovia.util.YopeguUIUtil;

import java.util.List;

public class CityListAdapter extends BaseAdapter implements
		SpinnerAdapter {

	Context context;
	private final List<City> cities;
	private final LayoutInflater layoutInflater;
	YopeguUIUtil uiUtil;
	ProgressBar imageLoadingProgress;

	public CityListAdapter(Context context, List<City> cities) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.cities = cities;
		uiUtil = new YopeguUIUtil();
	}

	public int getCount() {
		return cities.size();
	}

	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell cities apart; callers must use the position.
		return 0;
	}

	public View getView(int position, View view, ViewGroup container) {
		
		// A recycled view is reused and only filled again; the title and typeface are set on every
		// call.
		if (view == null) {
			view = layoutInflater.inflate(
					R.layout.city_list_item,
					container, 
					false
			);
		}
		TextView cityTitle = (TextView) view.findViewById(R.id.city_title_spinner);
		cityTitle.setText(
				cities.get(position)
					.getTitle()
		);
		
		cityTitle.setTypeface(YopeguUIUtil.createTypeFaceNormal(context));

		return view;
	}

	public View getDropDownView(final int position, View view,
			ViewGroup container) {

		if (view == null) {
			view = layoutInflater.inflate(R.layout.city_list_dropdown_item, container, false);
		}

		String cityLogoUrl = cities.get(position).getLogo();

		ImageView cityLogoImageView = (ImageView) view.findViewById(R.id.city_logo_inside_spinner);
		// Picasso loads into the reused image view and cancels any earlier request for that view,
		// so a reused row does not keep another city's logo.
		Picasso.with(context)
		.load(cityLogoUrl)
		.into(cityLogoImageView);

		TextView cityTitleTextView = (TextView) view.findViewById(R.id.city_title_inside_spinner);
		cityTitleTextView.setText(cities.get(position).getTitle());
		
		cityTitleTextView.setTypeface(YopeguUIUtil.createTypeFaceNormal(context));
		return view;
	}

}
