/*
 * Copies Parse vote objects into local Vote rows by two routes. In the dictionary route,
 * saveSpecificDataFromObjectInDictionary puts value, vid and the guide's objectId into a map, and
 * saveInModelObject builds a Vote from that map and links its guide. In the direct route,
 * insertFieldsFromParseObjectIntoVoteVariables loads one Parse object into instance fields and
 * insertVoteVariablesIntoNewVoteObject copies them onto a Vote. Because those fields are scratch
 * state shared by both helpers, each load must be followed by its copy on the same instance before
 * the next load.
 */
package com.velvovia.model.saver;

import com.parse.ParseObject;
import com.velvovia.model.Guide;
import com.velvovia.model.Vote;
import com.velvovia.model.VoteDao;

import de.greenrobot.dao.query.Query;

import java.util.HashMap;
import java.util.List;

public class VoteSaver extends ModelSaver {

	/**
	 * Scratch fields overwritten by each vote processed; they hold only the most recent vote.
	 */
	int value;
	String vid;
	String userId;
	VoteDao voteDao;

	@Override
	public void saveSpecificDataFromObjectInDictionary(Object vote,
			HashMap<String, Object> votesDataStructure) {
		this.setRelationFieldsFromObjectIntoDictionary(vote,
				votesDataStructure);
		this.value = ((ParseObject) vote).getInt("value");
		this.vid = ((ParseObject) vote).getString("vid");
		votesDataStructure.put("value", value);
		votesDataStructure.put("vid", vid);
	}

	private void setRelationFieldsFromObjectIntoDictionary(Object vote,
			HashMap<String, Object> votesDataStructure) {
		String guideObjectId = ((ParseObject) vote).getParseObject("guide")
				.getObjectId();
		// Stored under "guideId" so saveInModelObject can find the guide link again.
		votesDataStructure.put("guideId", guideObjectId);
	}

	@Override
	public Object saveInModelObject(HashMap<String, Object> votesDataStructure) {
		voteDao = this.getSession().getVoteDao();
		Vote vote = new Vote();
		super.saveGenericFieldsFromObjectDataStructureIntoGenericObjectModel(
				votesDataStructure, vote);
		this.saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(
				votesDataStructure, vote);
		String guideId = (String) votesDataStructure.get("guideId");
		// A vote without a guide id is returned with no guide relation saved.
		if (guideId != null) {
			Guide guide = new Guide();
			super.saveOneToNRelationBetweenModelsIntoDatabase(vote, guide,
					guideId);
		}
		return vote;
	}

	@Override
	public void saveInDatabase(List<ParseObject> votesToInsert) {
		// Each Parse vote is copied into a new Vote the way insertNewObjectInDatabase copies it.
		Vote[] votes = new Vote[votesToInsert.size()];
		// Load and copy alternate for each index, so every Vote gets its own Parse object's
		// values.
		for (int i = 0; i < votes.length; i++) {
			this.insertFieldsFromParseObjectIntoVoteVariables(votesToInsert.get(i));
			votes[i] = new Vote();
			this.insertVoteVariablesIntoNewVoteObject(votes[i]);
		}
		this.voteDao = this.getSession().getVoteDao();
		// Unlike insertNewObjectInDatabase, this path does no objectId lookup; every vote is
		// inserted as a new row.
		voteDao.insertInTx(votes);
	}

	@Override
	public void saveSpecificFieldsFromObjectDataStructureIntoGivenObjectModel(
			HashMap<String, Object> votesDataStructure, Object vote) {
		// The map must hold "value"; a missing entry is null, and unboxing it into the int field
		// throws NullPointerException.
		this.value = (Integer) votesDataStructure.get("value");
		((Vote) vote).setValue(value);
	}

	@Override
	public Object convertParseObjectIntoModelObject(ParseObject parseObject) {
		return null;
	}

	@Override
	public void insertNewObjectInDatabase(ParseObject newParseObject) {
		this.insertFieldsFromParseObjectIntoVoteVariables(newParseObject);
		// Must be set before the lookup below, which queries through voteDao.
		voteDao = this.getSession().getVoteDao();
		Vote newVote = new Vote();
		this.insertVoteVariablesIntoNewVoteObject(newVote);
		Vote foundVoteOnDatabase = voteObjectIdIsFoundOnTheDatabase(this.objectId);
		// Reusing the stored primary key makes update overwrite that row; for example, a stored
		// vote with id 7 and the same objectId is rewritten as id 7 with the new fields.
		if (foundVoteOnDatabase != null) {
			long foundVotePK = foundVoteOnDatabase.getId();
			newVote.setId(foundVotePK);
			voteDao.update(newVote);
		} else {
			voteDao.insert(newVote);
		}
	}

	private void insertFieldsFromParseObjectIntoVoteVariables(
			ParseObject newParseObject) {
		this.objectId = newParseObject.getObjectId();
		this.updatedAt = newParseObject.getUpdatedAt();
		this.createdAt = newParseObject.getCreatedAt();
		this.value = newParseObject.getInt("value");
		this.vid = newParseObject.getString("vid");
	}

	private Vote voteObjectIdIsFoundOnTheDatabase(String voteObjectId) {
		Query<Vote> queryVote = voteDao
				.queryBuilder()
				.limit(1)
				.where(VoteDao.Properties.ObjectId.eq(voteObjectId)).build();
		Vote vote = null;
		try {
			// With limit(1), a match gives one row, while no match leaves an empty list whose
			// get(0) throws.
			vote = queryVote.list().get(0);
		} catch (IllegalArgumentException iae) {
		} catch (IndexOutOfBoundsException ioobe) {
			// no vote stored with this objectId yet
		}
		return vote;
	}

	private void insertVoteVariablesIntoNewVoteObject(Vote newVote) {
		newVote.setObjectId(objectId);
		newVote.setUpdatedAt(updatedAt);
		newVote.setCreatedAt(createdAt);
		newVote.setValue(value);
		newVote.setVid(vid);
	}

	@Override
	public Object createPairForNtoMRelation(ParseObject source,
			ParseObject target) {
		return null;
	}

	@Override
	public Object convertParseObjectIntoModelObjectToInsert(
			ParseObject parseObject) {
		return null;
	}

}
