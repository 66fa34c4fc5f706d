/*
 * Finds where a station's audio file is kept on the device, as a plain file or one with an "-enc"
 * suffix.
 */
package com.velvovia.model.util;

import com.velvovia.apppreferences.YopeguConstants;
import com.velvovia.model.Station;
import com.velvovia.util.DeviceMemoryUtil;

import java.io.File;

public class StationUtils {

	/**
	 * Builds the guide directory from the constant plus the guide's objectId and creates that
	 * directory if missing, so every caller of this method has that side effect. The file name is
	 * the station's objectId; for guide "g1" and station "s9" the result ends in "g1" + separator
	 * + "s9".
	 */
	public static String getFilePathFromStationAudioFile(Station station) {
		String stationAudioPath = YopeguConstants.MP3_DIRECTORY_DEVICE
				+ station.getGuide().getObjectId();
		File stationAudioDirectory = new File(stationAudioPath);
		if (!stationAudioDirectory.exists()) {
			stationAudioDirectory.mkdirs();
		}
		return stationAudioDirectory.getAbsolutePath() + File.separator
				+ station.getObjectId();
	}

	public static boolean stationIsInDevice(Station station) {
		boolean isInDevice = false;
		// A null station or guide throws NullPointerException here, and the catch turns that into
		// false.
		try {
			String pathFromCurrentPlayedStation = getFilePathFromStationAudioFile(station);
			String pathFromCurrentPlayedStationEncoded = getFilePathFromStationAudioFile(station)+ "-enc";
			if (DeviceMemoryUtil
					.doesFileExistInSD(pathFromCurrentPlayedStation)
					|| DeviceMemoryUtil
							.doesFileExistInSD(pathFromCurrentPlayedStationEncoded)) {
				isInDevice = true;
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		return isInDevice;
	}
	
	public static String getPathStation(Station station){
		String pathFromCurrentPlayedStation = getFilePathFromStationAudioFile(station);
		String pathFromCurrentPlayedStationEncoded = getFilePathFromStationAudioFile(station)+ "-enc";
		// The plain file wins when both exist; otherwise the "-enc" file is used, and null means
		// neither exists. This method has no catch, so a null station or guide throws.
		if (!DeviceMemoryUtil.doesFileExistInSD(pathFromCurrentPlayedStation)) {
			if(DeviceMemoryUtil.doesFileExistInSD(pathFromCurrentPlayedStationEncoded)){
				pathFromCurrentPlayedStation = pathFromCurrentPlayedStationEncoded;
			}else{
				pathFromCurrentPlayedStation = null;
			}
		}
		return pathFromCurrentPlayedStation;
	}

}
