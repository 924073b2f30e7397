package com.tencent.sns;

import android.webkit.WebView;

import java.util.Iterator;
import java.util.Map;

/**
 * Adds the registered JavaScript packages to a web view.
 */
public class f {
	/**
	 * Adds each package registered for the url: a new instance of its class, under its name.
	 */
	public static void a(String url, WebView webView) {
		Iterator it = PkgRegistry.getInstance().getPackages(url).entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			a(webView, (String) entry.getKey(), (Class) entry.getValue());
		}
	}

	/**
	 * Adds the package registered under the name, if there is one.
	 */
	public static void a(WebView webView, String name) {
		Class pkgClass = PkgRegistry.getInstance().getPackage(name);
		if (pkgClass != null) {
			a(webView, name, pkgClass);
		}
	}

	private static void a(WebView webView, String name, Class pkgClass) {
		try {
			webView.addJavascriptInterface(pkgClass.newInstance(), name);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
