/*
 * Rebuilds the stored links between guides and their languages from a batch of Parse guides.
 * saveInDatabase clears each guide's existing pairs and turns every language pointer in the
 * guide's languages list into a Guide_Language pair through createPairForNtoMRelation. It then
 * inserts all the collected pairs at the end. The other overrides do nothing or return null.
 */
package com.velvovia.model.saver;

import com.parse.ParseObject;
import com.velvovia.model.Guide;
import com.velvovia.model.Guide_Language;
import com.velvovia.model.Guide_LanguageDao;
import com.velvovia.model.Language;
import com.velvovia.wrapper.GuideWrapper;
import com.velvovia.wrapper.LanguageWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Guide_LanguageSaver extends ModelSaver {

	Guide_LanguageDao guideLanguageDao;
	/**
	 * createPairForNtoMRelation uses these to find the local Guide and Language for a Parse
	 * objectId.
	 */
	GuideWrapper guideWrapper = new GuideWrapper();
	LanguageWrapper languageWrapper = new LanguageWrapper();

	@Override
	public Object saveInModelObject(HashMap<String, Object> objectToStore) {
		return null;
	}

	@Override
	public void saveInDatabase(List<ParseObject> guidesFromParse) {
		List<Guide_Language> guideLanguagesToInsert = new ArrayList<Guide_Language>();
		guideLanguageDao = super.getSession().getGuide_LanguageDao();

		// Each guide's delete runs in its own transaction as the loop reaches it, while all
		// inserts wait until after the loop. Example: a guide whose languages list is null loses
		// its old pairs and gets none back. A guide listing two languages gets exactly two new
		// pairs.
		for (ParseObject guideFromParse: guidesFromParse) {
			// The languages a re-downloaded guide lists now replace the pairs stored for it.
			guideLanguageDao.deleteInTx(guideLanguageDao.queryRawCreate(
					" , GUIDE O WHERE T.GUIDE_ID=O._ID AND O.OBJECT_ID=?", guideFromParse.getObjectId()).list());
			List<ParseObject> languagesFromGuideFromParse
				= guideFromParse.getList("languages");

			// Guides with a null or empty languages array add no pairs.
			if (languagesFromGuideFromParse != null && languagesFromGuideFromParse.size() > 0) {
				for (ParseObject languageFromGuideFromParse: languagesFromGuideFromParse) {
					guideLanguagesToInsert.add((Guide_Language)
							this.createPairForNtoMRelation(guideFromParse, languageFromGuideFromParse));
				}
			}
		}

		// insertInTx writes the whole batch in one transaction. When no guide listed a language,
		// it is given an empty array.
		Guide_Language[] guideLanguages
				= guideLanguagesToInsert.toArray(new Guide_Language[guideLanguagesToInsert.size()]);

		guideLanguageDao.insertInTx(guideLanguages);
	}

	@Override
	public void saveSpecificDataFromObjectInDictionary(Object object,
			HashMap<String, Object> dataFromObjectDictionary) {
	}

	@Override
	public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel
			(HashMap<String, Object> objectDataStructure, Object genericObjectModel) {
	}

	@Override
	public void insertNewObjectInDatabase(ParseObject newParseObject) {
	}

	/**
	 * Sets on the pair whatever the wrappers return for each objectId. The pair refers to local
	 * rows found by objectId, not to the Parse objects themselves.
	 */
	@Override
	public Object createPairForNtoMRelation(ParseObject guideFromParse,
											ParseObject languageFromGuideFromParse) {
		Guide_Language guide_language = new Guide_Language();

		String guideObjectId = guideFromParse.getObjectId();
		String languageObjectId = languageFromGuideFromParse.getObjectId();

		Guide guideObject = guideWrapper.getGuideFromObjectId(guideObjectId);
		Language languageFromGuide = this.languageWrapper.getLanguageFromObjectId(languageObjectId);

		guide_language.setGuide(guideObject);
		guide_language.setLanguage(languageFromGuide);

		return guide_language;
	}

	@Override
	public Object convertParseObjectIntoModelObjectToInsert
			(ParseObject parseObject) {
		return null;
	}


	@Override
	public Object convertParseObjectIntoModelObject(ParseObject parseObject) {
		return null;
	}

}
