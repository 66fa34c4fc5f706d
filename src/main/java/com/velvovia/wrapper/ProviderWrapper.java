package com.velvovia.wrapper;

import com.parse.ParseObject;
import com.velvovia.model.Provider;
import com.velvovia.model.ProviderDao;

import java.util.List;

public class ProviderWrapper extends YopeguWrapper {
	/*
	 * Providers table This Wrapper contains methods to retrieve and analyze
	 * providers It is a part of Yopegu Wrapper
	 */
	ProviderDao providerDao;

	public ProviderWrapper() {
		providerDao = getSession().getProviderDao();
	}

	/**
	 * This method get the provider information that is inside a guide .
	 * 
	 * @return Provider
	 */
	public static Provider getProviderFromGuideFromParse(
			ParseObject guideFromParse) {
		Provider provider = new Provider();
		// Only the title is copied into a new Provider that is not stored in the database.
		provider.setTitle(((ParseObject) guideFromParse.get("provider")).getString(
				"title"));
		return provider;
	}

	public List<Provider> getProviders() {
		return providerDao.loadAll();
	}

}
