/*
 * Turns guides fetched from Parse into local Guide rows in three ways: through a dictionary built
 * from a Parse object and later read back into a Guide, through a direct conversion that reuses a
 * stored row's id, and through an insert-or-update that writes with GuideDao. Each way first
 * copies the Parse values into the shared instance fields and then copies those fields onto a
 * Guide. The fields therefore hold only the last guide handled, and one saver must not work on two
 * guides at once. City, term, provider and location links go through the inherited one-to-N
 * helper. On a fresh insert, languages go through the N-to-M helper.
 */
package com.velvovia.model.saver;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.velvovia.model.City;
import com.velvovia.model.Guide;
import com.velvovia.model.GuideDao;
import com.velvovia.model.Language;
import com.velvovia.model.Location;
import com.velvovia.model.Provider;
import com.velvovia.model.Term;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuideSaver extends ModelSaver {
	/**
	 * Fetched from the session in saveInModelObject, insertNewObjectInDatabase and
	 * updateGuidesInDb. guideObjectIdIsFoundOnTheDatabase queries through it, so it must be set
	 * before that lookup.
	 */
	GuideDao guideDao;

	String gid;
	String title;
	String body;

	/**
	 * Hold file URLs. The string readers clear them to null, and the file readers fill them only
	 * when the Parse object carries a file under that key.
	 */
	String logo;
	String banner;

	/**
	 * Numeric guide attributes copied as read. ParseObject.getInt gives 0 for a missing key, so an
	 * absent value is stored as 0.
	 */
	int delete;
	int free;
	int status;
	int type;
	int time;
	int theme;

	int isOutdoor;
	int isDGS;
	int audioSize;
	int videoSize;

	/**
	 * Parse objectIds of the linked city, term, provider and location. A null id means no link is
	 * saved.
	 */
	String cityObjectId;
	String termObjectId;
	String providerObjectId;
	String locationObjectId;
	
	/**
	 * Languages that carry only their objectId. It is null when the Parse object has no usable
	 * languages list.
	 */
	List<Object> languages;
	List<Term> terms;
	List<Provider> providers;
	List<City> cities;
	
	/**
	 * Fills the dictionary that saveInModelObject reads back, and the order of the steps matters.
	 * The string step puts null under logo and banner, and the file step after it replaces those
	 * with URLs. If the two were swapped, the URLs would be overwritten with null.
	 */
	@Override
	public void saveSpecificDataFromObjectInDictionary(Object object, HashMap<String, Object> guideDictionary) {
		setIntFieldsFromObjectIntoDictionary(object, guideDictionary);
		setStringFieldsFromObjectIntoDictionary(object, guideDictionary);
		setFileFieldsFromObjectIntoDictionary(object, guideDictionary);
		setRelationFieldsFromObjectIntoDictionary(object, guideDictionary);
		setListOfPointersFromObjectIntoDictionary(object, guideDictionary);
	}

	/**
	 * All ten int keys are always written.
	 * saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel relies on this when it unboxes
	 * each value.
	 */
	private void setIntFieldsFromObjectIntoDictionary(Object object, 
			HashMap<String, Object> guideDictionary) {
		this.getIntFieldsFromParseObject(object);
		guideDictionary.put("delete", this.delete);
		guideDictionary.put("free", this.free);
		guideDictionary.put("status", this.status);
		guideDictionary.put("type", this.type);
		guideDictionary.put("time", this.time);
		guideDictionary.put("theme", this.theme);
		guideDictionary.put("isOutdoor", this.isOutdoor);
		guideDictionary.put("isDGS", this.isDGS);
		guideDictionary.put("audioSize", this.audioSize);
		guideDictionary.put("videoSize", this.videoSize);
	}

	private void setStringFieldsFromObjectIntoDictionary(Object object, 
			HashMap<String, Object> guideDictionary) {
		this.getStringFieldsFromParseObject(object);
		guideDictionary.put("gid", this.gid);
		guideDictionary.put("title", this.title);
		guideDictionary.put("body", this.body);
		guideDictionary.put("logo", this.logo);
		guideDictionary.put("banner", this.banner);
	}
	/**
	 * Writes a URL under logo or banner only when that file exists. Otherwise the null left by the
	 * string step stays in the dictionary.
	 */
	private void setFileFieldsFromObjectIntoDictionary(Object object, 
			HashMap<String, Object> guideDictionary) {
		ParseFile logoFile = ((ParseObject) object).getParseFile("logo");
		if (logoFile != null) {
			this.logo = logoFile.getUrl();
			guideDictionary.put("logo", this.logo);
		}
		
		ParseFile bannerFile = ((ParseObject) object).getParseFile("banner");
		if (bannerFile != null) {
			this.banner = bannerFile.getUrl();
			guideDictionary.put("banner", this.banner);
		}
	}

	/**
	 * The keys cityId, providerId, termId and locationId are the ones saveInModelObject reads
	 * back. A null value under any of them means that link is skipped.
	 */
	private void setRelationFieldsFromObjectIntoDictionary(Object object, 
			HashMap<String, Object> guideDictionary) {
		this.getRelationFieldsFromParseObject(object);
		guideDictionary.put("cityId", this.cityObjectId);
		guideDictionary.put("providerId", this.providerObjectId);
		guideDictionary.put("termId", this.termObjectId);
		guideDictionary.put("locationId", this.locationObjectId);
	}
	
	private void setListOfPointersFromObjectIntoDictionary(Object object, 
			HashMap<String, Object> guideDictionary) {
		this.getListOfLanguagesFromParseObject(object);
		guideDictionary.put("languages", this.languages);
	}
	
	/**
	 * getList returns null when the key is absent, so the for-each throws and languages ends as
	 * null. A null element does the same and drops any languages already collected. Example: a
	 * list of two language pointers yields two Language objects, each with only its objectId set.
	 */
	private void getListOfLanguagesFromParseObject(Object object) {
		this.languages = new ArrayList<>();
		 
		try {
			List<ParseObject> languagesFromParse = ((ParseObject) object).getList("languages");
			for (ParseObject languageFromParse: languagesFromParse) {
				
				 Language language = new Language();
				 language.setObjectId(languageFromParse.getObjectId());

				 this.languages.add(language);
			 } 
		} catch (NullPointerException e) {
			this.languages = null;
		}
	}

	/**
	 * Builds an unsaved Guide without writing it through GuideDao. All the reads run before any of
	 * the sets. getStringFieldsFromParseObject must come before getFilesFieldsFromParseObject,
	 * because it clears logo and banner, which the file step then fills. The stored row's id is
	 * copied onto the guide before the remaining fields.
	 */
	@Override
	public Object convertParseObjectIntoModelObjectToInsert(ParseObject parseObject) {
		this.getStandardFieldsFromParseObject(parseObject);
		this.getIntFieldsFromParseObject(parseObject);
		this.getStringFieldsFromParseObject(parseObject);
		this.getRelationFieldsFromParseObject(parseObject);
		this.getFilesFieldsFromParseObject(parseObject);

		Guide guide = new Guide();
		this.setStandardFieldsFromParseObject(guide);
		
		this.checkIfGuideExistOnDatabase(guide);

		this.setIntFieldsFromParseObject(guide);
		this.setStringFieldsFromParseObject(guide);
		this.setFilesFieldsFromParseObject(guide);
		this.setRelationFieldsFromParseObject(guide);

		return guide;
	}

	private void setStandardFieldsFromParseObject(Guide guide) {
		guide.setObjectId(this.objectId);
		guide.setUpdatedAt(this.updatedAt);
		guide.setCreatedAt(this.createdAt);
	}
	
	/**
	 * Passes the type name "Guide" to the inherited lookup. When it returns a stored guide, that
	 * row's primary key goes onto the new object, so writing it replaces that row. Otherwise the
	 * id stays unset.
	 */
	private void checkIfGuideExistOnDatabase(Guide guide) {
		Guide foundGuideInDb;
		foundGuideInDb = (Guide) this.lookForObjectIdIntoModelDatabase(this.objectId, "Guide");
		 
		if (foundGuideInDb != null) {
			guide.setId(foundGuideInDb.getId());
		}
	}

	private void getStandardFieldsFromParseObject(ParseObject parseObject) {
		this.objectId 	= parseObject.getObjectId();
		this.createdAt  = parseObject.getCreatedAt();
		this.updatedAt  = parseObject.getUpdatedAt();
	}
	
	/**
	 * Takes Object so that both the dictionary route and the conversion route can call it. An
	 * argument that is not a ParseObject fails the cast.
	 */
	private void getIntFieldsFromParseObject(Object parseObject) {
		this.delete   = ((ParseObject) parseObject).getInt("delete");
		this.free     = ((ParseObject) parseObject).getInt("free");
		this.status	  = ((ParseObject) parseObject).getInt("status");
		this.type = ((ParseObject) parseObject).getInt("type");

		this.time = ((ParseObject) parseObject).getInt("time");
		this.theme = ((ParseObject) parseObject).getInt("theme");
		this.isOutdoor = ((ParseObject) parseObject).getInt("isOutdoor");
		this.isDGS = ((ParseObject) parseObject).getInt("isDGS");
		this.audioSize = ((ParseObject) parseObject).getInt("audioSize");
		this.videoSize = ((ParseObject) parseObject).getInt("videoSize");
	}

	private void getStringFieldsFromParseObject(Object parseObject) {
		this.gid  		 = ((ParseObject) parseObject).getString("gid");
		this.title       = ((ParseObject) parseObject).getString("title");
		this.body        = ((ParseObject) parseObject).getString("body");
		// logo and banner come only from the guide's files, so a guide without them gets none.
		this.logo        = null;
		this.banner      = null;
	}
	
	private void getRelationFieldsFromParseObject(Object parseObject) {
		// The ids start empty for each guide, so a missing pointer keeps none of the previous guide's.
		this.cityObjectId = this.providerObjectId = this.termObjectId = this.locationObjectId = null;
		// The four reads run in a fixed order, and the first missing pointer throws out of the
		// block. Ids read before it keep their values, later ones stay null, and locationObjectId
		// is set to an empty string. Example: a guide with a city and a provider but no term ends
		// with cityObjectId and providerObjectId set, termObjectId null and locationObjectId
		// empty.
		try {
		this.cityObjectId  	     = ((ParseObject) parseObject).getParseObject("city").getObjectId();
		this.providerObjectId    = ((ParseObject) parseObject).getParseObject("provider").getObjectId();
		this.termObjectId        = ((ParseObject) parseObject).getParseObject("term").getObjectId();
		this.locationObjectId    = ((ParseObject) parseObject).getParseObject("location").getObjectId();
		} catch (NullPointerException e) {
			this.locationObjectId = "";
		}

	}
	
	private void getFilesFieldsFromParseObject(Object parseObject) {
		ParseFile logoFile = ((ParseObject) parseObject).getParseFile("logo");
		if (logoFile != null) {
			this.logo = logoFile.getUrl();
		}
		
		ParseFile bannerFile = ((ParseObject) parseObject).getParseFile("banner");
		if (bannerFile != null) {
			this.banner = bannerFile.getUrl();
		}
	}

	
	private void setIntFieldsFromParseObject(Guide guide) {
		guide.setDelete(this.delete);
		guide.setFree(this.free);
		guide.setStatus(this.status);
		guide.setType(this.type);
		guide.setTime(this.time);
		guide.setTheme(this.theme);
		guide.setIsOutdoor(this.isOutdoor);
		guide.setIsDGS(this.isDGS);
		guide.setAudioSize(this.audioSize);
		guide.setVideoSize(this.videoSize);
	}

	private void setStringFieldsFromParseObject(Guide guide) {
		guide.setGid(this.gid);
		guide.setTitle(this.title);
		guide.setBody(this.body);
	}
		
	private void setFilesFieldsFromParseObject(Guide guide) {
		guide.setLogo(this.logo);
		guide.setBanner(this.banner);
	}
	
	/**
	 * Each non-null id is passed, together with a blank model of the related type, to the
	 * inherited one-to-N helper. A null id saves no link.
	 */
	private void setRelationFieldsFromParseObject(Guide guide) {
		if (this.cityObjectId != null) {
			City city = new City();
			super.saveOneToNRelationBetweenModelsIntoDatabase(guide, city, this.cityObjectId);
		}

	 	if (this.termObjectId != null) {
	 		Term term = new Term();
	 		super.saveOneToNRelationBetweenModelsIntoDatabase(guide, term, this.termObjectId);
	 	}

		if (this.providerObjectId != null) {
			Provider provider = new Provider();
			super.saveOneToNRelationBetweenModelsIntoDatabase(guide, provider, 
					this.providerObjectId);
		}

		// This branch runs whenever locationObjectId is not null, which includes the empty string
		// left after a missing pointer.
		if (this.locationObjectId != null) {
			Location location = new Location();
			super.saveOneToNRelationBetweenModelsIntoDatabase(guide, location, 
					this.locationObjectId);
		}
	}

	/**
	 * Reads back a dictionary made by saveSpecificDataFromObjectInDictionary and returns the Guide
	 * without inserting it. Relation ids come straight from the dictionary keys, so a null value
	 * skips that link, while an empty locationId still passes the check.
	 */
	@Override
	public Object saveInModelObject(HashMap<String, Object> guideDictionary) {
		guideDao = super.getSession().getGuideDao();

		Guide guide = new Guide();
		super.saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel(guideDictionary, 
				guide);
		
		this.saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(guideDictionary, 
				guide);
		
		// Inserting the one to N relations.
		String cityId = (String) guideDictionary.get("cityId");
		if (cityId != null) {
			City city = new City();
			super.saveOneToNRelationBetweenModelsIntoDatabase(guide, city, cityId);
		}

		String providerId = (String) guideDictionary.get("providerId");
		if (providerId != null) {
			Provider provider = new Provider();
			super.saveOneToNRelationBetweenModelsIntoDatabase(guide, provider, providerId);
		}

		String termId = (String) guideDictionary.get("termId");
		if (termId != null) {
			Term term = new Term();
			super.saveOneToNRelationBetweenModelsIntoDatabase(guide, term, termId);
		}

		String locationId = (String) guideDictionary.get("locationId");
		if (locationId != null) {
			Location location = new Location();
			super.saveOneToNRelationBetweenModelsIntoDatabase(guide, location, locationId);
		}

		// Keeping the languages of the N to M relation.
		try {
			// new ArrayList throws on a null list. The empty catch then leaves languages holding
			// whatever the previous guide set. The list is kept in the field and is not attached
			// to the returned guide in this method.
			this.languages = new ArrayList(((List<Object>) guideDictionary.get("languages")));
		} catch (NullPointerException e) {

		}

		return guide;
	}
	
	/**
	 * Throws NullPointerException when languages is null. Its only caller,
	 * insertNewObjectInDatabase, catches that, so the guide insert stands without languages. An
	 * empty list skips the helper entirely.
	 */
	private void getLanguagesFromDatabaseAndInsertTheRelationWithinGuide(Guide guide) {
		if (this.languages.size() > 0) {
			super.saveNToMRelationBetweenModelsIntoDatabase(guide, this.languages);
		}
	}

	/**
	 * Each int value is unboxed, so a missing key throws NullPointerException and a value that is
	 * not an Integer throws ClassCastException. Dictionaries from
	 * saveSpecificDataFromObjectInDictionary always carry all ten int keys. The values pass
	 * through the shared fields before they reach the guide.
	 */
	@Override
	public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(
			HashMap<String, Object> objectDataStructure, Object guide) {
		this.delete = (int) objectDataStructure.get("delete");
		this.free = (int) objectDataStructure.get("free");
		this.status = (int) objectDataStructure.get("status");
		this.type = (int) objectDataStructure.get("type");
		this.time = (int) objectDataStructure.get("time");
		this.theme = (int) objectDataStructure.get("theme");
		this.isOutdoor = (int) objectDataStructure.get("isOutdoor");
		this.isDGS = (int) objectDataStructure.get("isDGS");
		this.audioSize = (int) objectDataStructure.get("audioSize");
		this.videoSize = (int) objectDataStructure.get("videoSize");

		this.gid = (String) objectDataStructure.get("gid");
		this.title = (String) objectDataStructure.get("title");
		this.body = (String) objectDataStructure.get("body");
		this.logo = (String) objectDataStructure.get("logo");
		this.banner = (String) objectDataStructure.get("banner");

		
		((Guide) guide).setDelete(this.delete);
		((Guide) guide).setFree(this.free);
		((Guide) guide).setStatus(this.status);
		((Guide) guide).setType(this.type);
		((Guide) guide).setTime(this.time);
		((Guide) guide).setTheme(this.theme);
		((Guide) guide).setIsOutdoor(this.isOutdoor);
		((Guide) guide).setIsDGS(this.isDGS);
		((Guide) guide).setAudioSize(this.audioSize);
		((Guide) guide).setVideoSize(this.videoSize);
		((Guide) guide).setGid(this.gid);
		((Guide) guide).setTitle(this.title);
		((Guide) guide).setBody(this.body);
		((Guide) guide).setLogo(this.logo);
		((Guide) guide).setBanner(this.banner);
	}
	
	/**
	 * Writes one guide straight through GuideDao. Relations are linked before the objectId lookup,
	 * so they are saved on both the update path and the insert path. Languages are read only on
	 * the insert path, so an update does not read the guide's languages.
	 */
	@Override
	public void insertNewObjectInDatabase(ParseObject newParseObject) {
		this.insertFieldsFromParseObjectIntoGuideVariables(newParseObject);
		guideDao = super.getSession().getGuideDao();
		
		Guide newGuide = new Guide();
		this.insertGuideVariablesIntoNewGuideObject(newGuide);
		
		this.insertGuideRelationsFromParseObjectIntoNewGuideObject(newParseObject, newGuide);
		
		/* Check if the guide exists on the database. If it do, then just update its values;
		 * If not, insert the guide and the guide_language objects in the database.
		 */
		Guide foundGuideOnDatabase = this.guideObjectIdIsFoundOnTheDatabase(this.objectId);
		if (foundGuideOnDatabase != null) {
			long foundGuidePK = foundGuideOnDatabase.getId();
			newGuide.setId(foundGuidePK);
			
			guideDao.update(newGuide);
		} else {
			// greenDAO's insert sets the new row id on newGuide. The language step after it
			// therefore runs against a guide that already has its row id.
			guideDao.insert(newGuide);

			try {
				this.getListOfLanguagesFromParseObject(newParseObject);
				this.getLanguagesFromDatabaseAndInsertTheRelationWithinGuide(newGuide);
			} catch (NullPointerException e) {
			}
		}
	}

	/**
	 * Reads getString first as a fallback. It returns null when the key holds a file rather than a
	 * string, and a present file's URL then replaces it.
	 */
	private void insertFieldsFromParseObjectIntoGuideVariables(ParseObject newParseObject) {
		this.objectId = newParseObject.getObjectId();
		this.updatedAt = newParseObject.getUpdatedAt();
		this.createdAt = newParseObject.getCreatedAt();
		
		this.title = newParseObject.getString("title");
		this.gid = newParseObject.getString("gid");
		this.body = newParseObject.getString("body");
		
		// Files
		this.logo = newParseObject.getString("logo");
		ParseFile logoFile = newParseObject.getParseFile("logo");
		if (logoFile != null) {
			this.logo = logoFile.getUrl();
		}
		
		this.banner = newParseObject.getString("banner");
		ParseFile bannerFile = newParseObject.getParseFile("banner");
		if (bannerFile != null) {
			this.banner = bannerFile.getUrl();
		}
		
		this.delete = newParseObject.getInt("delete");
		this.free = newParseObject.getInt("free");
		this.status = newParseObject.getInt("status");
		this.type = newParseObject.getInt("type");
		this.time = newParseObject.getInt("time");
		this.theme = newParseObject.getInt("theme");
		this.isOutdoor = newParseObject.getInt("isOutdoor");
		this.isDGS = newParseObject.getInt("isDGS");
		this.audioSize = newParseObject.getInt("audioSize");
		this.videoSize = newParseObject.getInt("videoSize");
	}

	/**
	 * Runs a limit-1 query on objectId, so with duplicate rows only the first match comes back. An
	 * empty result makes get(0) throw IndexOutOfBoundsException. That exception is caught and the
	 * method returns null, which sends the caller to the insert path.
	 */
	private Guide guideObjectIdIsFoundOnTheDatabase(String guideObjectId) {	
		// Looks for the object guide in the database before insert/update it.
		Query<Guide> queryGuide = guideDao.queryBuilder().limit(1).where
				(GuideDao.Properties.ObjectId.eq(guideObjectId)).build();
				
		Guide guide = null;
		try {
			guide = queryGuide.list().get(0);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {	
		}

		return guide;
	}

	/**
	 * The city, provider and term pointers must be present. getParseObject returns null for a
	 * missing key, and getObjectId then throws before the null check is reached. A guide without a
	 * location pointer is stored without a location.
	 */
	private void insertGuideRelationsFromParseObjectIntoNewGuideObject(ParseObject newParseObject, 
			Guide newGuide) {
		 String cityId = newParseObject.getParseObject("city").getObjectId();
		 if (cityId != null) {
			 City city = new City();
			 super.saveOneToNRelationBetweenModelsIntoDatabase(newGuide, city, cityId);
		 }
		 
		 String providerId = newParseObject.getParseObject("provider").getObjectId();
		 if (providerId != null) {
			 Provider provider = new Provider();
			 super.saveOneToNRelationBetweenModelsIntoDatabase(newGuide, provider, providerId);
		 }
		 
		 String termId = newParseObject.getParseObject("term").getObjectId();
		 if (termId != null) {
			 Term term = new Term();
			 super.saveOneToNRelationBetweenModelsIntoDatabase(newGuide, term, termId);
		 }
		 
		 try {
			 String locationId = newParseObject.getParseObject("location").getObjectId();
			 if (locationId != null) {
				 Location location = new Location();
				 super.saveOneToNRelationBetweenModelsIntoDatabase(newGuide, location, locationId);
			 }
		 } catch (NullPointerException e) {
		 }
	}	
	
	/**
	 * Copies every shared field, including objectId and the timestamps. It must run after
	 * insertFieldsFromParseObjectIntoGuideVariables has filled those fields for this guide.
	 */
	private void insertGuideVariablesIntoNewGuideObject(Guide newGuide) {
		newGuide.setObjectId(this.objectId);
		newGuide.setUpdatedAt(this.updatedAt);
		newGuide.setCreatedAt(this.createdAt);
		
		newGuide.setTitle(this.title);
		newGuide.setGid(this.gid);
		newGuide.setBody(this.body);
		newGuide.setLogo(this.logo);
		newGuide.setBanner(this.banner);
		
		newGuide.setDelete(this.delete);
		newGuide.setFree(this.free);
		newGuide.setStatus(this.status);
		newGuide.setType(this.type);
		newGuide.setTime(this.time);
		newGuide.setTheme(this.theme);
		newGuide.setIsOutdoor(this.isOutdoor);
		newGuide.setIsDGS(this.isDGS);
		newGuide.setAudioSize(this.audioSize);
		newGuide.setVideoSize(this.videoSize);
	}

	/**
	 * Writes all the given guides in one transaction through updateInTx. Each guide needs its row
	 * id set so that the update reaches the right row.
	 */
	public void updateGuidesInDb(List<Guide> updatedObjects) {
		guideDao = super.getSession().getGuideDao();
		guideDao.updateInTx(updatedObjects);
	}

	/**
	 * Returns null. Guide-language pairs are built by
	 * Guide_LanguageSaver.createPairForNtoMRelation.
	 */
	@Override
	public Object createPairForNtoMRelation(ParseObject source, ParseObject target) {
		return null;
	};
	
	/**
	 * Returns null. convertParseObjectIntoModelObjectToInsert is the conversion this saver
	 * provides.
	 */
	@Override
	public Object convertParseObjectIntoModelObject(ParseObject parseObject) { return null; };
}
