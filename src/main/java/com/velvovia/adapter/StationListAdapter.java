/*
 * Supplies list rows, one per Station at the same position in the given list. getView reuses a
 * recycled row and its ViewHolder when one is passed in, and inflates and caches the child views
 * only when none is. It then stores the row's station in the shared field
 * stationToInsertInListAdapter and fills the row through insertStationInRow and its helpers, which
 * read that field and the application object fetched just before. Indoor guides show the station's
 * sid, while outdoor guides hide it and get a distance text. A row's selected state follows the
 * position given to setItemSelected.
 */
package com.velvovia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovia.R;
import com.velvovia.application.VelvoVia;
import com.velvovia.model.File;
import com.velvovia.model.Location;
import com.velvovia.model.Station;
import com.velvovia.util.YopeguUIUtil;
import com.velvovia.wrapper.FileWrapper;
import com.velvovia.wrapper.LocationWrapper;

import java.text.DecimalFormat;
import java.util.List;

public class StationListAdapter extends BaseAdapter {
	private final Context context;
	private final List<Station> stations;
	FileWrapper fileWrapper;
	private final LayoutInflater layoutInflater;
	LocationWrapper locationWrapper;
	/**
	 * Compared with the guide's isOutdoor value. The indoor test checks for 0, so any other value
	 * hides the sid, but only exactly 1 writes a distance.
	 */
	final int IS_OUTDOOR = 1;
	VelvoVia yopegu;
	/**
	 * Holds the station of the row being drawn. getView sets it just before insertStationInRow
	 * reads it, so it only means something during a getView call.
	 */
	Station stationToInsertInListAdapter;
	/**
	 * Row position to mark selected; -1 means none. It is read for every row drawn.
	 */
	private int currentSelectedItem = -1;
	Station currentSelectedStation;

	Typeface typeFaceBold;
	Typeface typeFaceStandard;

	/**
	 * Kept as the row's tag so that a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		List<File> filesFromStation;
		TextView stationTitleTextView;
		TextView distanceFromStationToDeviceTextView;
		TextView sidTextView;
		ImageButton filesFromStationImageButton;
	}

	public StationListAdapter(Context context, List<Station> stations) {
		this.context = context;
		this.stations = stations;
		fileWrapper = new FileWrapper();
		layoutInflater = LayoutInflater.from(context);
		locationWrapper = new LocationWrapper();
		typeFaceBold = YopeguUIUtil.createTypeFaceBold(VelvoVia.getYopeguContext());
		typeFaceStandard = YopeguUIUtil.createTypeFaceNormal(VelvoVia.getYopeguContext());
	}
	
	/**
	 * Only records the position. A row's look changes the next time getView runs for it, since
	 * nothing here asks the list to redraw.
	 */
	public void setItemSelected(int position){
		currentSelectedItem = position;
	}

	@Override
	public int getCount() {
		return stations.size();
	}

	@Override
	public Object getItem(int location) {
		return stations.get(location);
	}

	/**
	 * The id is the position itself, so a station that moves in the list gets a different id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Fetched on every call because insertSidInTextView and insertStationTitleInTextView read
		// it to choose a colour set.
		yopegu = (VelvoVia) VelvoVia.getYopeguContext();

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_station_from_tour_view, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.sidTextView = (TextView) convertView.findViewById(R.id.item_station_title_sid);
			// Typefaces are applied only when a row is first built, and recycled rows keep them.
			viewHolder.sidTextView.setTypeface(typeFaceBold);
			viewHolder.stationTitleTextView = (TextView) convertView.findViewById(R.id.item_station_title_text);
			viewHolder.stationTitleTextView.setTypeface(typeFaceStandard);
			viewHolder.distanceFromStationToDeviceTextView = (TextView) convertView
					.findViewById(R.id.item_distance_from_device);
			viewHolder.distanceFromStationToDeviceTextView.setTypeface(typeFaceStandard);
			viewHolder.filesFromStationImageButton = (ImageButton) convertView.findViewById(R.id.extra_info_station);

			convertView.setTag(viewHolder);
		}
		else {			
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set both ways on every call, because a recycled row may still carry the selected state
		// of the position it showed before.
		if(currentSelectedItem == position)
			convertView.setSelected(true);
		else
			convertView.setSelected(false);

		// Must come before insertStationInRow, which takes the station from this field rather than
		// from a parameter.
		stationToInsertInListAdapter = stations.get(position);

		insertStationInRow(viewHolder);

		return convertView;
	}

	private void insertStationInRow(ViewHolder viewHolder) {
		boolean guideIsIndoor = stationToInsertInListAdapter.getGuide().getIsOutdoor() == 0;

		if (guideIsIndoor) {
			insertSidInTextView(stationToInsertInListAdapter.getSid(), viewHolder.sidTextView);
		}
		else {
			hideSidInTextView(viewHolder.sidTextView);
			// Adds an align-parent-left rule to the title's RelativeLayout params so the title
			// sits at the left edge while the sid is hidden.
			setTextViewToLeft(viewHolder.stationTitleTextView);
		}

		insertDistanceToDeviceInTextView(stationToInsertInListAdapter, viewHolder.distanceFromStationToDeviceTextView);

		insertStationTitleInTextView(stationToInsertInListAdapter.getTitle(), viewHolder.stationTitleTextView);

		insertExtraIconInRow(stationToInsertInListAdapter, viewHolder.filesFromStationImageButton);

	}

	private void setTextViewToLeft(TextView stationTitleTextView) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stationTitleTextView.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stationTitleTextView.setLayoutParams(params);
	}

	private void insertSidInTextView(String sid, TextView sidTextText) {
		sidTextText.setVisibility(View.VISIBLE);
		// The ColorStateList is chosen by whether the application's current selected guide has one
		// fixed title; every other title gets the default set.
		if (yopegu.getCurrentSelectedGuide().getTitle().equals("Tierpark Hagenbeck"))
			sidTextText.setTextColor(VelvoVia.getYopeguContext().getResources().getColorStateList(R.color.selector_station_gid_color_hagenbeck));
		else
			sidTextText.setTextColor(VelvoVia.getYopeguContext().getResources().getColorStateList(R.color.selector_station_gid_color_yopegu));

		sidTextText.setText(sid);
	}

	private void hideSidInTextView(TextView sidTextText) {
		// INVISIBLE rather than GONE, so the sid still takes its space in the layout.
		sidTextText.setVisibility(View.INVISIBLE);
	}

	private void insertDistanceToDeviceInTextView(Station currentStation,
			TextView distanceFromStationToDeviceTextView) {
		// Only guides whose isOutdoor is exactly 1 get text here; for any other value the view
		// keeps the text it already had.
		if (currentStation.getGuide().getIsOutdoor() == IS_OUTDOOR) {
			Location stationLocation = currentStation.getLocation();
			float distanceFromStationToDevice = locationWrapper
					.getDistanceFromLocationToDevice(stationLocation);
			// The pattern keeps at most two fraction digits, drops trailing zeros and has no
			// minimum integer digit, and it uses the default locale's separator. For example,
			// 3.14159 gives "3.14 km", 12.0 gives "12 km" and 0.5 gives ".5 km".
			String twoDecimalsDistance = new DecimalFormat("##.##")
					.format(distanceFromStationToDevice);
			distanceFromStationToDeviceTextView.setText(twoDecimalsDistance
					+ " km");
		}
	}

	private void insertStationTitleInTextView(String stationTitle,
			TextView stationTitleTextView) {
		if (yopegu.getCurrentSelectedGuide().getTitle().equals("Tierpark Hagenbeck"))
			stationTitleTextView.setTextColor(VelvoVia.getYopeguContext().getResources().getColorStateList(R.color.selector_station_title_color_hagenbeck));
		else
			stationTitleTextView.setTextColor(VelvoVia.getYopeguContext().getResources().getColorStateList(R.color.selector_station_title_color_yopegu));

		stationTitleTextView.setText(stationTitle);
	}

	/**
	 * A null file list leaves the button untouched. Any files give the files icon. No files plus a
	 * non-empty wikisearch give the Wikipedia icon, else the button shows none.
	 */
	private void insertExtraIconInRow(Station station,
			ImageButton extraInfoFromStationImageButton) {
		List<File> filesFromStation = fileWrapper
				.getFilesFromStation(station);
		if(filesFromStation != null)
		{
			if (filesFromStation.size() > 0) {
				extraInfoFromStationImageButton
						.setBackgroundResource(R.drawable.selector_station_extra_icon_files);
			} else
			{
				// Only an exactly empty wikisearch counts as no link. A null wikisearch does not
				// equal "", so it gets the Wikipedia icon.
				boolean stationHasWikipediaLink = !"".equals(station.getWikisearch());
				if(stationHasWikipediaLink)
					extraInfoFromStationImageButton
							.setBackgroundResource(R.drawable.selector_station_extra_icon_wikipedia);
				else
					extraInfoFromStationImageButton
							.setBackgroundResource(android.R.color.transparent);
			}
		}			
	}
}
