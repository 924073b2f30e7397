package com.tencent.sns;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values that the start hands to the web pages' packages, and the JavaScript packages
 * registered for each url prefix.
 */
public class PkgRegistry {
	private static final PkgRegistry instance = new PkgRegistry();

	private final Map values = new HashMap();
	// url prefix -> (package name -> package class)
	private final Map packages = new LinkedHashMap();

	public static PkgRegistry getInstance() {
		return instance;
	}

	public synchronized Object get(String key) {
		return values.get(key);
	}

	public synchronized Object get(String key, Object defaultValue) {
		Object value = values.get(key);
		return value != null ? value : defaultValue;
	}

	public synchronized Object getOptional(String key) {
		return values.get(key);
	}

	/**
	 * A null value is stored as is, and get() then answers the same as for a missing key.
	 */
	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * Registering the same url and name again replaces the class.
	 */
	public synchronized void register(String url, String name, Class pkgClass) {
		Map named = (Map) packages.get(url);
		if (named == null) {
			named = new LinkedHashMap();
			packages.put(url, named);
		}
		named.put(name, pkgClass);
	}

	/**
	 * The packages registered for a prefix of the url, by name.
	 */
	public synchronized Map getPackages(String url) {
		// Prefixes are checked in registration order, and a later match overrides an earlier
		// package of the same name; a null url matches nothing.
		Map result = new LinkedHashMap();
		for (Object entry : packages.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			if (url != null && url.startsWith((String) e.getKey())) {
				result.putAll((Map) e.getValue());
			}
		}
		return result;
	}

	/**
	 * The package registered under the name for any url, or null.
	 */
	public synchronized Class getPackage(String name) {
		// When several prefixes share the name, the first registered prefix wins.
		for (Object named : packages.values()) {
			Class pkgClass = (Class) ((Map) named).get(name);
			if (pkgClass != null) {
				return pkgClass;
			}
		}
		return null;
	}
}
