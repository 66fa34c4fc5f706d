/*
 * Stores downloaded Parse term records, which carry only a title besides the shared objectId and
 * timestamps, as local Term rows through greenDAO. saveSpecificDataFromObjectInDictionary and
 * saveInModelObject pass the title through a HashMap into a new Term, whose shared fields the
 * parent class sets. insertNewObjectInDatabase upserts a Term by objectId.
 * convertParseObjectIntoModelObjectToInsert returns a Term carrying the stored row's id when one
 * exists. Values pass between helpers through instance fields, so calls on one instance must not
 * overlap.
 */
package com.velvovia.model.saver;

import com.parse.ParseObject;
import com.velvovia.model.Term;
import com.velvovia.model.TermDao;

import java.util.HashMap;

public class TermSaver extends ModelSaver {
    TermDao termDao;
    String title;

    /**
     * getString yields null for an absent title, and that null is stored under the key.
     */
    @Override
    public void saveSpecificDataFromObjectInDictionary(Object object, HashMap<String, Object> termsDataStructure) {
        title = ((ParseObject) object).getString("title");
        termsDataStructure.put("title", title);
    }

    /**
     * Returns the Term without writing it to the database.
     */
    @Override
    public Object saveInModelObject(HashMap<String, Object> termsDataStructure) {
        termDao = getSession().getTermDao();
        Term term = new Term();
        //set the generic fields of the parent object Object
        super.saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel(termsDataStructure, term);
        //add the term fields that are different from the ones in the parent object Object
        saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(termsDataStructure, term);
        return term;
    }

    @Override
    public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(HashMap<String, Object> termsDataStructure, Object term) {
        // An absent title key gives null, which is set on the Term as is.
        title = (String) termsDataStructure.get("title");
        //save data into the model object
        ((Term) term).setTitle(title);
    }

    /**
     * The field copy runs first because the objectId it sets drives the lookup. A match keeps the
     * stored primary key, so update rewrites that row; otherwise insert adds a new one.
     */
    @Override
    public void insertNewObjectInDatabase(ParseObject newParseObject) {
        insertFieldsFromParseObjectIntoTermVariables(newParseObject);
        termDao = getSession().getTermDao();
        Term newTerm = new Term();
        insertTermVariablesIntoNewTermObject(newTerm);
        Term foundTermOnDatabase = termObjectIdIsFoundOnTheDatabase(objectId);
        if (foundTermOnDatabase != null) {
            long foundTermPK = foundTermOnDatabase.getId();
            newTerm.setId(foundTermPK);
            termDao.update(newTerm);
        } else {
            termDao.insert(newTerm);
        }
    }

    /**
     * Copies the fields of the Parse object into the term variables
     */
    private void insertFieldsFromParseObjectIntoTermVariables(ParseObject newParseObject) {
        objectId = newParseObject.getObjectId();
        updatedAt = newParseObject.getUpdatedAt();
        createdAt = newParseObject.getCreatedAt();
        title = newParseObject.getString("title");
    }

    /**
     * Query the database with the object Id to see if the Object has already been saved
     */
    private Term termObjectIdIsFoundOnTheDatabase(String termObjectId) {
        // limit(1) fetches at most one row. An empty result makes get(0) throw
        // IndexOutOfBoundsException, which is caught so null is returned.
        de.greenrobot.dao.query.Query<Term> queryTerm = termDao.queryBuilder()
                .limit(1)
                .where(TermDao.Properties.ObjectId.eq(termObjectId))
                .build();
        Term term = null;
        try {
            term = queryTerm.list().get(0);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {}
        return term;
    }

    /**
     * Reads the fields set by insertFieldsFromParseObjectIntoTermVariables, so it must be called
     * after it.
     */
    private void insertTermVariablesIntoNewTermObject(Term newTerm) {
        newTerm.setObjectId(objectId);
        newTerm.setUpdatedAt(updatedAt);
        newTerm.setCreatedAt(createdAt);
        newTerm.setTitle(title);
    }

    /**
     * Builds a Term for the caller to write; nothing is inserted here.
     */
    @Override
    public Object convertParseObjectIntoModelObjectToInsert(ParseObject parseObject) {
        objectId = parseObject.getObjectId();
        createdAt = parseObject.getCreatedAt();
        updatedAt = parseObject.getUpdatedAt();
        title = parseObject.getString("title");
        Term term = new Term();
        term.setObjectId(objectId);
        term.setCreatedAt(createdAt);
        term.setUpdatedAt(updatedAt);
        term.setTitle(title);
        // The id of a stored row with the same objectId makes the write replace that row.
        Term foundTermInDb = (Term) super.lookForObjectIdIntoModelDatabase(objectId, "Term");
        if (foundTermInDb != null) {
            term.setId(foundTermInDb.getId());
        }
        return term;
    }

    /**
     * Returns null; terms are converted in this class only through
     * convertParseObjectIntoModelObjectToInsert.
     */
    @Override
    public Object convertParseObjectIntoModelObject(ParseObject parseObject) {
        return null;
    }

    /**
     * Returns null; no many-to-many pairs are built for terms here.
     */
    @Override
    public Object createPairForNtoMRelation(ParseObject source, ParseObject target) {
        return null;
    }

}
