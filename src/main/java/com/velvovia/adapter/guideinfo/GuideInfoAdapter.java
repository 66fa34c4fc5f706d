package com.velvovia.adapter.guideinfo;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.googlecode.androidannotations.annotations.EBean;
import com.velvovia.application.VelvoVia;
import com.velvovia.model.Guide;
import com.velvovia.model.Tour;
import com.velvovia.wrapper.TourWrapper;

import java.util.List;

/**
 * Adapter for listview which show the guide image and
 * guide more information
 *
 */
@EBean
public class GuideInfoAdapter extends BaseAdapter {

	// Holds current guide selected
	Guide guide;
	
	// Tour wrapper allows operations with tours
	TourWrapper tourWrapper;
	
	// List of tours related with current guide
	List <Tour> tours;
	
	// SparseArray for row adapters
	LongSparseArray<IDelegateAdapter> mDelegateAdapterSparseArray;
	
	IDelegateAdapter adapter;
	
	// Delegate adapters
	GuideImageAdapter guideImageItemView;
	GuideTextAdapter guideInfoItemView;
	GuideCopyrightAdapter guideCopyrightItemView;

	// Yopegu object
	VelvoVia yopegu;

	// Row positions and row count, copyright row and count grow with the tours
	final int ITEM_GUIDE_IMAGE = 0;
	final int ITEM_GUIDE_INFO = 1;
	int ITEM_GUIDE_COPYRIGHT = 2;
	int NUMBER_OF_ROWS = 3;
	
	// Context
	Context context;
	
	// Number of tours of the current guide
	int numberOfTours;
	
	// Iterator to get tours
	int toursIterator = 0;
	
	// Guide info callbacks to passs into delegates
	IDelegateAdapter.GuideInfoCallbacks guideInfoCallbacksListener;
	
	// Constructor
	public GuideInfoAdapter(Context context) 
	{
		super();
		// Context needed to build the delegate items
		this.context = context;
		
		yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		// Current guide selected
		guide = yopegu.getCurrentSelectedGuide();

		// Tour wrapper to deal with tours
		tourWrapper = new TourWrapper();
		// The row positions depend on the tour count, so it has to be known before the list asks
		// for getCount.
		calculateNumberOfTours();
	}
	
	
	public void setGuideInfoCallbacksListener(
			IDelegateAdapter.GuideInfoCallbacks guideInfoCallbacksListener) {
		this.guideInfoCallbacksListener = guideInfoCallbacksListener;
	}

	// 	One row is image, one is more inf and another for copyright
	// 	If there are more than one tours, each one has a row
	private void calculateNumberOfTours() 
	{
		tours = tourWrapper.getToursFromGuideOrderedByWeight(guide);
		numberOfTours = tours.size();
		
		if(numberOfTours > 1)
		{
			ITEM_GUIDE_COPYRIGHT += numberOfTours;
			NUMBER_OF_ROWS += numberOfTours;
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// If converview is null, we must create the delegate items
		if(convertView == null)
		{
			// The delegates are built again each time a row arrives without a view to reuse.
			initDelegates();
		}
		
		// Each tour row sets the iterator to its own tour below, whatever order rows are drawn in.
		if(position == 0)
		{
			toursIterator = 0;
		}

		adapter = mDelegateAdapterSparseArray.get(getItemViewType(position));
		adapter.setGuideInfoCallbacksListener(guideInfoCallbacksListener);
		
		boolean theColumnIsATour = false;
		
		if(position >1 && position < ITEM_GUIDE_COPYRIGHT)
		{
			theColumnIsATour = true;
		}
		
		// Bind depends item type
		if(theColumnIsATour)
		{
			toursIterator = position - 2;
			if(toursIterator < numberOfTours)
			{
				
				adapter.bind(tours.get(toursIterator));
				toursIterator++;
			}
		}else{
			adapter.bind(guide);
		}

		return (View) adapter.getView();
	}


	// We create the items adapters and the more information
	private void initDelegates()
	{
		mDelegateAdapterSparseArray = new LongSparseArray<IDelegateAdapter>();

		// Keys are view types, which equal the row positions.
		mDelegateAdapterSparseArray.put(ITEM_GUIDE_IMAGE, GuideImageAdapter_.build(context));
		mDelegateAdapterSparseArray.put(ITEM_GUIDE_INFO, GuideTextAdapter_.build(context));

		if(numberOfTours > 1)
		{
			for(int i = 2; i < ITEM_GUIDE_COPYRIGHT; i++)
			{
				mDelegateAdapterSparseArray.put(i, GuideTourAdapter_.build(context));
			}
		}

		mDelegateAdapterSparseArray.put(ITEM_GUIDE_COPYRIGHT, GuideCopyrightAdapter_.build(context));
	}

	@Override
	public int getCount() 
	{
		return NUMBER_OF_ROWS;
	}

	@Override
	public int getItemViewType(int position) 
	{
		// Every row is its own view type, so the type equals the position and stays below
		// getViewTypeCount.
		int viewType = position;
		
		if(position == 0)
		{
			viewType=0;
		}else if(position == 1){
			viewType=1;
		}

		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return NUMBER_OF_ROWS;
	}

	@Override
	public Object getItem(int position) {
		return mDelegateAdapterSparseArray.get(getItemViewType(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
