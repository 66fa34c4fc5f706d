/*
 * Implements FactoryMethod, the contract for building a StandardDownloader from a model name.
 */
package com.velvovia.syncronization.parsedownloader.factory;

import com.velvovia.syncronization.parse.StandardDownloader;

public class Factory implements FactoryMethod {

	@Override
	public StandardDownloader create(String modelToDownload) {
		return null;
	}

}
