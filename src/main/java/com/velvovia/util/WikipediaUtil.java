package com.velvovia.util;

import android.os.AsyncTask;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks Wikipedia's api.php (action=query, prop=info, inprop=url, format=xml) for a page and
 * hands the page's full URL, the fullurl attribute of its page element, to the listener.
 */
public class WikipediaUtil {

	OnXMLRequestFinished xmlListener;

	public interface OnXMLRequestFinished {
		void onXMLRequestFinished(String wikipediaUrl);
	}

	public void setListener(OnXMLRequestFinished listener) {
		this.xmlListener = listener;
	}

	/**
	 * The request runs in the background; the listener is called on the main thread, and only
	 * when the answer holds a URL.
	 */
	public void getWikipediaLinkFromAPILink(String apiLink) {
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... links) {
				return requestFullUrl(links[0]);
			}

			@Override
			protected void onPostExecute(String wikipediaUrl) {
				if (wikipediaUrl != null && xmlListener != null) {
					xmlListener.onXMLRequestFinished(wikipediaUrl);
				}
			}
		}.execute(apiLink);
	}

	private String requestFullUrl(String apiLink) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(apiLink).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			try {
				return readFullUrl(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	private String readFullUrl(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && "page".equals(parser.getName())) {
				String fullUrl = parser.getAttributeValue(null, "fullurl");
				if (fullUrl != null) {
					return fullUrl;
				}
			}
			event = parser.next();
		}
		return null;
	}

}
