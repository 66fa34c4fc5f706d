/*
 * Converts Parse language objects, each carrying a code and a title, into local Language rows.
 * Values first land in shared fields and are then copied onto a new Language. The result either
 * goes back to the caller unsaved, comes from a dictionary round trip, or is written by
 * insertNewObjectInDatabase. That method updates the row with the same objectId, or inserts a new
 * row when none exists.
 */
package com.velvovia.model.saver;

import com.parse.ParseObject;
import com.velvovia.model.Language;
import com.velvovia.model.LanguageDao;

import de.greenrobot.dao.query.Query;

import java.util.HashMap;

public class LanguageSaver extends ModelSaver { 
	LanguageDao languageDao;
	
	String code;
	String title;

	/**
	 * Puts code and title into the dictionary that saveInModelObject reads back through
	 * saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel.
	 */
	@Override
	public void saveSpecificDataFromObjectInDictionary(Object object, 
			HashMap<String, Object> languagesDataStructure) {
		this.code = ((ParseObject) object).getString("code");
		this.title = ((ParseObject) object).getString("title");
		
		languagesDataStructure.put("code", this.code);
		languagesDataStructure.put("title", this.title);
	}

	/**
	 * Builds an unsaved Language from the Parse object and leaves the write to the caller.
	 */
	@Override
	public Object convertParseObjectIntoModelObjectToInsert (ParseObject parseObject) {
		this.objectId 	= parseObject.getObjectId();
		this.createdAt  = parseObject.getCreatedAt();
		this.updatedAt  = parseObject.getUpdatedAt();
		this.title 		= parseObject.getString("title");
		this.code 		= parseObject.getString("code");
		
		Language language = new Language();
		language.setObjectId(this.objectId);
		language.setUpdatedAt(this.updatedAt);
		language.setCreatedAt(this.createdAt);
		language.setTitle(this.title);
		language.setCode(this.code);
		// The id of a stored row with the same objectId makes the write replace that row.
		Language foundLanguageInDb = (Language) this.lookForObjectIdIntoModelDatabase(this.objectId, "Language");
		if (foundLanguageInDb != null) {
			language.setId(foundLanguageInDb.getId());
		}
	
		return language;
	}

	/**
	 * Returns the Language without writing it. The generic fields come from the inherited helper,
	 * and code and title come from the specific-field step.
	 */
	@Override
	public Object saveInModelObject(HashMap<String, Object> languagesDataStructure) {
		languageDao = super.getSession().getLanguageDao();
		
		Language language = new Language();
		super.saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel(
				languagesDataStructure, language);
		this.saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(
				languagesDataStructure, language);
		
		return language;
	}

	@Override
	public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(
			HashMap<String, Object> languagesDataStructure, Object language) {
		this.code = (String) languagesDataStructure.get("code");
		this.title = (String) languagesDataStructure.get("title");
		
		((Language) language).setCode(this.code);
		((Language) language).setTitle(this.title);
	}

	/**
	 * The DAO must be fetched before languageObjectIdIsFoundOnTheDatabase, which queries through
	 * it. When a row is found, its id goes onto the new object so that update rewrites that row.
	 * Otherwise insert adds a new row.
	 */
	@Override
	public void insertNewObjectInDatabase(ParseObject newParseObject) {
		this.insertFieldsFromParseObjectIntoLanguageVariables(newParseObject);
		languageDao = super.getSession().getLanguageDao();
		
		Language newLanguage = new Language();
		this.insertLanguageVariablesIntoNewLanguageObject(newLanguage);

		Language foundLanguageOnDatabase = this.languageObjectIdIsFoundOnTheDatabase(this.objectId);
		if (foundLanguageOnDatabase != null) {
			long foundLanguagePK = foundLanguageOnDatabase.getId();
			newLanguage.setId(foundLanguagePK);
			
			languageDao.update(newLanguage);
		} else {
			languageDao.insert(newLanguage);
		}
	}
	
	private void insertFieldsFromParseObjectIntoLanguageVariables(ParseObject newParseObject) {
		this.objectId = newParseObject.getObjectId();
		this.updatedAt = newParseObject.getUpdatedAt();
		this.createdAt = newParseObject.getCreatedAt();
		
		this.title = newParseObject.getString("title");
		this.code = newParseObject.getString("code");
	}

	/**
	 * An empty result makes get(0) throw IndexOutOfBoundsException. That exception is caught, so
	 * null comes back and the caller inserts instead of updating.
	 */
	private Language languageObjectIdIsFoundOnTheDatabase(String languageObjectId) {	
		// Looks for the object language in the database before insert/update it.
		Query<Language> queryLanguage = languageDao.queryBuilder().limit(1).where
				(LanguageDao.Properties.ObjectId.eq(languageObjectId)).build();
				
		Language language = null;
		try {
			language = queryLanguage.list().get(0);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {	
		}

		return language;
	}
	
	private void insertLanguageVariablesIntoNewLanguageObject(Language newLanguage) {
		newLanguage.setObjectId(this.objectId);
		newLanguage.setUpdatedAt(this.updatedAt);
		newLanguage.setCreatedAt(this.createdAt);
		
		newLanguage.setTitle(this.title);
		newLanguage.setCode(this.code);
	}

	/**
	 * Returns null. Pairs of languages and guides are made by Guide_LanguageSaver.
	 */
	@Override
	public Object createPairForNtoMRelation(ParseObject source, ParseObject target) {
		return null;
	};
	
	@Override
	public Object convertParseObjectIntoModelObject(ParseObject parseObject) { 
		return null;
	};
}
