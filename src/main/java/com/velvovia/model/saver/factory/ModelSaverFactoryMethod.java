/*
 * Contract for mapping a Parse class name to a saver instance.
 */
package com.velvovia.model.saver.factory;

import com.velvovia.model.saver.ModelSaver;

public interface ModelSaverFactoryMethod {
	public ModelSaver create(String objectType);
}
