package com.velvovia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;
import com.velvovia.R;
import com.velvovia.adapter.guideinfo.GuideInfoAdapter;
import com.velvovia.adapter.guideinfo.GuideTourAdapter;
import com.velvovia.adapter.guideinfo.IDelegateAdapter;
import com.velvovia.application.VelvoVia;
import com.velvovia.dialog.DownloadGuideDialog;
import com.velvovia.dialog.PurchaseDialog;
import com.velvovia.dialog.RedeemVoucherDialog;
import com.velvovia.googleanalytics.GoogleAnalyticsController;
import com.velvovia.googleanalytics.GoogleAnalyticsProperties;
import com.velvovia.guidecontentdownloader.GuideContentDownloaderAsync;
import com.velvovia.model.Guide;
import com.velvovia.model.Tour;
import com.velvovia.purchase.Billing;
import com.velvovia.purchase.Purchaser;
import com.velvovia.purchase.Redeemer;
import com.velvovia.util.AsyncTaskUtil;
import com.velvovia.util.Toaster;
import com.velvovia.wrapper.GuideWrapper;

/**
 * Details of the current selected guide: start it (downloading its audio first when wanted), buy
 * it, or redeem a voucher for it.
 */
@EActivity(R.layout.activity_guide_info)
public class GuideInfo extends SherlockFragmentActivity implements
		IDelegateAdapter.GuideInfoCallbacks,
		PurchaseDialog.PurchaseDialogListener,
		RedeemVoucherDialog.RedeemVoucherDialogListener,
		DownloadGuideDialog.DownloadDialogListener, Billing.OnGooglePurchaseFinished,
		Redeemer.OnRedeemFinished, Purchaser.OnPurchaseUploaded {

	final String LOG_TAG = "GuideInfo";
	final String GUIDE_DOWNLOADING = "com.velvovia.guidecontentdownloader.action.GUIDE_DATA_DOWNLOADING";

	@ViewById
	ListView guideInfoList;

	@Bean
	GuideInfoAdapter guideInfoAdapter;

	VelvoVia yopegu;
	Guide guide;
	GuideWrapper guideWrapper;
	Toaster toaster;
	PurchaseDialog purchaseDialog;
	RedeemVoucherDialog redeemVoucherDialog;
	GuideDownloadingReceiver guideDownloadingReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		yopegu = (VelvoVia) getApplicationContext();
		guide = yopegu.getCurrentSelectedGuide();
		guideWrapper = new GuideWrapper();
		toaster = new Toaster(VelvoVia.getYopeguContext());
		GoogleAnalyticsController.sendScreenName(GoogleAnalyticsProperties.screenNameGuideDetails);
	}

	@AfterViews
	void showGuideInfo() {
		guideInfoAdapter.setGuideInfoCallbacksListener(this);
		guideInfoList.setAdapter(guideInfoAdapter);
		guideDownloadingReceiver = new GuideDownloadingReceiver();
		registerReceiver(guideDownloadingReceiver, new IntentFilter(GUIDE_DOWNLOADING));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (guideDownloadingReceiver != null) {
			unregisterReceiver(guideDownloadingReceiver);
		}
	}

	/**
	 * Each download progress of GuideContentDownloaderAsync reloads the list, so the header shows
	 * it.
	 */
	public class GuideDownloadingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadGuideInfo();
		}
	}

	private void reloadGuideInfo() {
		guideInfoAdapter.notifyDataSetChanged();
	}

	/**
	 * A tap on a tour row keeps its tour as the current selected one.
	 */
	@ItemClick(R.id.guideInfoList)
	void guideInfoListItemClicked(int position) {
		Object row = guideInfoAdapter.getItem(position);
		if (row instanceof GuideTourAdapter) {
			String tourName = ((GuideTourAdapter) row).getTourNameFromRow();
			for (Tour tour : guide.getGuideTours()) {
				if (tour.getTitle().equals(tourName)) {
					yopegu.setCurrentSelectedTour(tour);
					clickedTourButton();
					return;
				}
			}
		}
	}

	/**
	 * The tour goes the way the header button shows for the guide, so a paid guide not bought
	 * still needs buying.
	 */
	@Override
	public void clickedTourButton() {
		boolean guideIsFree = (guide.getFree() == 1);
		boolean guideIsPurchased = Boolean.TRUE.equals(guide.getPurchased());
		if (!guideIsFree && guide.getPrice() == null)
			clickedPlayOrPurchaseButton("X");
		else if (guideIsFree || guideIsPurchased)
			clickedPlayOrPurchaseButton("Start");
		else
			clickedPlayOrPurchaseButton("Purchase");
	}

	@Override
	public void clickedPlayOrPurchaseButton(String playOrPurchase) {
		if (playOrPurchase.equals("Start"))
			startGuide();
		else if (playOrPurchase.equals("Purchase"))
			showPurchaseDialog();
		else if (playOrPurchase.equals("X"))
			toaster.longToast(getResources().getString(R.string.guide_not_available));
	}

	/**
	 * Plays from the device, or streams, or offers the download first. Only a free or purchased
	 * guide gets here.
	 */
	private void startGuide() {
		boolean guideIsFree = (guide.getFree() == 1);
		boolean guideIsPurchased = Boolean.TRUE.equals(guide.getPurchased());
		if (!guideIsFree && !guideIsPurchased)
			return;

		boolean guideDataIsInDevice = guideWrapper.isGuideDataInDevice(guide);
		boolean guideIsBeingDownloaded = yopegu.isGuideBeingDownloaded(guide);
		boolean appIsOnline = yopegu.appIsOnline();
		if (guideDataIsInDevice || guideIsBeingDownloaded || !appIsOnline) {
			if (!guideDataIsInDevice && !guideIsBeingDownloaded)
				toaster.longToast(getResources().getString(
						R.string.user_should_have_internet_to_download_the_guide));
			GoogleAnalyticsController.sendEvent(GoogleAnalyticsProperties.eventCategoryGuideInteraction,
					GoogleAnalyticsProperties.eventActionStartedGuide, guide.getTitle(), 0);
			openStationPlayer();
		} else {
			DownloadGuideDialog downloadGuideDialog = new DownloadGuideDialog();
			downloadGuideDialog.setListener(this);
			downloadGuideDialog.show(getSupportFragmentManager(), "downloadGuideDialog");
		}
	}

	@Override
	public void onDialogDownloadClick() {
		GoogleAnalyticsController.sendEvent(GoogleAnalyticsProperties.eventCategoryGuideInteraction,
				GoogleAnalyticsProperties.eventActionDownloadedGuide, guide.getTitle(), 0);
		AsyncTaskUtil.executeParallel(new GuideContentDownloaderAsync(guide));
		openStationPlayer();
	}

	private void openStationPlayer() {
		startActivity(new Intent(this, StationPlayer_.class));
	}

	private void showPurchaseDialog() {
		purchaseDialog = new PurchaseDialog();
		purchaseDialog.setListener(this);
		purchaseDialog.show(getSupportFragmentManager(), "purchaseDialog");
	}

	@Override
	public void onDialogBuyClick() {
		Billing billing = yopegu.getGooglePlayBillingController();
		billing.registerPurchaseDownloadListener(this);
		billing.buyGuide(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!yopegu.getGooglePlayBillingController().getBillingHelper()
				.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onGooglePurchaseFinished() {
		Purchaser purchaser = new Purchaser(guide);
		purchaser.setPurchaseUploadedListener(this);
		purchaser.uploadPurchasedGuideToParse();
		markGuideAsPurchased();
	}

	/**
	 * The purchase is the store's already; the upload to Parse only records it.
	 */
	@Override
	public void onPurchaseUploaded(boolean wasSuccessfull) {
	}

	@Override
	public void onDialogRedeemClick() {
		redeemVoucherDialog = new RedeemVoucherDialog();
		redeemVoucherDialog.setListener(this);
		redeemVoucherDialog.show(getSupportFragmentManager(), "redeemVoucherDialog");
	}

	@Override
	public void onAcceptRedeemClick(String voucherCode) {
		Redeemer redeemer = new Redeemer(voucherCode, guide);
		redeemer.setListener(this);
		redeemer.redeemCoupon();
	}

	@Override
	public void onRedeemFinished(boolean couponPurchased) {
		if (couponPurchased)
			markGuideAsPurchased();
		else
			toaster.longToast(getResources().getString(R.string.voucher_not_valid));
	}

	/**
	 * Marks the guide bought, closes the dialogs and reloads the list, whose button then says
	 * Start.
	 */
	private void markGuideAsPurchased() {
		new Purchaser(guide).purchaseGuideInDb(guide);
		if (!yopegu.getPurchasedGuides().contains(guide.getGid())) {
			yopegu.getPurchasedGuides().add(guide.getGid());
		}
		if (redeemVoucherDialog != null) {
			redeemVoucherDialog.dismissAllowingStateLoss();
		}
		if (purchaseDialog != null) {
			purchaseDialog.dismissAllowingStateLoss();
		}
		reloadGuideInfo();
	}
}
