/*
 * Lists guides as rows that show price, term, title, station count, play time, distance from the
 * device and a logo. getView inflates a row once, keeps its child views in a ViewHolder stored as
 * the view's tag, and insertGuideInRow fills those views from the Guide at that position. The
 * distance comes from LocationWrapper, measured either to the guide itself or to its nearest
 * station found through StationWrapper, and is formatted as a short km string.
 */
package com.velvovia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velvovia.R;
import com.velvovia.apppreferences.YopeguConstants;
import com.velvovia.model.Guide;
import com.velvovia.model.Location;
import com.velvovia.model.Station;
import com.velvovia.util.StringUtil;
import com.velvovia.util.YopeguUIUtil;
import com.velvovia.wrapper.LocationWrapper;
import com.velvovia.wrapper.StationWrapper;

import java.text.DecimalFormat;
import java.util.List;

public class GuideListAdapter extends BaseAdapter {
	final String LOG_TAG = "GuideListAdapter";
	
	private final List<Guide> guides;
	private final Context context;
	private final LayoutInflater layoutInflater;
	StationWrapper stationWrapper; 

	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		TextView guidePriceView, termGuideView, 
		stationsGuideView, titleGuideView, playTimeView, distanceFromDeviceView;
		ImageView guideImageView, guidePriceLabelView;
		ProgressBar imageLoadingProgress;
	}
	
	/**
	 * A shared field overwritten on every getView call. insertGuideInRow gets the row's own holder
	 * as a parameter, so its image callback updates the right row.
	 */
	ViewHolder holder;

	public GuideListAdapter(Context context, List<Guide> guides) {
		this.context = context;
		this.guides = guides;
		this.layoutInflater = LayoutInflater.from(context);
		stationWrapper= new StationWrapper();
	}

	@Override
	public int getCount() {
		return guides.size();
	}

	@Override
	public Object getItem(int position) {
		return guides.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		// A new holder is made on every call, but for a recycled row it is thrown away and
		// replaced by the holder from the tag.
		holder = new ViewHolder();
		
		if (convertView == null) {

			convertView = layoutInflater.inflate(
										R.layout.guide_from_city_item_view, 
										container, 
										false);
			
			// The bold typeface is set once, at inflation; recycled rows keep it.
			Typeface typeFaceBold = YopeguUIUtil.createTypeFaceBold(context);
			
			holder.termGuideView = (TextView) convertView
					.findViewById(R.id.item_term_text);
			holder.termGuideView.setTypeface(typeFaceBold);
			
			holder.titleGuideView = (TextView) convertView
					.findViewById(R.id.item_guide_title_text);
			holder.titleGuideView.setTypeface(typeFaceBold);

			holder.stationsGuideView = (TextView) convertView
					.findViewById(R.id.item_number_station_text);
			holder.stationsGuideView.setTypeface(typeFaceBold);

			holder.playTimeView = (TextView) convertView
					.findViewById(R.id.item_play_time_text);
			holder.playTimeView.setTypeface(typeFaceBold);
			
			holder.distanceFromDeviceView = (TextView) convertView
					.findViewById(R.id.distance_from_device);
			holder.distanceFromDeviceView.setTypeface(typeFaceBold);
			
// GETTING PRICE
			holder.guidePriceView = (TextView) convertView
					.findViewById(R.id.item_guide_price_text);
			holder.guidePriceView.setTypeface(typeFaceBold);

			holder.guidePriceLabelView = (ImageView) convertView
					.findViewById(R.id.item_guide_price_label);
			
			holder.guideImageView = (ImageView) convertView
					.findViewById(R.id.item_guide_image_icon);
			
			holder.imageLoadingProgress = (ProgressBar) convertView
					.findViewById(R.id.progress_bar_guide_logo_loading);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A NullPointerException while filling the row is caught. The row is then returned partly
		// filled and may still show content from its recycled view.
		try {
			Guide currentGuide = guides.get(position);
			
			insertGuideInRow(currentGuide, holder);
		} catch (NullPointerException npe) {

		}

		return convertView;
	}

	private void insertGuideInRow(final Guide guide, final ViewHolder holder) {

		// When getFree() is 1 the row shows FREE even if a price is set. Otherwise a non-null
		// price string is shown as it is, and with neither both the price text and the label are
		// hidden. Every branch sets visibility, so a recycled row never keeps the last guide's
		// state.
		if (guide.getFree() == 1) {
			holder.guidePriceView.setText("FREE");
			holder.guidePriceView.setVisibility(View.VISIBLE);
			holder.guidePriceLabelView.setVisibility(View.VISIBLE);
		}

		else if (guide.getPrice() != null) {
			holder.guidePriceView.setText(guide.getPrice());
			holder.guidePriceView.setVisibility(View.VISIBLE);
			holder.guidePriceLabelView.setVisibility(View.VISIBLE);
		} else {
			holder.guidePriceView.setVisibility(View.GONE);
			holder.guidePriceLabelView.setVisibility(View.GONE);
		}

		// A guide with no term gets an empty string, which clears the recycled row's old term.
		holder.termGuideView.setText(guide.getTerm() != null ? guide.getTerm().getTitle() : "");
		holder.titleGuideView.setText(guide.getTitle());	
		// Counts all of the guide's stations, including those without a location.
		holder.stationsGuideView.setText(String.valueOf(guide.getGuideStations().size() ));
		
		// Type 4 guides skip the distance, and their row hides it.
		boolean showsDistance = guide.getType() != YopeguConstants.TYPE_GUIDE_SHIP;
		holder.distanceFromDeviceView.setVisibility(showsDistance ? View.VISIBLE : View.GONE);
		if (showsDistance) {
			String distanceFromStationToDevice = getDistanceFromStationGuideToDevice(guide);
			holder.distanceFromDeviceView.setText(distanceFromStationToDevice + " km");
		}
		
		
		// getTime() is in minutes; StringUtil turns it into display text.
		String playTime = StringUtil.transformMinutesIntoTime(guide.getTime());
		holder.playTimeView.setText(playTime);
		
		
		String logoUrl = guide.getLogo();

		// The progress bar shows until the logo has loaded or failed, also on a recycled row.
		holder.imageLoadingProgress.setVisibility(View.VISIBLE);
		Picasso.with(context)
			.load(logoUrl)
			.into(
					holder.guideImageView,
					new Callback() {

						@Override
						public void onSuccess() {
							if (holder.imageLoadingProgress != null)
								holder.imageLoadingProgress.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							holder.imageLoadingProgress.setVisibility(View.GONE);
						}

					});

	}
	
	/**
	 * Returns the distance as a string without a unit; insertGuideInRow adds " km".
	 */
	private String getDistanceFromStationGuideToDevice(Guide guide) {
		
		LocationWrapper locationWrapper = new LocationWrapper();
		float distanceFromStationToDevice;
		
		// For isOutdoor 0, or a guide without stations, the distance is measured to the guide's own
		// location; otherwise to its nearest station.
		boolean indoorGuide = guide.getIsOutdoor() == 0 || guide.getGuideStations().isEmpty(); 
		
		if (indoorGuide) {
			distanceFromStationToDevice = locationWrapper.getDistanceFromGuideToDevice(guide);
			
		} else {
			// The check above makes sure the station list is not empty here, so index 0 is the
			// nearest station.
			Station closestStationToDevice = stationWrapper.getStationsFromGuideSortedByDistance(guide).get(0);
			Location stationLocation = closestStationToDevice.getLocation();
			distanceFromStationToDevice = locationWrapper.getDistanceFromLocationToDevice(stationLocation);
		}
		
		String stringDistance;
		// Below 5 the value keeps up to two decimals: 3.456 becomes 3.46, and 0.5 becomes .5
		// because the pattern needs no integer digit. From 5 up it is rounded to a whole number,
		// so 12.6 becomes 13.
		boolean lessThanAreaOfDistance = distanceFromStationToDevice < 5;
		
		if (lessThanAreaOfDistance) {
			stringDistance = new DecimalFormat("##.##").format(distanceFromStationToDevice);
		} else {
			stringDistance = new DecimalFormat("#").format(distanceFromStationToDevice);
		}
		
		return stringDistance;

	}


}
