package com.velvovia.syncronization.parse;

import android.os.AsyncTask;

import com.parse.ParseObject;

import java.util.List;

/**
 * Base for all downloaders. doInBackground runs the query off the main thread, and onPostExecute
 * passes the result, possibly null, to parseListener.
 */
public abstract class ParseOperation extends AsyncTask<List<ParseObject>, Void, List<ParseObject>> {

	/**
	 * Must be set before execute(), because onPostExecute calls it without a null check.
	 */
	public OnParseOperationCompleted parseListener;

    /**
     * The parseListener sets the listener in order to receive a response from the async task
     * @param listener
     */
    public void setListener(ParseOperation.OnParseOperationCompleted listener) {
    	parseListener = listener;
    }

    /**
     * @Description This is the EventListener for the Parse Download process. 
     */
    public interface OnParseOperationCompleted {
    	void onParseDownloadCompleted(String model, List<ParseObject> list);
    }

}
