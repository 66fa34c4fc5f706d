package com.velvovia.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ImageManager {
	
	private final Context context;
	private OnImageLoaded imageListener;
	
	public ImageManager(Context context) {
		this.context = context;
	}

	public interface OnImageLoaded {
		void onImageLoaded();
	}

	public void setListener(OnImageLoaded listener) {
		this.imageListener = listener;
	}
	/**
	 * Loads an image bitmap from image url inside an image view and hides the progress bar
	 * once load is done.
	 * 
	 * @param imgUrl The URL for the picture we want to load in the Image view
	 * @param imageView The target Image view
	 * @param imageLoadingProgress The progress bar while loading the image within the Image view
	 */
	public void loadImageFromUrl(String imgUrl, ImageView imageView, final ProgressBar imageLoadingProgress) {
		Picasso.with(context).load(imgUrl)
		.into(imageView, new Callback() {
			@Override
			public void onSuccess() {
				// The progress bar is optional and is hidden only on success; on error it stays
				// visible.
				if (imageLoadingProgress != null)
					imageLoadingProgress.setVisibility(View.GONE);
			}
			@Override
			public void onError() {
			}
		});
	}
	/**
	 * Loads immediately an image bitmap inside an image view without waiting 
	 * 
	 * @param imgBitmap The Image Bitmap downloaded from url in Background
	 * @param imageView The target Image View
	 */
	public void loadBitmapInView(Bitmap imgBitmap, ImageView imageView) {
		imageView.setImageBitmap(imgBitmap);
	}
	/**
	 * Loads an image bitmap reference from image url
	 * 
	 * @param imgUrl The URL for the picture we want to load in the Image view
	 */
	public Bitmap getImageFromUrl(String imgUrl) {
		Bitmap imageBitmap = null;
		try {
			// Picasso's get() blocks until loaded, so call this off the main thread; it returns
			// null on an IOException.
			imageBitmap = Picasso.with(context).load(imgUrl).get();
		} catch (IOException e) {
		}
		return imageBitmap;
	}
	
	
	/**
	 * Scales Bitmap proportionally to Image View size
	 * 
	 * @param bitMap The image reference we want to be scaled
	 * @param imageView The target Image View
	 */
	public Bitmap scaleBitmapInImageView(Bitmap bitMap, ImageView imageView) {
		// Keeps the aspect ratio while fitting the view's width: screen 1080, margins 20+20,
		// bitmap 520x300 gives factor 2.0 and 1040x600.
		float scalingFactor = getBitmapScalingFactor(bitMap, imageView);
		int scaleHeight = (int)(bitMap.getHeight() * scalingFactor);
		int scaleWidth = (int)(bitMap.getWidth() * scalingFactor);
		return Bitmap.createScaledBitmap(bitMap, scaleWidth, scaleHeight, true);
	}
	
	private float getBitmapScalingFactor(Bitmap bitMap, ImageView imageView) {
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		// The view's layout params must be LinearLayout.LayoutParams, or this cast throws.
		LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) imageView.getLayoutParams();
		int leftLp = lp.leftMargin;
		int rightLp = lp.rightMargin;
		int imageLeftRightMargins = leftLp + rightLp;
		int imageViewWidth = screenWidth - imageLeftRightMargins;
		// Width comes from the full display minus the view's own margins, not from the parent's
		// actual width.
		float scalingFactor = (float)imageViewWidth/ bitMap.getWidth();
		return scalingFactor;
	}


}
