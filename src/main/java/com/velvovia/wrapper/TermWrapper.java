package com.velvovia.wrapper;

import com.parse.ParseObject;
import com.velvovia.model.Term;
import com.velvovia.model.TermDao;

import java.util.List;

public class TermWrapper extends YopeguWrapper {
	/*
	 * Terms table This Wrapper contains methods to retrieve and analyze
	 * terms It is a part of Yopegu Wrapper
	 */
	TermDao termDao;

	public TermWrapper() {
		termDao = getSession().getTermDao();
	}

	/**
	 * This method get the term information that is inside a guide .
	 * 
	 * @return Term
	 */
	public static Term getTermFromGuideFromParse(ParseObject guideFromParse) {
		Term term = new Term();
		// Only the title is copied into a new Term that is not stored in the database.
		term.setTitle(((ParseObject) guideFromParse.get("term")).getString("title"));
		return term;
	}

	public List<Term> getTerms() {
		return termDao.loadAll();
	}

}
