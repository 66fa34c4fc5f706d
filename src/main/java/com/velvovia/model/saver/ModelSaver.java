/*
 * Base class for savers that turn Parse objects into greenDAO entities of com.velvovia.model,
 * resolving entity classes, DAOs and setters by name through reflection. A Parse class name or
 * simple entity name such as "Location" maps to com.velvovia.model.Location and to its DAO from
 * the application's DaoSession. Relations are made by calling set<TargetSimpleName> on the source,
 * or on a Source_Target join entity, with the stored row whose OBJECT_ID matches. saveInDatabase
 * converts a whole list through the subclass's convertParseObjectIntoModelObjectToInsert and
 * writes it in one transaction. Most reflection failures are printed and swallowed, leaving the
 * affected field or link unset.
 */
package com.velvovia.model.saver;

import android.util.Log;

import com.parse.ParseObject;
import com.velvovia.application.VelvoVia;
import com.velvovia.model.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class ModelSaver implements IModelSaver {
	private final int FIRST_POSITION_OF_THE_LIST = 0;
	/**
	 * Written by saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel and by subclass
	 * conversions; each call overwrites them, so they describe only the object handled last.
	 */
	Date createdAt;
	Date updatedAt;
	String objectId;

	public DaoSession getSession() {

		// Each call fetches the DaoSession anew from the application object reached through a
		// static accessor.
		VelvoVia yopeguApplicationController = (VelvoVia) VelvoVia
				.getYopeguContext();
		return yopeguApplicationController.getDaoSession();

	}

	public void saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel(
			HashMap<String, Object> objectDataStructure,
			Object genericObjectModel) {
		objectId = (String) objectDataStructure.get("objectId");
		createdAt = (Date) objectDataStructure.get("createdAt");
		updatedAt = (Date) objectDataStructure.get("updatedAt");

		String modelName = genericObjectModel.getClass().getName();

		// All three setters share one try, so a failure on one skips the setters after it; the
		// exception is printed and not rethrown.
		try {
			Class<?> DynamicModel = Class.forName(modelName);
			// setObjectId is found with getMethod, which also sees public inherited methods, while
			// the date setters use getDeclaredMethod, which sees only methods declared on the
			// entity class itself.
			Method setObjectId = DynamicModel.getMethod("setObjectId",
					String.class);
			setObjectId.invoke(genericObjectModel, objectId);
			Method setCreatedAt = DynamicModel.getDeclaredMethod("setCreatedAt",
					Date.class);
			setCreatedAt.invoke(genericObjectModel, createdAt);
			Method setUpdatedAt = DynamicModel.getDeclaredMethod("setUpdatedAt",
					Date.class);
			setUpdatedAt.invoke(genericObjectModel, updatedAt);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	//This method receives null parameters when there is not a one-to-n relation between two models
	public void saveOneToNRelationBetweenModelsIntoDatabase(
			Object source, Object target, String targetId) {
		
		try{
			// Only targetId is checked; source and target are dereferenced below, so they must be
			// non-null whenever targetId is.
			if (targetId != null) {
				// For example, a Location target gives setLocation, which is searched for among
				// the source's public methods.
				String setTargetMethod = 
						"set".concat(target.getClass().getSimpleName());
				Method[] sourceObjectMethods = source.getClass().getMethods();
				for (Method sourceObjectMethod : sourceObjectMethods) {
					if (sourceObjectMethod.getName().contentEquals(setTargetMethod)) {
						Class<?> AbstractEntityTargetClass = null;
						try {
							AbstractEntityTargetClass = Class.forName(target
									.getClass().getName());
						} catch (ClassNotFoundException classNotFound) {
							classNotFound.printStackTrace();
						}
						AbstractDao<?, ?> targetDao = getSession().getDao(
								AbstractEntityTargetClass);
	
						try {
	
							// get(0) throws IndexOutOfBoundsException when no row matches; the
							// outer catch takes it, so the source stays unlinked and the method
							// returns quietly.
							Object targetFoundInDatabase = targetDao
									.queryRawCreate(
											"WHERE OBJECT_ID = ?", targetId).list().get(0);
							
							sourceObjectMethod.invoke(source, targetFoundInDatabase);
							
						} catch (IllegalArgumentException ilae) {
							ilae.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch(IndexOutOfBoundsException ioob){
			//when target doesn't exists
		}
	}

	/**
	 * Builds, but does not insert, a join entity linking source and target; returns null when
	 * target is null.
	 */
	public Object getNtoMRelationPair(
			Object source, Object target) {

		if (target != null) {
			Class AbstractEntityTargetClass = null;
			try {
				// The join class is named Source_Target in com.velvovia.model. For example,
				// Provider and Location give com.velvovia.model.Provider_Location.
				AbstractEntityTargetClass = Class.forName("com.velvovia.model."
						+ source.getClass().getSimpleName() + "_"
						+ target.getClass().getSimpleName());
			} catch (ClassNotFoundException classNotFound) {
				classNotFound.printStackTrace();
			}
			Object n_mPair = null;
			try {
				n_mPair = AbstractEntityTargetClass.newInstance();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
			getSession().getDao(AbstractEntityTargetClass);
			String setSourceMethod = "set".concat(source.getClass()
					.getSimpleName());
			String setTargetMethod = "set".concat(target.getClass()
					.getSimpleName());
			Method[] sourceTargetMethods = n_mPair.getClass().getMethods();
			for (Method sourceTargetMethod : sourceTargetMethods) {
				try {
					if (sourceTargetMethod.getName().contentEquals(
							setSourceMethod)) {
						// The source is set as given, but the target is replaced by the stored
						// entity with the same objectId, so the passed target needs only its
						// objectId filled in.
						sourceTargetMethod.invoke(n_mPair, source);
					}
					if (sourceTargetMethod.getName().contentEquals(
							setTargetMethod)) {
						
						// Timer for insert N to M queries into database.
						long startTime = System.currentTimeMillis();
						
						Object foundTargetOnDatabase = null;
						foundTargetOnDatabase = getObjectFromDatabase(target);

						long endTime = System.currentTimeMillis();
						// Milliseconds divided by 1000.0, e.g. 250 ms is logged as 0.25 seconds.
						long duration = endTime - startTime;
						Log.i("SyncEngine", " N to M query need " + duration
								/ 1000.0 + " seconds.");
						sourceTargetMethod.invoke(n_mPair,
								foundTargetOnDatabase);
						

					}

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			return n_mPair;
		}
		return null;
	}


	/**
	 * One join row is inserted for each non-null target with a plain insert, so a target listed
	 * twice gives two rows.
	 */
	public void saveNToMRelationBetweenModelsIntoDatabase(
			Object source, List<Object> targets) {

		for (Object target : targets) {
			if (target != null) {
				Class AbstractEntityTargetClass = null;
				try {
					AbstractEntityTargetClass = Class.forName("com.velvovia.model."
							+ source.getClass().getSimpleName() + "_"
							+ target.getClass().getSimpleName());
				} catch (ClassNotFoundException classNotFound) {
					classNotFound.printStackTrace();
				}
				Object n_mPair = null;
				try {
					n_mPair = AbstractEntityTargetClass.newInstance();
				} catch (InstantiationException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				}
				AbstractDao<Object, Object> source_targetDao = (AbstractDao<Object, Object>) getSession()
						.getDao(AbstractEntityTargetClass);
				String setSourceMethod = "set".concat(source.getClass()
						.getSimpleName());
				String setTargetMethod = "set".concat(target.getClass()
						.getSimpleName());
				Method[] sourceTargetMethods = n_mPair.getClass().getMethods();
				for (Method sourceTargetMethod : sourceTargetMethods) {
					try {
						if (sourceTargetMethod.getName().contentEquals(
								setSourceMethod)) {
							sourceTargetMethod.invoke(n_mPair, source);
						}
						if (sourceTargetMethod.getName().contentEquals(
								setTargetMethod)) {
							
							Object foundTargetOnDatabase = null;
							// If the target is not stored, getObjectFromDatabase throws
							// IndexOutOfBoundsException, which no catch here handles: it leaves
							// the method, the remaining targets are skipped, and pairs already
							// inserted stay.
							foundTargetOnDatabase = getObjectFromDatabase(target);
							sourceTargetMethod.invoke(n_mPair,
									foundTargetOnDatabase);

						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				source_targetDao.insert(n_mPair);
			}
		}
	}

	/**
	 * Finds the stored entity of the object's own class by its objectId; throws
	 * IndexOutOfBoundsException when none matches, unlike lookForObjectIdIntoModelDatabase, which
	 * returns null.
	 */
	public Object getObjectFromDatabase(Object object) {

		Class<?> objectClass = null;
		try {
			objectClass = Class.forName(object.getClass().getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		AbstractDao<?, ?> objectDao = getSession().getDao(objectClass);
		String objectIdFromAbstractObject = getObjectIdFromAbstractObject(object);

		return objectDao
				.queryRawCreate(
						"WHERE OBJECT_ID = ?", objectIdFromAbstractObject).list().get(0);
	}

	public String getObjectIdFromAbstractObject(Object object) {

		String objectIdFromAbstractObject = null;
		try {
			// Returns null if the class has no public getObjectId or the call fails.
			Method getObjectId = object.getClass().getMethod("getObjectId");
			objectIdFromAbstractObject = (String) getObjectId.invoke(object);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return objectIdFromAbstractObject;
	}

	/**
	 * model is a simple class name inside com.velvovia.model. Returns updatedAt of the most
	 * recently updated row, or null when the table is empty or the class is not found.
	 */
	public Date getNewestObjectFromModel(String model) {
		Class<?> AbstractEntityClass;
		try {
			AbstractEntityClass = Class.forName("com.velvovia.model." + model);

			AbstractDao<?, ?> abstractDao = getSession().getDao(
					AbstractEntityClass);

			// Every row is loaded in descending update order, and only the first is read.
			List<?> objectsOrderedByDate = abstractDao.queryRawCreate(
					" ORDER BY UPDATED_AT DESC").list();

			if (objectsOrderedByDate.size() > 0) {
				Object firstObjectFromTheList = objectsOrderedByDate
						.get(FIRST_POSITION_OF_THE_LIST);

				Method[] methodsFromAbstractDao = firstObjectFromTheList
						.getClass().getMethods();

				// If the entity has no getUpdatedAt, the loop ends without a match and null is
				// returned.
				for (Method methodFromAbstractDao : methodsFromAbstractDao) {
					if (methodFromAbstractDao.getName().contentEquals(
							"getUpdatedAt")) {
						return (Date) methodFromAbstractDao
								.invoke(objectsOrderedByDate.get(FIRST_POSITION_OF_THE_LIST));
					}
				}
			}

		} catch (ClassNotFoundException classNotFound) {
			classNotFound.printStackTrace();
		} catch (IllegalAccessException illegalAccess) {
			illegalAccess.printStackTrace();
		} catch (IllegalArgumentException illegalArgument) {
			illegalArgument.printStackTrace();
		} catch (InvocationTargetException invocationTarget) {
			invocationTarget.printStackTrace();
		}
		return null;

	}

	/**
	 * Method used to save ParseObject data in local database.
	 * 
	 * @param objectsFromParse
	 *            contains the ParseObject list.
	 */
	@Override
	public void saveInDatabase(List<ParseObject> objectsFromParse) {
		
		// Conversion runs first and may look up existing rows; an empty list converts to nothing,
		// and then get(0) throws IndexOutOfBoundsException.
		List<Object> objectsToInsert = convertListFromParseIntoListOfObjectsToInsert(objectsFromParse);
		// The first object's Parse class name picks the table for the whole list, so every object
		// must be of that class and the name must match an entity class, e.g. "Provider".
		String model = objectsFromParse.get(0).getClassName();

		AbstractDao<Object, Object> abstractDao = createAbstractDao(model);

		// Runs in one transaction: entities whose id was set from a stored row replace that row,
		// and the others are inserted as new rows.
		abstractDao.insertOrReplaceInTx(objectsToInsert);
	}
	
	@Override
	public List<Object> convertListFromParseIntoListOfObjectsToInsert(List<ParseObject> parseObjects){
		List<Object> objectsConverted = new ArrayList<Object>();
		for (ParseObject parseObject : parseObjects){
			objectsConverted.add(convertParseObjectIntoModelObjectToInsert(parseObject));
		}
		return objectsConverted;
	}
	/**
	 * Returns null when com.velvovia.model has no class of that name.
	 */
	private AbstractDao<Object, Object> createAbstractDao(String model) {
		Class<?> AbstractEntityClass = null;
		AbstractDao abstractDao = null;
		try {
			AbstractEntityClass = Class.forName("com.velvovia.model." + model);
			abstractDao = getSession().getDao(
					AbstractEntityClass);
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		}
		return abstractDao;
	}
	/**
	 * Returns the first stored row of model whose OBJECT_ID equals objectId, or null when none
	 * exists.
	 */
	public Object lookForObjectIdIntoModelDatabase(String objectId, String model) {
		
		AbstractDao<Object, Object> abstractDao = createAbstractDao(model);
		
		Object objectFromAbstractDao = null;
				try {
					Query<Object> objectIdQuery = abstractDao.queryRawCreate(
							"WHERE OBJECT_ID = ? LIMIT 1", objectId);
					objectFromAbstractDao = objectIdQuery.list().get(0);
				} catch(IndexOutOfBoundsException iobe){
					// objectId not found by first time
				}
		return objectFromAbstractDao;
	}
	
	abstract public void saveSpecificDataFromObjectInDictionary(Object object,
			HashMap<String, Object> objectDataStructure);

	abstract public void insertNewObjectInDatabase(ParseObject newParseObject);

	abstract public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(
			HashMap<String, Object> dataStructure, Object model);
	
	/**
	 * saveInDatabase passes each result to insertOrReplaceInTx, so an entity carrying a stored
	 * row's id replaces that row.
	 */
	@Override
	abstract public Object convertParseObjectIntoModelObjectToInsert(ParseObject parseObject);
	
	@Override
	abstract public Object createPairForNtoMRelation(ParseObject source, ParseObject target);
}
