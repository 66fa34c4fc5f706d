/*
 * Reads languages from the local database: all languages linked to a guide, one language by its
 * object id, and the device's default language code.
 */
package com.velvovia.wrapper;

import com.velvovia.model.Guide;
import com.velvovia.model.Guide_Language;
import com.velvovia.model.Guide_LanguageDao;
import com.velvovia.model.Language;
import com.velvovia.model.LanguageDao;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageWrapper extends YopeguWrapper {

	LanguageDao languageDao;
	Guide_LanguageDao guideLanguageDao;
	Query<Guide_Language> queryGuideLanguage;
	Query<Language> queryLanguage;

	final int FIRST_POSITION_OF_LIST = 0;

	public LanguageWrapper() {
		languageDao = getSession().getLanguageDao();
		guideLanguageDao = getSession().getGuide_LanguageDao();
	}

	/**
	 * Only languageDao is set here, so getLanguagesFromGuide cannot be used on an instance built
	 * this way.
	 */
	public LanguageWrapper(LanguageDao _languageDao) {
		languageDao = _languageDao;
	}

	public String getUserDeviceLanguage() {
		// getLanguage returns the default locale's language code, for example "de" for a German
		// locale.
		Locale current = Locale.getDefault();
		return current.getLanguage();
	}

	/**
	 * Get languages from guide using the given guide
	 * 
	 * @param guide
	 * @return
	 */
	public List<Language> getLanguagesFromGuide(Guide guide) {
		// T is the guide-language link table, joined to guide and language so that only links of
		// the guide with this object id remain.
		queryGuideLanguage = guideLanguageDao
				.queryRawCreate(" , guide G, language L WHERE T.GUIDE_ID=G._ID AND T.LANGUAGE_ID=L._ID AND G.OBJECT_ID=?",
						String.valueOf(guide.getObjectId()));
		List<Guide_Language> guideLanguages = queryGuideLanguage.list();
		List<Language> languages = new ArrayList<Language>();
		for(Guide_Language guideLanguage: guideLanguages){
			languages.add(guideLanguage.getLanguage());
		}
		return languages;
	}
	
	/**
	 * Get language using the language object id
	 * 
	 * @param languageObjectId
	 * @return
	 */
	public Language getLanguageFromObjectId(String languageObjectId) {
		queryLanguage = languageDao.queryBuilder().limit(1)
				.where(LanguageDao.Properties.ObjectId.eq(languageObjectId)).build();
		// get throws IndexOutOfBoundsException when no language has this object id.
		return queryLanguage.list().get(FIRST_POSITION_OF_LIST);
	}

}
