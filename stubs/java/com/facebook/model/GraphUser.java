// Stand-in for the Facebook SDK 3's com.facebook.model.GraphUser (not served by the registries
// here); written from this project's callers.
package com.facebook.model;

public interface GraphUser {
	String getName();

	Object getProperty(String propertyName);
}
