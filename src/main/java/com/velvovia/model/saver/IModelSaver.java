/*
 * Declares what a model saver offers: converting Parse objects, singly or as lists, into local
 * models, saving a batch of Parse objects, building a model from a dictionary, and pairing two
 * Parse objects.
 */
package com.velvovia.model.saver;

import com.parse.ParseObject;

import java.util.HashMap;
import java.util.List;

public interface IModelSaver {
	
	public List<Object> 	convertListFromParseIntoListOfObjectsToInsert (List<ParseObject> parseObjects);
	
	public Object 			convertParseObjectIntoModelObject (ParseObject parseObject);

	public Object 			convertParseObjectIntoModelObjectToInsert 
						(ParseObject parseObject);
	
	public void 			saveInDatabase (List<ParseObject> parseObjects);

	public Object 			saveInModelObject (HashMap<String, Object> objectDataStructure);

	public Object 			createPairForNtoMRelation(ParseObject source, ParseObject target);
	
}
