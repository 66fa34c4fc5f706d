/*
 * Fills a grid for one station: one cell per File, with an icon and caption chosen by the file's
 * type, plus a final Wikipedia cell. Tapping a file cell hands that File to the listener set
 * through setListener. Tapping the Wikipedia cell asks WikipediaHelper for the station's URL, and
 * when the helper calls onWikipediaURLRetrieved the URL is opened with an ACTION_VIEW intent.
 * setListener must be called before the first file tap, because the click handler calls the
 * listener directly.
 */
package com.velvovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovia.R;
import com.velvovia.model.File;
import com.velvovia.model.Station;
import com.velvovia.wikipedia.WikipediaHelper;

import java.util.List;

public class ImageFileAdapter extends BaseAdapter implements WikipediaHelper.OnWikipediaURLRetrieved {

	private final Context context;
	List<File> files;
	private final LayoutInflater layoutInflater;
	/**
	 * Null until setListener is called.
	 */
	ImageOnDialogClickListener fileClickListener;
	
	/**
	 * Values of File.getType(); each one picks a drawable and a caption in
	 * setImageAndTextViewDependingOnTypeOfFile.
	 */
	final int STANDARD_FILE = 0;
	final int INTERVIEW_FILE = 1;
	final int DID_YOU_KNOW_FILE = 2;
	
	WikipediaHelper wikipediaHelper;
	Station currentClickedStation;
	
	
	public interface ImageOnDialogClickListener {
		public void onImageClick(File file);
	}

	
	public ImageFileAdapter(Context context, List<File> files, Station currentClickedStation) {

		this.context = context;
		this.files = files;
		this.layoutInflater = LayoutInflater.from(context);
		this.currentClickedStation = currentClickedStation;

		wikipediaHelper = new WikipediaHelper();
		wikipediaHelper.setListener(this);
	}
	
	public void setListener(ImageOnDialogClickListener clickListener) {
		fileClickListener = clickListener;
	}

	@Override
	public int getCount() {
		// For example, 3 files give 4 cells: positions 0 to 2 for the files and 3 for Wikipedia.
		int totalFiles = files.size() + 1; // all the files plus the wikipedia
		return totalFiles;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed; getView reads files directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {

		if (view == null) {
			view = new View(context);
			view = layoutInflater.inflate(R.layout.dialog_grid_select_file_row,
					null);
		}
		
		ImageView imageView = (ImageView) view.findViewById(R.id.grid_view_file_image);
		TextView textView = (TextView) view.findViewById(R.id.grid_view_file_title);
		
		// At position files.size(), files.get throws IndexOutOfBoundsException, and that exception
		// is what sends the last cell to the Wikipedia branch.
		try {
			
			File currentFile = files.get(position); 
			
			setImageAndTextViewDependingOnTypeOfFile(imageView, textView, currentFile);	
			// The click listener is set again on every bind, so a recycled image view always
			// refers to the file it now shows.
			listenToClickOnImageFile(imageView, currentFile);
			
		} catch (IndexOutOfBoundsException e) {
			setWikipediaImage(imageView, textView);
			listenToClickOnWikipediaImage(imageView);
		}

		return view;
	}
	
	private void listenToClickOnImageFile(ImageView imageView, final File file) {
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fileClickListener.onImageClick(file);
			}

		});
	}
	
	private void setImageAndTextViewDependingOnTypeOfFile(ImageView imageView, TextView textView, File file) {
		
		// Types other than the three constants keep 0 for both resources.
		int typeFile = file.getType();
		int imageResource = 0;
		int stringResource = 0;
		
		if (typeFile == STANDARD_FILE) {
			imageResource = R.drawable.ic_more;
			stringResource = R.string.standard_file;
			
		} else if (typeFile == INTERVIEW_FILE) {
			imageResource = R.drawable.ic_interview;
			stringResource = R.string.interview_file;
			
		} else if (typeFile == DID_YOU_KNOW_FILE) {
			imageResource = R.drawable.ic_did_you_know;
			stringResource = R.string.did_you_know_file;
		}
		
		setImageView(imageView, imageResource);
		setTextView(textView, stringResource);
	}
	
	private void setWikipediaImage(ImageView imageView, TextView textView) {
		int imageResource = R.drawable.ic_wikipedia_green;
		int stringResource = R.string.wikipedia_file;
		
		setImageView(imageView, imageResource);
		setTextView(textView, stringResource);
	}
	
	private void listenToClickOnWikipediaImage(ImageView imageView) {
		
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is not returned here; it comes through the onWikipediaURLRetrieved
				// callback registered in the constructor.
				wikipediaHelper.getWikipediaUrlFromStation(currentClickedStation);
			}
			
		});
	}

// WIKIPEDIA	
	
	@Override
	public void onWikipediaURLRetrieved(String wikipediaUrl) {
		// Opens the URL in whichever app handles ACTION_VIEW for it, started from the adapter's
		// context.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wikipediaUrl));
		context.startActivity(browserIntent);
	}
	
	private void setImageView(ImageView imageView, int imageResource) {
		imageView.setImageResource(imageResource);
	}
	
	private void setTextView(TextView textView, int stringResource) {
		textView.setText(context.getResources().getString(stringResource));
	}

}
