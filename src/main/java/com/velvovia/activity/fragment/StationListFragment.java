/*
 * Shows the stations of the current guide's tour in a single-choice list and reports picks to the
 * hosting activity through the three listener interfaces. onStart reads the current guide from the
 * application and loads the stations of its first tour, or of the tour stored in the application
 * when the guide has several and a dropdown is shown in the action bar. Tapping a row stores the
 * station in the application, notifies the activity, lets the title wrap and arms the row's info
 * button. That button opens either a grid of the station's files or the station's Wikipedia page
 * through WikipediaHelper. onResume replays the stored selection as a click so the list and the
 * activity agree.
 */
package com.velvovia.activity.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.velvovia.R;
import com.velvovia.adapter.ImageFileAdapter;
import com.velvovia.adapter.StationListAdapter;
import com.velvovia.application.VelvoVia;
import com.velvovia.image.ImageManager;
import com.velvovia.model.File;
import com.velvovia.model.Guide;
import com.velvovia.model.Station;
import com.velvovia.model.Tour;
import com.velvovia.util.TextViewUtil;
import com.velvovia.wikipedia.WikipediaHelper;
import com.velvovia.wrapper.FileWrapper;
import com.velvovia.wrapper.GuideWrapper;
import com.velvovia.wrapper.LocationWrapper;
import com.velvovia.wrapper.StationWrapper;
import com.velvovia.wrapper.TourWrapper;

import java.util.List;

public class StationListFragment extends SherlockFragment implements ImageFileAdapter.ImageOnDialogClickListener, WikipediaHelper.OnWikipediaURLRetrieved {

	String LOG_TAG = StationListFragment.class.getSimpleName();
	TourWrapper tourWrapper;
	ArrayAdapter<String> tourListAdapter;
	Guide currentSelectedGuide;
	Tour currentSelectedTour;
	private OnSelectedStation clickStationListener;
	private OnSelectedTour clickTourListener;
	private OnSelectedFile clickFileListener;
	WikipediaHelper wikipediaHelper;
	GuideWrapper guideWrapper;
	ListView stationListView;
	View lastClickedStationView;
	Station currentSelectedStation;
	List<Tour> tours;
	List<Station> stations;
	StationWrapper stationWrapper;
	ImageButton extraInfoFromStationImageButton;
	FileWrapper fileWrapper;
	TextView textViewFromClickedView;
	/**
	 * Whether the last tapped title was cut off before it was expanded.
	 */
	boolean isTextEllipsed;
	LocationWrapper locationWrapper;
	double userDevicelatitude;
	double userDevicelongitude;
	ImageManager imageManager;
	StationListAdapter stationListAdapter;
	/**
	 * Kept so onImageClick can dismiss the dialog; set only in createFilesDialog.
	 */
	AlertDialog filesViewDialogBuilder;
	/**
	 * Value of Tour.getSorted() that lists stations by sid; any other value sorts them by
	 * distance.
	 */
	final int IS_SORTED = 1;
	VelvoVia yopegu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		// Inflated with a null parent, so the container's layout params are not applied; the list
		// itself is looked up in onStart, once the view exists.
		return inflater.inflate(R.layout.fragment_list_stations_from_tour, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		yopegu = ((VelvoVia) VelvoVia.getYopeguContext());
		setListViewAndConfigureItToHoldTheSelection();
		startWrappers();
		currentSelectedGuide = yopegu.getCurrentSelectedGuide();

		// A guide with exactly this title, case sensitive, gets its own theme and a green action
		// bar.
		if (currentSelectedGuide.getTitle().equals("Tierpark Hagenbeck")) {
			getActivity().setTheme(R.style.YopeguThemeHagenbeck);
			changeBarColourToGreenHagenbeck();
		}

		// Defaults to the first tour; get(0) needs the guide to have at least one tour. With
		// several tours, a tour stored in the application replaces it in selectCurrentTourInBar.
		currentSelectedTour = currentSelectedGuide.getGuideTours().get(0);
		int numerOfToursFromCurrentGuide = currentSelectedGuide.getGuideTours().size();

		// The dropdown is built only for two or more tours, so for a single-tour guide
		// tourListAdapter, tours and clickTourListener stay null.
		if (numerOfToursFromCurrentGuide > 1) {
			startListenerOfTourClickEvents();
			setToursDropdowInBar();
			boolean currentSelectedTourNotNull = yopegu.getCurrentSelectedTour() == null ? false
					: true;
			if (currentSelectedTourNotNull) {
				selectCurrentTourInBar();
			}
		}
		// The same list object backs the adapter and the position lookup in the click handler, so
		// rows and stations line up by index.
		stations = getStationsFromTour(currentSelectedTour);
		yopegu.setStations(stations);
		populateStationListView(stations);
		startListenerOfStationClickEvents();
		registerClickStation();
		listenToWikipediaHelper();
	}

	/**
	 * Finds the dropdown entry by title, so with two tours of the same title the first one is
	 * chosen.
	 */
	private void selectCurrentTourInBar() {

		currentSelectedTour = yopegu.getCurrentSelectedTour();

		int positionOfCurrentTourInDropDown = tourListAdapter
				.getPosition(currentSelectedTour.getTitle());

		getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(
				positionOfCurrentTourInDropDown);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		final Station station = yopegu.getCurrentSelectedStation();
		if (station != null) {
			// This restores the selection kept in the application once the list has laid out its
			// rows, so the click acts on the row on show. An ArrayIndexOutOfBoundsException while
			// doing so is ignored, and the list is left without a selection.
			stationListView.post(new Runnable() {

				@Override
				public void run() {
					try {
						updateSelectionInList(station);
					} catch (ArrayIndexOutOfBoundsException e) {

					}
				}
			});
		}

	}

	private List<Station> getStationsFromTour(Tour currentSelectedTour) {
		// getSorted() must not be null, since intValue() is called on it.
		boolean tourIsSorted = currentSelectedTour.getSorted().intValue() == IS_SORTED ? true
				: false;
		List<Station> stations = null;

		if (tourIsSorted) {

			stations = stationWrapper.getStationsFromTourSortedBySid(currentSelectedTour);
		}

		else {
			stations = stationWrapper.getStationsFromTourSortedByDistance(currentSelectedTour);
		}

		return stations;
	}

	private void setListViewAndConfigureItToHoldTheSelection() {
		stationListView = (ListView) this.getView().findViewById(R.id.stationsFromGuide);
		stationListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	private void startWrappers() {
		locationWrapper = new LocationWrapper();
		stationWrapper = new StationWrapper();
		guideWrapper = new GuideWrapper();
		tourWrapper = new TourWrapper();
		fileWrapper = new FileWrapper();

	}

	private void changeBarColourToGreenHagenbeck() {
		ActionBar mSupportActionBar = getSherlockActivity().getSupportActionBar();

		mSupportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.greenhagenbeck)));
	}

	private void reproduceFirstElementFromListView() {
		View firstViewFromList = stationListView.getAdapter().getView(0, null, null);
		long itemId = stationListView.getAdapter().getItemId(0);
		stationListView.performItemClick(firstViewFromList, 0, itemId);
	}

	private void listenToWikipediaHelper() {
		wikipediaHelper = new WikipediaHelper();
		wikipediaHelper.setListener(this);
	}

	private void startListenerOfStationClickEvents() {
		// The cast throws ClassCastException in onStart if the hosting activity does not implement
		// OnSelectedStation.
		clickStationListener = (OnSelectedStation) this.getActivity();
	}

	private void startListenerOfTourClickEvents() {
		clickTourListener = (OnSelectedTour) this.getActivity();
	}

	private void setToursDropdowInBar() {
		// Names are taken from the same ordered list kept in tours, so a dropdown position maps
		// straight to tours.get(position).
		tours = tourWrapper.getToursFromGuideOrderedByWeight(currentSelectedGuide);

		List<String> tourNames = tourWrapper.getTourNames(tours);

		tourListAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(),
				R.layout.sherlock_spinner_item, tourNames);

		getSherlockActivity().getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);

		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tourListAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		registerWhenSelectionInDropDownChanges(tourListAdapter);

	}

	private void registerWhenSelectionInDropDownChanges(ArrayAdapter<String> tourListAdapter) {

		// The first callback after registration is swallowed and reported as consumed, so
		// installing the dropdown does not reload the list. Later picks reload only when a
		// different Tour object is chosen, compared by reference, and return false even when
		// handled.
		ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
			private boolean firstListen = true;

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				boolean consumed = false;

				if (firstListen) {
					firstListen = false;
					consumed = true;
				} else {

					Tour selectedDropDownTour = tours.get(itemPosition);
					if (currentSelectedTour != selectedDropDownTour) {
						currentSelectedTour = selectedDropDownTour;
						// The old adapter is detached first; populateStationListView then attaches
						// a fresh StationListAdapter for the new stations.
						clearGuideListView();
						Log.i(LOG_TAG, "Selected " + selectedDropDownTour.getTitle() + " in dropdown");
						stations = getStationsFromTour(selectedDropDownTour);

						yopegu.setStations(stations);

						populateStationListView(stations);

						clickTourListener.onTourSelected(selectedDropDownTour);

					}
				}

				return consumed;
			}

			private void clearGuideListView() {
				tourListAdapter.notifyDataSetChanged();
				stationListView.setAdapter(null);

			}

		};

		getSherlockActivity().getSupportActionBar().setListNavigationCallbacks(tourListAdapter,
				navigationListener);
		tourListAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
	}

	private void populateStationListView(List<Station> stations) {
		stationListAdapter = new StationListAdapter(getActivity(), stations);
		stationListView.setAdapter(stationListAdapter);

	}

	private void registerClickStation() {
		// Setting a listener replaces the previous one, since a ListView holds only one item click
		// listener; updateSelectionInList relies on this when it calls this method again.
		stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
				// position indexes the stations field, which must be the list the current adapter
				// was built from.
				currentSelectedStation = stations.get(position);
				yopegu.setCurrentSelectedStation(currentSelectedStation);
				clickStationListener.onStationSelected(currentSelectedStation);

				// This is the title from the previous tap, null before the first; it goes back to
				// a single ellipsized line before the new title is expanded to two lines if it was
				// cut.
				if (textViewFromClickedView != null) {
					textViewFromClickedView.setEllipsize(TextUtils.TruncateAt.END);
					textViewFromClickedView.setLines(1);
				}
				textViewFromClickedView = (TextView) viewClicked.findViewById(R.id.item_station_title_text);
				isTextEllipsed = TextViewUtil.isTextEllipsed(textViewFromClickedView);
				if (isTextEllipsed) {
					textViewFromClickedView.setEllipsize(null);
					textViewFromClickedView.setMaxLines(2);
				}

				extraInfoFromStationImageButton = (ImageButton) viewClicked.findViewById(R.id.extra_info_station);
				// A new listener is set on each tap and reads currentSelectedStation when pressed,
				// so it acts on the latest selection rather than on the station of this row.
				extraInfoFromStationImageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						List<File> filesFromStation = fileWrapper
								.getFilesFromStation(currentSelectedStation);
						// A station with files opens the file grid. Otherwise the Wikipedia link
						// is looked up only when wikisearch differs from the empty string, and the
						// result arrives in onWikipediaURLRetrieved.
						if (filesFromStation.size() > 0) {

							createFilesDialog(filesFromStation);
						} else {
							boolean stationHasWikipage = !"".equals(currentSelectedStation.getWikisearch()) ? true
									: false;

							if (stationHasWikipage) {
								wikipediaHelper
										.getWikipediaUrlFromStation(currentSelectedStation);
							}

						}
					}
				});
			}
		});
	}

	@Override
	public void onWikipediaURLRetrieved(String wikipediaUrl) {
		// Called back by WikipediaHelper with the URL; the page opens in whichever app handles
		// ACTION_VIEW for it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wikipediaUrl));
		startActivity(browserIntent);
	}

	private void createFilesDialog(List<File> filesFromStation) {

		View dialoglayout = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_grid_select_file, null);
		GridView gridview = (GridView) dialoglayout.findViewById(R.id.grid_dialog_files);

		// This fragment is the adapter's listener, so a tapped image reaches onImageClick, which
		// dismisses the dialog stored below.
		ImageFileAdapter imageAdapter = new ImageFileAdapter(getActivity(), filesFromStation,
				currentSelectedStation);
		imageAdapter.setListener(this);
		gridview.setAdapter(imageAdapter);

		filesViewDialogBuilder = new AlertDialog.Builder(getActivity()).create();
		// Tapping outside the grid closes the dialog without picking a file.
		filesViewDialogBuilder.setCanceledOnTouchOutside(true);
		filesViewDialogBuilder.setView(dialoglayout);

		filesViewDialogBuilder.show();
	}

	/**
	 * Re-runs the click path on the item's row on show, or on a view built from the adapter when
	 * the row is not on show, so the stored selection and the activity are updated as for a real
	 * tap. The list is then scrolled to the item and the item is marked in the adapter.
	 */
	public void updateSelectionInList(Station currentSelectedStation) {
		int positionInList = stations.indexOf(currentSelectedStation);
		// getChildAt takes an index among the rows on show, so the first visible position is
		// subtracted: item 7 with rows 5 to 9 on show is child 2. A row that is off screen gives
		// null.
		View fakeClickedView = stationListView.getChildAt(positionInList - stationListView.getFirstVisiblePosition());
		if (fakeClickedView == null) {
			fakeClickedView = stationListView.getAdapter().getView(positionInList, null, null);
		}
		registerClickStation();
		stationListView.performItemClick(fakeClickedView, positionInList, stationListView
				.getAdapter().getItemId(positionInList));
		stationListView.smoothScrollToPosition(positionInList);

		// The adapter is read back from the list, so the one now attached is the one marked.
		StationListAdapter stationListAdapter = (StationListAdapter) stationListView
				.getAdapter();
		stationListAdapter.setItemSelected(positionInList);

	}

	/**
	 * Implemented by the hosting activity; the fragment casts getActivity() to these interfaces
	 * when it needs them.
	 */
	public interface OnSelectedStation {
		public void onStationSelected(Station station);
	}

	public interface OnSelectedTour {
		public void onTourSelected(Tour tour);
	}

	public interface OnSelectedFile {
		public void onFileSelected(File file);
	}

	@Override
	public void onImageClick(File file) {
		filesViewDialogBuilder.dismiss();
		// The cast runs on each image click, so an activity without OnSelectedFile fails here,
		// after the dialog is already dismissed.
		clickFileListener = (OnSelectedFile) this.getActivity();
		clickFileListener.onFileSelected(file);
	}

	/**
	 * Lets the activity turn taps on the whole list on or off.
	 */
	public void enableStationList(boolean option) {
		stationListView.setEnabled(option);

	}

}
