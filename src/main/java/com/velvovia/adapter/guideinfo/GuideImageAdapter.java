/*
 * Fills the top block of a guide info screen: banner image, title, term, station count, play time,
 * distance, and a button labelled Start, X or a price. bind(Guide) stores the guide and runs its
 * insert steps in a fixed order. Every step writes to the @ViewById fields, which the
 * GuideImageAdapter_ subclass sets. Download state and percentage come from the application
 * object. A click reads the button's label back and reports Start, X or Purchase to the listener
 * given to setGuideInfoCallbacksListener.
 */
package com.velvovia.adapter.guideinfo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velvovia.R;
import com.velvovia.application.VelvoVia;
import com.velvovia.apppreferences.YopeguConstants;
import com.velvovia.dialog.DownloadGuideDialog;
import com.velvovia.model.Guide;
import com.velvovia.model.Location;
import com.velvovia.model.Station;
import com.velvovia.model.Tour;
import com.velvovia.util.StringUtil;
import com.velvovia.util.YopeguUIUtil;
import com.velvovia.wrapper.GuideWrapper;
import com.velvovia.wrapper.LocationWrapper;
import com.velvovia.wrapper.StationWrapper;

import java.text.DecimalFormat;

@EViewGroup(R.layout.item_guide_info_image)
public class GuideImageAdapter extends LinearLayout implements IDelegateAdapter,
		DownloadGuideDialog.DownloadDialogListener {
	String LOG_TAG = "GuideImageAdapter";
	@ViewById
	ProgressBar progressLoadingBar;
	@ViewById
	ImageView guideImage;
	@ViewById
	TextView downloadGuideProgressTextView;
	@ViewById
	TextView downloadGuideTextView;
	@ViewById
	Button playOrPurchaseButton;
	@ViewById
	TextView nameGuideInfoScreen;
	@ViewById
	TextView termGuideInfoScreen;
	@ViewById
	TextView numberOfStationsInfoScreen;
	@ViewById
	TextView distanceFromDeviceInfoScreen;
	@ViewById
	TextView playTimeInfoScreen;

	DownloadGuideDialog downloadGuideDialog;
	boolean dataOfGuideIsIntegralInDevice;
	GuideWrapper guideWrapper;
	StationWrapper stationWrapper;
	LocationWrapper locationWrapper;
	VelvoVia yopegu;
	Guide currentSelectedGuide;
	final String GUIDE_DOWNLOADING = "com.velvovia.guidecontentdownloader.action.GUIDE_DATA_DOWNLOADING";
	Typeface typeFaceNormal;

	public GuideImageAdapter(Context context) {
		super(context);
		this.yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		this.typeFaceNormal = YopeguUIUtil
				.createTypeFaceNormal(VelvoVia.getYopeguContext());
		
		this.guideWrapper = new GuideWrapper();
		this.stationWrapper = new StationWrapper();
		this.locationWrapper = new LocationWrapper();
	}

	IDelegateAdapter.GuideInfoCallbacks guideInfoCallbacksListener;

	@Override
	public void setGuideInfoCallbacksListener(
			GuideInfoCallbacks guideInfoCallbackslistener) {
		this.guideInfoCallbacksListener = guideInfoCallbackslistener;
	}

	@Override
	public void bind(Guide guide) {
		// Stored first because hideOrShowGuideDownloadProgress reads the purchased flag from this
		// field.
		this.currentSelectedGuide = guide;
		hideOrShowGuideDownloadProgress(guide);
		insertImage(guide);
		insertNameGuide(guide);
		insertTermGuide(guide);
		insertNumberOfStationsFromGuide(guide);
		insertPlayTime(guide);
		insertDistanceFromStationToDevice(guide);
		insertPurchaseOrStartButton(guide);
	}

	@Override
	public void bind(Tour tour) {
	}

	private void hideOrShowGuideDownloadProgress(Guide guide) {
		boolean guideIsPurchased = false;
		dataOfGuideIsIntegralInDevice = guideWrapper.isGuideDataInDevice(guide);
		try {
			// A NullPointerException from the field or its purchased value leaves guideIsPurchased
			// false.
			guideIsPurchased = currentSelectedGuide.getPurchased();
		} catch (NullPointerException e) {
		}

		boolean guideIsFree = (guide.getFree() == 1);
		boolean isContentOfGuideBeingDownloaded = yopegu
				.isGuideBeingDownloaded(guide);
		// Progress views appear only while the application reports a download. A value of 42 shows
		// "42%", and 100 hides them. When no download is running, both remaining branches hide
		// them.
		if (isContentOfGuideBeingDownloaded) {
			showDownloadProgress();
			int progress = yopegu.getProgressDownloading(guide);
			if (progress != 100)
				setTextWithProgress(progress);
			else
				hideDownloadProgress();
		}
		else if (guideIsPurchased || guideIsFree)
			hideDownloadProgress();
		else if (!guideIsPurchased && !guideIsFree)
			hideDownloadProgress();
	}

	private void hideDownloadProgress() {
		downloadGuideTextView.setVisibility(View.GONE);
		downloadGuideProgressTextView.setVisibility(View.GONE);
		// The bar goes INVISIBLE and keeps its space, while both texts go GONE.
		progressLoadingBar.setVisibility(View.INVISIBLE);
	}

	private void showDownloadProgress() {
		downloadGuideTextView.setVisibility(View.VISIBLE);
		downloadGuideProgressTextView.setVisibility(View.VISIBLE);
		progressLoadingBar.setVisibility(View.VISIBLE);
	}

	private void setTextWithProgress(int progress) {
		downloadGuideProgressTextView.setText(Integer.toString(progress) + "%");
	}

	private void insertImage(Guide guide) {
		String bannerUrl = guide.getBanner();
		// Picasso loads the banner URL asynchronously. Success hides the loading bar if it exists,
		// and an error leaves the bar as it is.
		Picasso.with(VelvoVia.getYopeguContext()).load(bannerUrl)
				.into(guideImage, new Callback() {

					public void onSuccess() {
						if (progressLoadingBar != null) {
							progressLoadingBar.setVisibility(View.INVISIBLE);
						}
					}

					public void onError() {
					}
				});
	}

	private void insertNameGuide(Guide guide) {
		nameGuideInfoScreen.setText(guide.getTitle());
		nameGuideInfoScreen.setTypeface(typeFaceNormal);
	}

	private void insertTermGuide(Guide guide) {
		termGuideInfoScreen.setText(guide.getTerm().getTitle());
		termGuideInfoScreen.setTypeface(typeFaceNormal);
	}

	private void insertNumberOfStationsFromGuide(Guide guide) {
		// Shows the size of the guide's station list; for example, seven stations give "7".
		numberOfStationsInfoScreen.setText(String.valueOf(guide
				.getGuideStations().size()));
		numberOfStationsInfoScreen.setTypeface(typeFaceNormal);
	}

	private void insertDistanceFromStationToDevice(Guide guide) {
		float distanceFromStationToDevice = 0;
		// Indoor guides are measured to the guide itself and outdoor guides to their nearest
		// station. For TYPE_GUIDE_SHIP the distance stays 0 and shows "0 km".
		boolean guideIsIndoor = (guide.getIsOutdoor() == 0);
		if (guideIsIndoor)
			distanceFromStationToDevice = locationWrapper
					.getDistanceFromGuideToDevice(guide);
		else
		{
			boolean guideHasStations = (guide.getType() != YopeguConstants.TYPE_GUIDE_SHIP);
			if(guideHasStations)
			{
				// Takes the first station after sorting by distance, so the guide needs at least
				// one station here.
				Station closestStationToDevice = stationWrapper.getStationsFromGuideSortedByDistance(guide).get(0);
				Location stationLocation = closestStationToDevice
						.getLocation();
				distanceFromStationToDevice = locationWrapper
						.getDistanceFromLocationToDevice(stationLocation);
			}

		}
		// The pattern allows at most two fraction digits, so 1.256 gives "1.26 km".
		String twoDecimalsDistance = new DecimalFormat("##.##")
				.format(distanceFromStationToDevice);
		distanceFromDeviceInfoScreen.setText(twoDecimalsDistance + " km");
		distanceFromDeviceInfoScreen.setTypeface(typeFaceNormal);
	}

	private void insertPlayTime(Guide guide) {
		String playTime = StringUtil.transformMinutesIntoTime(guide.getTime());
		playTimeInfoScreen.setText(playTime);
		playTimeInfoScreen.setTypeface(typeFaceNormal);
	}

	private void insertPurchaseOrStartButton(Guide guide) {
		// A guide with no price whose free value is not 1 gets X. Otherwise, a guide that is
		// neither purchased nor free shows its price, and all others get Start. For example, price
		// "2,99", free 0 and not purchased shows "2,99".
		boolean guideHasPrice = (guide.getPrice() != null);
		boolean guideIsNotFree = (guide.getFree() != 1);
		if (!guideHasPrice && guideIsNotFree)
			setButtonToNotAvailableGuide();
		else {
			boolean isPurchased = false;
			try {
				// A NullPointerException here counts as not purchased.
				isPurchased = guide.getPurchased();
			} catch (NullPointerException e) {
			}

			if (!isPurchased && guide.getFree() != 1)
				setButtonWithPriceToPurchase(guide.getPrice());
			else
				setButtonToPlay();
		}
	}

	private void setButtonToNotAvailableGuide() {
		playOrPurchaseButton.setText("X");
	}

	private void setButtonToPlay() {
		playOrPurchaseButton.setText("Start");
	}

	private void setButtonWithPriceToPurchase(String price) 		{
		playOrPurchaseButton.setText(price);
	}

	@Click
	void playOrPurchaseButton() {
		// The label set by insertPurchaseOrStartButton decides the report. Any other text, such as
		// a price, is sent as Purchase. The listener must be set before the first click.
		boolean playOrPurchaseButtonIsReadyForPlaying = playOrPurchaseButton
				.getText().equals("Start");
		boolean playOrPurchaseButtonIsMarkedWithX = playOrPurchaseButton
				.getText().equals("X");
		if (playOrPurchaseButtonIsReadyForPlaying)
			guideInfoCallbacksListener.clickedPlayOrPurchaseButton("Start");
		else if (playOrPurchaseButtonIsMarkedWithX)
			guideInfoCallbacksListener.clickedPlayOrPurchaseButton("X");
		else
			guideInfoCallbacksListener.clickedPlayOrPurchaseButton("Purchase");
	}

	@Override
	public Object getView() {
		return this;
	}

	/**
	 * Download dialog clicks are ignored by this view.
	 */
	@Override
	public void onDialogDownloadClick() {
	}
}
