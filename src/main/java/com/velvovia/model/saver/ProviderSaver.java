/*
 * Maps Parse objects with a title and a url onto Provider entities, with no relations to resolve.
 * saveSpecificDataFromObjectInDictionary and saveInModelObject go through an intermediate map.
 * insertNewObjectInDatabase updates or inserts a single object at once.
 * convertParseObjectIntoModelObjectToInsert prepares entities for the base class's batch
 * saveInDatabase. The title and url fields, together with the inherited objectId and dates, are
 * scratch values rewritten on each call.
 */
package com.velvovia.model.saver;

import com.parse.ParseObject;
import com.velvovia.model.Provider;
import com.velvovia.model.ProviderDao;

import de.greenrobot.dao.query.Query;

import java.util.HashMap;

public class ProviderSaver extends ModelSaver {

	String title;
	String url;
	ProviderDao providerDao;

	@Override
	public void saveSpecificDataFromObjectInDictionary(Object object,
			HashMap<String, Object> providersDataStructure) {
		title = ((ParseObject) object).getString("title");
		url = ((ParseObject) object).getString("url");

		providersDataStructure.put("title", title);
		providersDataStructure.put("url", url);

	}

	/**
	 * The base class reads the objectId and date keys from this map, but
	 * saveSpecificDataFromObjectInDictionary does not put them, so they are null unless added
	 * elsewhere; the provider is returned unsaved.
	 */
	@Override
	public Object saveInModelObject(HashMap<String, Object> providersDataStructure) {
		providerDao = getSession().getProviderDao();
		Provider provider = new Provider();

		super.saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel(
				providersDataStructure, provider);

		saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(
				providersDataStructure, provider);

		return provider;
	}

	@Override
	public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(
			HashMap<String, Object> providersDataStructure, Object provider) {

		title = (String) providersDataStructure.get("title");
		url = (String) providersDataStructure.get("url");

		((Provider) provider).setTitle(title);
		((Provider) provider).setUrl(url);

	}

	@Override
	public void insertNewObjectInDatabase(ParseObject newParseObject) {
		// Must run first: the lookup below reads objectId from the fields and queries through
		// providerDao, which is set on the next line.
		insertFieldsFromParseObjectIntoProviderVariables(newParseObject);
		providerDao = getSession().getProviderDao();
		Provider newProvider = new Provider();
		insertProviderVariablesIntoNewProviderObject(newProvider);
		
		Provider foundProviderOnDatabase = providerObjectIdIsFoundOnTheDatabase(objectId);
		// Reusing the stored primary key makes the write an update of the existing row rather than
		// a second row with the same objectId.
		if (foundProviderOnDatabase != null){
			long foundProviderPK = foundProviderOnDatabase.getId();
			newProvider.setId(foundProviderPK);
			providerDao.update(newProvider);
		} else{
			providerDao.insert(newProvider);
		}
		
	}

	private void insertFieldsFromParseObjectIntoProviderVariables(
			ParseObject newParseObject) {
		objectId = newParseObject.getObjectId();
		updatedAt = newParseObject.getUpdatedAt();
		createdAt = newParseObject.getCreatedAt();
		title = newParseObject.getString("title");
		url = newParseObject.getString("url");
		
	}
	/**
	 * Returns null when no Provider has this objectId, since get(0) on the empty list throws and
	 * the exception is caught.
	 */
	private Provider providerObjectIdIsFoundOnTheDatabase(
			String providerObjectId) {
		Query<Provider> queryProvider = providerDao.queryBuilder().limit(1)
				.where(ProviderDao.Properties.ObjectId.eq(providerObjectId))
				.build();
		Provider provider = null;
		try {
			provider = queryProvider.list().get(0);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			// provider not found by first time
		}

		return provider;
	}

	private void insertProviderVariablesIntoNewProviderObject(
			Provider newProvider) {
		newProvider.setObjectId(objectId);
		newProvider.setUpdatedAt(updatedAt);
		newProvider.setCreatedAt(createdAt);		
		newProvider.setTitle(title);
		newProvider.setUrl(url);
		
	}
	
	/**
	 * Builds one entity for the base class's insertOrReplaceInTx batch without writing anything
	 * itself.
	 */
	@Override
	public Object convertParseObjectIntoModelObjectToInsert(ParseObject parseObject) {
		objectId = parseObject.getObjectId();
		createdAt = parseObject.getCreatedAt();
		updatedAt = parseObject.getUpdatedAt();
		
		title = parseObject.getString("title");
		url = parseObject.getString("url");
    	Provider provider = new Provider();
		provider.setObjectId(objectId);
		provider.setCreatedAt(createdAt);
		provider.setUpdatedAt(updatedAt);
		provider.setTitle(title);
		provider.setUrl(url);
		// The id of a stored row with the same objectId makes the write replace that row.
		Provider foundProviderInDb = (Provider) super.lookForObjectIdIntoModelDatabase(objectId, "Provider");
		if (foundProviderInDb != null) {
			provider.setId(foundProviderInDb.getId());
		}
		return provider;
	}
	@Override
	public Object convertParseObjectIntoModelObject(ParseObject parseObject) {
		return null;
	}

	@Override
	public Object createPairForNtoMRelation(ParseObject source,
			ParseObject target) {
		return null;
	}

}
