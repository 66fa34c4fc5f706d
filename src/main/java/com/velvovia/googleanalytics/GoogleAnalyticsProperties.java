/*
 * Constant strings for the analytics code: the tracker identifier, the screen names, and the
 * category and action names for guide events.
 */
package com.velvovia.googleanalytics;

public class GoogleAnalyticsProperties {
	//Google Analytics Identifier
	public static final String googleAnalyticsIdentifier = "UA-00000000-0";
	
	//Google Analytics Screen names ids
	public static final String screenNameStationsTable = "YPGStationsTable";
	public static final String screenNameCitiesTable = "YPGCitiesTable";
	public static final String screenNameGuidesTable = "YPGGuidesTable";
	public static final String screenNameGuideDetails = "YPGGuideDetails";
	public static final String screenNameStationsMap = "YPGStationsMap";
	public static final String screenNameWikipedia = "YPGWikipedia";	

	/**
	 * One category with three actions, in the form taken by the category and action parameters of
	 * GoogleAnalyticsController.sendEvent.
	 */
	public static final String eventCategoryGuideInteraction = "guideInteraction";
	public static final String eventActionStartedGuide = "startedGuide";
	public static final String eventActionListenToGuide = "listenToGuide";
	public static final String eventActionDownloadedGuide = "downloadedGuide";

}
