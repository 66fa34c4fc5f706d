/*
 * Picks the ModelSaver subclass for a Parse class name. Each call builds a new saver, and the name
 * must match a listed class exactly, including case.
 */
package com.velvovia.model.saver.factory;

import com.velvovia.model.saver.CitySaver;
import com.velvovia.model.saver.FileSaver;
import com.velvovia.model.saver.GuideSaver;
import com.velvovia.model.saver.Guide_LanguageSaver;
import com.velvovia.model.saver.LanguageSaver;
import com.velvovia.model.saver.LocationSaver;
import com.velvovia.model.saver.ModelSaver;
import com.velvovia.model.saver.ProviderSaver;
import com.velvovia.model.saver.StationSaver;
import com.velvovia.model.saver.Station_FileSaver;
import com.velvovia.model.saver.TermSaver;
import com.velvovia.model.saver.TourSaver;
import com.velvovia.model.saver.Tour_StationSaver;
import com.velvovia.model.saver.VoteSaver;

/**
 * This factory manages the different saver implementations used to retrieve all
 * YOPEGU's models from parse data storage and then to insert them into local
 * database.
 */
public class ModelSaverFactory implements ModelSaverFactoryMethod {

	@Override
	public ModelSaver create(String objectType) {
		// An unlisted name returns null, so callers must check the result; a null objectType
		// throws NullPointerException on the first equals call.
		return 	objectType.equals("City") ? new CitySaver() :
				objectType.equals("Provider") ? new ProviderSaver() :
				objectType.equals("Term") ? new TermSaver() :
			    objectType.equals("Language") ? new LanguageSaver() :
				objectType.equals("Guide") ? new GuideSaver() :
				objectType.equals("Guide_Language") ? new Guide_LanguageSaver() :
				objectType.equals("Location") ? new LocationSaver() :
				objectType.equals("File") ? new FileSaver() :
				objectType.equals("Station") ? new StationSaver() :
				objectType.equals("Station_File") ? new Station_FileSaver() :
				objectType.equals("Tour") ? new TourSaver() :
				objectType.equals("Tour_Station") ? new Tour_StationSaver() :
				objectType.equals("Vote") ? new VoteSaver() : null;
	}
}
