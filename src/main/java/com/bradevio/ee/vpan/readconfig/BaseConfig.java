/*
 * Contract for loaders that fetch a list URL and return the parsed entries as a typed list.
 */
package com.bradevio.ee.vpan.readconfig;

import java.util.List;

public interface BaseConfig {
	/**
	 * The caller's context picks T, and implementations narrow the return type to their own model
	 * class.
	 */
	public <T> List<T> getConfigData(String listUrl);

}
