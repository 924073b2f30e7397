package com.tencent.sns;

import android.webkit.WebView;

import java.util.Iterator;
import java.util.Map;

/**
 * Adds the registered JavaScript packages to a web view.
 */
public class PkgInjector {
	/**
	 * Adds each package registered for the url: a new instance of its class, under its name.
	 */
	public static void addPackages(String url, WebView webView) {
		// getPackages() returns a fresh map, so a registration made during this loop does not
		// change it.
		Iterator it = PkgRegistry.getInstance().getPackages(url).entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			addPackage(webView, (String) entry.getKey(), (Class) entry.getValue());
		}
	}

	/**
	 * Adds the package registered under the name, if there is one.
	 */
	public static void addPackage(WebView webView, String name) {
		// Looked up by name across every prefix, whatever url the view is showing.
		Class pkgClass = PkgRegistry.getInstance().getPackage(name);
		if (pkgClass != null) {
			addPackage(webView, name, pkgClass);
		}
	}

	private static void addPackage(WebView webView, String name, Class pkgClass) {
		try {
			// Each call makes a new instance through the no-argument constructor; a failure is
			// rethrown unchecked.
			webView.addJavascriptInterface(pkgClass.newInstance(), name);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
