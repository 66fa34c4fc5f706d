/*
 * Declares one operation: build a StandardDownloader for the named model.
 */
package com.velvovia.syncronization.parsedownloader.factory;

import com.velvovia.syncronization.parse.StandardDownloader;

public interface FactoryMethod {

	public StandardDownloader create(String modelToDownload);

}
