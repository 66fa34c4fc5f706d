/*
 * Audio player screen for a guide's stations: stations picked in the station list or on the tour
 * map are streamed through a MediaPlayerStandardController, whose callbacks drive the play icon,
 * loading indicator, seek bar, time labels and title. The selected station is kept both in
 * currentSelectedStation and in the VelvoVia application object, which also records the station
 * currently streaming so that a repeated click does not restart it. The player controller is only
 * created once the views are injected, and clicks, menu items and the back key all act on it
 * afterwards. Analytics record the screen name, the list/map flip state and the seconds spent in
 * the player when the user leaves.
 */
package com.velvovia.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.ViewById;
import com.velvovia.R;
import com.velvovia.activity.fragment.StationListFragment;
import com.velvovia.activity.fragment.ToursMapFragment;
import com.velvovia.activity.fragment.flipanimation.AnimationFactory;
import com.velvovia.application.VelvoVia;
import com.velvovia.cloudfront.CloudFrontManager;
import com.velvovia.googleanalytics.GoogleAnalyticsController;
import com.velvovia.mediaplayer.MediaPlayerController;
import com.velvovia.mediaplayer.MediaPlayerStandardController;
import com.velvovia.mediaplayer.MediaUrlGenerator;
import com.velvovia.model.File;
import com.velvovia.model.Guide;
import com.velvovia.model.Station;
import com.velvovia.model.Tour;
import com.velvovia.security.YopeguSecurityController;
import com.velvovia.util.DateUtil;
import com.velvovia.util.StringUtil;
import com.velvovia.util.Toaster;
import com.velvovia.util.YopeguUIUtil;
import com.velvovia.wrapper.FileWrapper;
import com.velvovia.wrapper.StationWrapper;

@EActivity(R.layout.activity_station_player)
public class StationPlayer extends SherlockFragmentActivity implements
		MediaPlayerController.MediaPlayerControllerCallbacks,
		StationListFragment.OnSelectedStation,
		StationListFragment.OnSelectedTour, ToursMapFragment.OnClickedMarker,
		StationListFragment.OnSelectedFile,
		AnimationFactory.FlipCompleteListener {

	/**
	 * Tag string held for logging.
	 */
	final String LOG_TAG = "StationPlayerActivity";
	MediaPlayerStandardController mediaPlayerController;
	StationWrapper stationWrapper;
	FileWrapper fileWrapper;
	VelvoVia yopegu;
	/**
	 * True while the map side of the view flipper is showing; toggled before each flip and read
	 * when the flip completes.
	 */
	boolean isMapShowing;
	/**
	 * Station whose audio is loading or playing, or the one last chosen on the map; null until the
	 * user chooses one.
	 */
	Station currentSelectedStation;
	/**
	 * Timestamps kept as strings from DateUtil; their difference in seconds is sent to analytics
	 * on exit.
	 */
	String dateWhenTheUserEntersToThePlayer, dateWhenTheUserLeavesThePlayer;
	YopeguSecurityController yopeguSecurityController;
	MediaUrlGenerator audioUrlGenerator;
	CloudFrontManager cloudFrontManager;
	Toaster toaster;
	Guide currentSelectedGuide;
	/**
	 * Title for a file chosen inside a station; audioIsPrepared uses it once and then resets it to
	 * empty.
	 */
	String playerTitle = "";

	@FragmentById
	StationListFragment stationListFragment;
	@FragmentById
	ToursMapFragment tourMapFragment;
	@ViewById
	SeekBar seekBar;
	@ViewById
	TextView progressTextView;
	@ViewById
	TextView durationTextView;
	@ViewById
	TextView stationNameTextView;
	@ViewById
	ImageButton playDGSButton;
	@ViewById
	ImageView playAudioButton;
	@ViewById
	ProgressBar loadingAudioProgressbar;

	/**
	 * Set-up here needs no injected views; anything touching views waits for
	 * createAfterViewIsLoaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendScreenNameToGoogleAnalytics();
		isMapShowing = false;
		setFlipCompleteListener();
		setDateOfWhenTheUserEntersToThePlayer();
		startToaster();
		setYopeguVariable();
		startAudioUrlGenerator();
		startWrappers();
		setActionBar();
	}

	@Click
	public void playAudioButton() {
		mediaPlayerController.playButtonClicked();
	}

	@Click
	public void playDGSButton() {
		mediaPlayerController.DGSButtonClicked();
	}

	/**
	 * Runs after the injected views are bound, so playDGSButton exists when the controller set-up
	 * shows it for DGS guides.
	 */
	@AfterViews
	public void createAfterViewIsLoaded() {
		startMediaPlayerController();
		startSecurityManager();
	}

	@Override
	public void onStart() {
		super.onStart();
		VelvoVia.getGoogleAnalyticsTracker().send(
				MapBuilder.createAppView().build());
	}

	private void sendScreenNameToGoogleAnalytics() {
		GoogleAnalyticsController.sendScreenName("YPGStationsTable");
	}

	private void setFlipCompleteListener() {
		AnimationFactory.setFlipCompleteListener(this);
	}

	private void setDateOfWhenTheUserEntersToThePlayer() {
		dateWhenTheUserEntersToThePlayer = DateUtil
				.createCurrentDateInString();
	}

	private void startToaster() {
		toaster = new Toaster(VelvoVia.getYopeguContext());
	}

	private void startAudioUrlGenerator() {
		audioUrlGenerator = new MediaUrlGenerator();
	}

	private void setYopeguVariable() {
		yopegu = ((VelvoVia) getApplicationContext());
		currentSelectedGuide = yopegu.getCurrentSelectedGuide();
	}

	/**
	 * A fresh MediaPlayer is wrapped per activity, and this activity is registered to receive its
	 * play, progress, prepared and error callbacks.
	 */
	private void startMediaPlayerController() {
		mediaPlayerController = new MediaPlayerStandardController(
				new MediaPlayer());
		mediaPlayerController.activateCallbacks(this);
		if (isDGSGuide()) {
			playDGSButton.setVisibility(View.VISIBLE);
		}
	}

	private void startSecurityManager() {
		yopeguSecurityController = new YopeguSecurityController();
	}

	private void startWrappers() {
		stationWrapper = new StationWrapper();
		fileWrapper = new FileWrapper();
	}

	public void mediaPlayerPlay() {
		playAudioButton.setImageResource(R.drawable.ic_pause);
	}

	public void mediaPlayerPause() {
		playAudioButton.setImageResource(R.drawable.ic_play);
	}

	/**
	 * Moves the bar to the reported position and updates the elapsed-time label to match.
	 */
	@Override
	public void seekBarMove(int currentProgress) {
		seekBar.setProgress(currentProgress);
		setCurrentProgressInLabel(currentProgress);
	}

	/**
	 * Ends the loading state begun in onStationSelected: re-enables the list and button, shows the
	 * pause icon, then reads the duration and starts seek-bar sync, so both happen only once the
	 * audio is prepared.
	 */
	@Override
	public void audioIsPrepared() {
		stationListFragment.enableStationList(true);
		playAudioButton.setEnabled(true);
		unsetLoadingInPlayer();
		setPlayAudioButtonToPause();
		setAudioDuration();
		activateSeekBar();
		// A title from onFileSelected takes precedence; when it is null or empty the station title
		// is shown instead.
		if (playerTitle == null || playerTitle.isEmpty()){
			playerTitle = currentSelectedStation.getTitle();
		}
		setNameInAudioPlayer(playerTitle);
		// Cleared so the next station preparation shows the station's own title, not a stale file
		// title.
		playerTitle = "";
		// Recording the streaming station lets onStationSelected ignore a second click on the same
		// station.
		saveStationInStreamingInYopegu();
	}
	

	@Override
	public void preparationHasErrors() {

	}

	@Override
	public void audioHasFinished() {

	}

	/**
	 * The controller's duration is turned into a time string, the same conversion used for the
	 * progress label.
	 */
	private void setAudioDuration() {
		int audioDuration = mediaPlayerController.getDuration();
		String durationString = StringUtil
				.transformDurationIntIntoTimeString(audioDuration);
		durationTextView.setText(durationString);
	}

	/**
	 * Posting to the view queues the text change on the UI thread, whichever thread reports the
	 * progress.
	 */
	private void setCurrentProgressInLabel(final int currentProgress) {
		progressTextView.post(new Runnable() {

			@Override
			public void run() {
				String durationString = StringUtil
						.transformDurationIntIntoTimeString(currentProgress);
				progressTextView.setText(durationString);
			}
		});
	}

	/**
	 * Resets the play icon, then opens the DGS player only if a station is selected and the app is
	 * online; otherwise a toast explains which condition is unmet.
	 */
	@Override
	public void activateVideoPlayer() {
		playAudioButton.setImageResource(R.drawable.ic_play);
		boolean thereIsAStationSelected = currentSelectedStation != null;
		if (thereIsAStationSelected) {
			if (yopegu.appIsOnline()) {
				startDGSPlayerActivity();
			} else {
				tellTheUserThatShouldHaveInternet();
			}
		} else {
			tellTheUserThatShouldSelectOneStationFromTheList();
		}
	}

	private void tellTheUserThatShouldHaveInternet() {
		toaster.longToast(getResources().getString(
				R.string.user_should_have_internet_to_download_the_guide));
	}

	private void tellTheUserThatShouldSelectOneStationFromTheList() {
		String userShouldSelectOneStationFromTheList = getResources().getString(
				R.string.user_should_select_one_station_from_the_list);
		toaster.longToast(userShouldSelectOneStationFromTheList);
	}

	private void startDGSPlayerActivity() {
		Intent transitionToDGSPlayerIntent = new Intent(this, DGSPlayer_.class);
		// REORDER_TO_FRONT brings an existing DGS player instance forward instead of stacking a
		// new one.
		transitionToDGSPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(transitionToDGSPlayerIntent);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		boolean resumed = false;
		if (resumed) {
			showFragmentOfStationsList();
		}
	}

	/**
	 * Clears the streaming marker so it does not point at this screen's station, and releases the
	 * player.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeStationInStreamingInYopegu();
		mediaPlayerController.releaseMediaPlayerFromMemory();
		// A NullPointerException while encrypting, such as when no station was ever selected, is
		// swallowed so destruction still completes.
		try {
			yopeguSecurityController
					.encryptAudioFileFromStation(currentSelectedStation);
		} catch (NullPointerException error) {

		}
	}

	private void saveStationInStreamingInYopegu() {
		yopegu.setCurrentStationInStreaming(currentSelectedStation);
	}

	private void removeStationInStreamingInYopegu() {
		yopegu.setCurrentStationInStreaming(null);
	}

	private void setActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		YopeguUIUtil.setFullHomeIconInActionBar(this);
		// The colour resource is read as a hex string and applied to the action bar.
		String yopeguBlueColorHex = getResources().getString(
				R.color.yopegudefault);
		YopeguUIUtil.changeColourActionBar(getSupportActionBar(),
				yopeguBlueColorHex);
	}

	/**
	 * Replaces the title with a loading message and swaps the play button for the progress bar
	 * until prepared or failed.
	 */
	private void setLoadingInPlayer() {
		stationNameTextView.setText(getResources().getString(
				R.string.loading_station_audio));
		loadingAudioProgressbar.setVisibility(View.VISIBLE);
		playAudioButton.setVisibility(View.INVISIBLE);
	}

	private void unsetLoadingInPlayer() {
		loadingAudioProgressbar.setVisibility(View.INVISIBLE);
		playAudioButton.setVisibility(View.VISIBLE);
	}

	private void setPlayAudioButtonToPause() {
		playAudioButton.setImageResource(R.drawable.ic_pause);
	}

	/**
	 * Enables the bar and hands it to the controller, which keeps it in step with playback.
	 */
	private void activateSeekBar() {
		seekBar.setEnabled(true);
		mediaPlayerController.syncronizeSeekBarWithAudio(seekBar);
	}

	/**
	 * Replaces the list container with a new StationListFragment and updates the field to point at
	 * it.
	 */
	private void showFragmentOfStationsList() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		stationListFragment = new StationListFragment();
		fragmentTransaction.replace(R.id.stationListFragment,
				stationListFragment);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.station_player_menu, menu);
		return true;
	}

	/**
	 * Home and back both finish with the slide animation and report time spent; the map item flips
	 * views only when online.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumedToTheMenu = false;
		int itemId = item.getItemId();
		boolean userClicksTheBackButton = itemId == android.R.id.home;
		boolean userClicksTheMapButton = itemId == R.id.map;

		if (userClicksTheBackButton) {
			finishActivityWithAnimation();
			sendStationPlayerSecondsToGoogleAnalytics();
			consumedToTheMenu = true;
		} else if (userClicksTheMapButton) {
			if (yopegu.appIsOnline()) {
				showMap();
				consumedToTheMenu = true;
			} else {
				tellTheUserThatShouldHaveInternet();
			}
		} else {
			consumedToTheMenu = super.onOptionsItemSelected(item);
		}
		return consumedToTheMenu;
	}

	/**
	 * The flag is toggled before flipping, so flipInComplete sees the new side: from the list,
	 * false becomes true and "YPGStationsMap" is sent.
	 */
	private void showMap() {
		if (isMapShowing) {
			isMapShowing = false;
		} else {
			isMapShowing = true;
		}
		ViewAnimator viewAnimator = (ViewAnimator) this
				.findViewById(R.id.viewFlipper);
		AnimationFactory.flipTransition(viewAnimator,
				AnimationFactory.FlipDirection.LEFT_RIGHT);
	}

	/**
	 * Seconds between entering (onCreate) and this call are sent with the guide title as the event
	 * label.
	 */
	private void sendStationPlayerSecondsToGoogleAnalytics() {
		dateWhenTheUserLeavesThePlayer = DateUtil.createCurrentDateInString();
		long timeThatTheGuideWasPlayed = DateUtil.substractTwoDatesInSeconds(
				dateWhenTheUserEntersToThePlayer,
				dateWhenTheUserLeavesThePlayer);
		GoogleAnalyticsController.sendEvent("guideInteraction", "listenToGuide",
				currentSelectedGuide.getTitle(), timeThatTheGuideWasPlayed);
	}

	/**
	 * The back key shares the home button's path: animated finish plus the time event; other keys
	 * go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumedToTheMenu = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivityWithAnimation();
			sendStationPlayerSecondsToGoogleAnalytics();
			consumedToTheMenu = true;
		} else {
			consumedToTheMenu = super.onKeyDown(keyCode, event);
		}
		return consumedToTheMenu;
	}

	/**
	 * The transition override must follow finish() to replace the default exit animation.
	 */
	private void finishActivityWithAnimation() {
		finish();
		overridePendingTransition(R.anim.right_out, R.anim.left_in);
	}

	/**
	 * A click on the station already streaming is ignored; any other station shows loading,
	 * becomes the current selection and starts playing.
	 */
	@Override
	public void onStationSelected(Station currentClickedStation) {
		boolean stationHasBeenClicked = false; 
		// If either station or its object id is null the exception leaves the flag false, so the
		// clicked station is treated as new.
		try {
		stationHasBeenClicked = currentClickedStation.getObjectId()
				.contentEquals(yopegu.getCurrentStationInStreaming().getObjectId());
		} catch (NullPointerException error){
			
		}
		if (stationHasBeenClicked == false) {
			setLoadingInPlayer();
			currentSelectedStation = currentClickedStation;
			yopegu.setCurrentSelectedStation(currentClickedStation);
			// The list stays disabled until audioIsPrepared or streamingError re-enables it,
			// blocking another selection while loading.
			stationListFragment.enableStationList(false);
			mediaPlayerController.play(currentClickedStation);
		}
	}

	@Override
	public void onTourSelected(Tour currentClickedTour) {
		updateMarkersFromStationsInMap(currentClickedTour);
	}

	/**
	 * Plays a file of the current station from the generated URL and shows its title now; the
	 * title is also kept for audioIsPrepared.
	 */
	@Override
	public void onFileSelected(File currentClickedFile) {
		String urlAudioFile = audioUrlGenerator
				.getAudioFromFileAssociatedToStation(currentClickedFile,
						currentSelectedStation);
		mediaPlayerController.playUrl(urlAudioFile);
		playerTitle = fileWrapper.getTitleFromFile(currentClickedFile);
		if (playerTitle!=null){
		setNameInAudioPlayer(playerTitle);
		}
	}

	private void updateMarkersFromStationsInMap(Tour currentClickedTour) {
		tourMapFragment.updateMarkersFromTourInMap(currentClickedTour);
	}

	/**
	 * A map marker only selects the station and highlights it in the list; playback starts only
	 * from the list.
	 */
	@Override
	public void onClickedMarker(Station currentClickedStation) {
		yopegu.setCurrentSelectedStation(currentClickedStation);
		stationListFragment.updateSelectionInList(currentClickedStation);
		currentSelectedStation = currentClickedStation;
	}

	/**
	 * Names over 20 characters are shortened by StringUtil: a 25-character title is cut down,
	 * while one of exactly 20 is shown unchanged.
	 */
	private void setNameInAudioPlayer(String name) {
		boolean stationNameHasMoreThan20Characters = name.length() > 20;
		if (stationNameHasMoreThan20Characters) {
			String titleWithLessThan20Characters = StringUtil
					.extract20CharactersFromString(name);
			stationNameTextView.setText(titleWithLessThan20Characters);
		} else {
			stationNameTextView.setText(name);
		}
	}

	/**
	 * A guide counts as DGS when its isDGS value equals 1.
	 */
	private boolean isDGSGuide() {
		return yopegu.getCurrentSelectedGuide().getIsDGS() == 1;
	}

	/**
	 * Called after each flip; reports the screen now visible based on isMapShowing.
	 */
	@Override
	public void flipInComplete() {
		if (isMapShowing) {
			GoogleAnalyticsController.sendScreenName("YPGStationsMap");
		} else {
			GoogleAnalyticsController.sendScreenName("YPGStationsTable");
		}
	}

	/**
	 * Restores the idle player state, as audioIsPrepared does for success, but clears the title
	 * and shows the play icon, then asks the user for an internet connection.
	 */
	@Override
	public void streamingError(String error) {
		stationNameTextView.setText("");
		stationListFragment.enableStationList(true);
		playAudioButton.setImageResource(R.drawable.ic_play);
		playAudioButton.setEnabled(true);
		unsetLoadingInPlayer();
		tellTheUserThatShouldHaveInternetToPlayTheAudio();
		
	}
	private void tellTheUserThatShouldHaveInternetToPlayTheAudio() {
		toaster.longToast(getResources().getString(
				R.string.user_should_have_internet_to_download_the_guide));
	}
}
