/*
 * Background task that downloads the audio file of each station of the application's selected
 * guide from a CloudFront-signed URL and encrypts it with a passphrase made for that station.
 * After each station it publishes a percentage. The percentage goes out as a broadcast and to the
 * application object, and a final broadcast of 100 follows when the task ends.
 */
package com.velvovia.guidecontentdownloader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;

import com.velvovia.application.VelvoVia;
import com.velvovia.cloudfront.CloudFrontManager;
import com.velvovia.mediaplayer.MediaUrlGenerator;
import com.velvovia.model.Guide;
import com.velvovia.model.Station;
import com.velvovia.model.util.StationUtils;
import com.velvovia.security.util.Encrypter;
import com.velvovia.security.util.SecurityGeneral;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class GuideContentDownloaderAsync extends AsyncTask<Void, Integer, Void> implements Encrypter.OnEncryptionFinished{
	
	/**
	 * Action of every progress broadcast; the guide's object id travels in the "guide" extra and
	 * the percentage in "progress".
	 */
	final String GUIDE_DOWNLOADING = "com.velvovia.guidecontentdownloader.action.GUIDE_DATA_DOWNLOADING";
	int progressPercentage = 0;
	int downloadingProgress;
	
	//Download file
	Guide guide;
	String mp3Path;
	File mp3File;
	

	//Encryption
	Encrypter encrypter;
	String passPhrase;
	
	//Audio files download
	MediaUrlGenerator audioUrlGenerator;
	
	//Amazon CloudFront
	CloudFrontManager cloudFrontManager;
	
	//Yopegu context
	VelvoVia yopegu;
	
	
	public GuideContentDownloaderAsync(Guide guide) {
		this.guide = guide;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        downloadingProgress = 0;
    }
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Runs on the UI thread with the value passed to publishProgress, so the broadcast and the
		// application callback get the same percentage.
		communicatingDownloadProgress(GUIDE_DOWNLOADING, guide, values[0]);
		yopegu.guideIsBeingDownloaded(this.guide, values[0]);
	}

	@SuppressLint("UseValueOf")
	@Override
	protected Void doInBackground(Void... param) {
		
		// The application object is kept in yopegu because onProgressUpdate and onPostExecute use
		// it after this method returns.
		this.yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		// This local shadows the field: stations come from the currently selected guide, while
		// broadcasts use the guide given to the constructor.
		Guide guide = yopegu.getCurrentSelectedGuide();
		this.audioUrlGenerator = new MediaUrlGenerator();
		
		List<Station> stations = guide.getGuideStations(); 
	
		int numberOfFilesOfGuide = stations.size();
		// An IOException skips only the current station, so a failed file publishes no progress,
		// is removed so the station doesn't count as stored, and the loop moves on.
		for (int i = 0; i < numberOfFilesOfGuide; i++) {
			
			/*
			 * 1st Step: download file from its signed URL
			 */
			
			try {
				mp3Path = StationUtils.getFilePathFromStationAudioFile(stations.get(i));
				mp3File = new File(mp3Path);
				mp3File.createNewFile();
				URL stationUrl = getUrlFromStation(stations.get(i));
				if (stationUrl == null) {
					// Raised as an IOException subclass so the catch below handles a missing URL
					// like a failed download.
					throw new MalformedURLException("No signed URL for " + mp3Path);
				}
				FileUtils.copyURLToFile(stationUrl, mp3File);
			
				downloadingProgress++;
				// Counts stations, not bytes, with integer division: with 3 stations the values
				// are 33, 66 and then 100.
				progressPercentage = (100 * (i+1)) / numberOfFilesOfGuide;
				
				/*
				 * 2nd Step: Encrypt file with a passphrase generated for the station.
				 */
				passPhrase = SecurityGeneral.createPassphraseForStation(stations.get(i));
				encrypter = new Encrypter(mp3File, passPhrase);
				encrypter.setListener(this);
				// Progress is published once encrypt returns; the listener registered above takes
				// no action.
				encrypter.encrypt();
				

				
				publishProgress(progressPercentage);
				
			} catch (IOException e) {
				e.printStackTrace();
				mp3File.delete();
			}
		}
		return null;
	}
	
	//Callback - encryption finished
	@Override
	public void onEncryptionFinished(boolean isEncryptionSuccessful) {
		
	}

	private URL getUrlFromStation(Station station) {
		String urlFromStation = this.audioUrlGenerator.getAudioUrlFromStation(station);
		URL downloadUrl = null;
		try {
			// A malformed signed URL leaves downloadUrl null, and doInBackground turns that null
			// into a MalformedURLException.
			downloadUrl = new URL(CloudFrontManager.createSignedUrl(urlFromStation));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return downloadUrl;
	}
	
	@Override
	protected void onPostExecute(Void param) {
		// Reports 100 whether or not every station was stored.
		int progressCompleted = 100;
		communicatingDownloadProgress(GUIDE_DOWNLOADING, guide, progressCompleted);
		this.yopegu.guideHasBeenDownloaded(this.guide);
	}
	
	private void communicatingDownloadProgress(String process, Guide guide, int progress) {
		Intent progressIntent = new Intent();
		progressIntent.setAction(process);
		progressIntent.putExtra("guide", guide.getObjectId());
		progressIntent.putExtra("progress", progress);
		VelvoVia.getYopeguContext().sendBroadcast(progressIntent);
	}
	
}
