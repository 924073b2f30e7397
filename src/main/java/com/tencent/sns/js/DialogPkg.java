/*
 * Exposes dialog entry points that each look up a DialogConfig by key and forward HTML content or
 * a page URL to one shared WebDialogLauncher. The config map is fetched from the registry once, in
 * the constructor, and every later call reads from that same map. Content variants call showHtml
 * and page variants call showUrl. Variants without a size pass 0 for width and height, and those
 * without a trailing resource argument pass null in the last position.
 */
package com.tencent.sns.js;

import com.tencent.sns.PkgRegistry;
import com.tencent.sns.share.DialogConfig;
import com.tencent.sns.share.WebDialogLauncher;

import java.util.HashMap;
import java.util.Map;

public class DialogPkg {

	private Map configMap;
	private WebDialogLauncher htmlDialog;

	/**
	 * The map passed in goes to the registry lookup alongside the PK_DIALOG_CONFIG_MAP key, and
	 * the result is cast to Map.
	 */
	public DialogPkg(Map map) {
		this.configMap = (Map) PkgRegistry.getInstance().get(
				"PK_DIALOG_CONFIG_MAP", map);
		htmlDialog = new WebDialogLauncher();
	}

	/**
	 * Passes an empty HashMap as the second registry argument.
	 */
	public DialogPkg() {
		this(new HashMap());
	}

	/**
	 * A key that is absent, or mapped to null, throws a RuntimeException. Every public method
	 * therefore fails here, before reaching the launcher.
	 */
	private DialogConfig getConfig(String key) {
		DialogConfig config = (DialogConfig) this.configMap.get(key);
		if (config == null) {
			throw new RuntimeException("dialog config is null!!");
		}
		return config;
	}

	public void loadHTMLDialogData(String configKey, String htmlContent) {
		htmlDialog.showHtml(this.getConfig(configKey), htmlContent, 0, 0, null);
	}

	public void loadHTMLDialogDataAndRes(String configKey, String htmlContent,
			String resUrl) {
		htmlDialog.showHtml(this.getConfig(configKey), htmlContent, 0, 0,
				resUrl);
	}

	public void loadHTMLDialogDataWithSize(String configKey,
			String htmlContent, int width, int height) {

		htmlDialog.showHtml(this.getConfig(configKey), htmlContent, width,
				height, null);
	}

	public void loadHTMLDialogDataWithSizeAndRes(String configKey,
			String htmlContent, int width, int height, String resUrl) {
		htmlDialog.showHtml(this.getConfig(configKey), htmlContent, width,
				height, resUrl);
	}

	public void loadHTMLDialogPage(String configKey, String page,
			String resUrl) {
		htmlDialog.showUrl(this.getConfig(configKey), page, resUrl, 0, 0, null);
	}

	public void loadHTMLDialogPageAndRes(String configKey, String page,
			String resUrl, String resRootPath) {
		htmlDialog.showUrl(this.getConfig(configKey), page, resUrl, 0, 0,
				resRootPath);
	}

	public void loadHTMLDialogPageWithSize(String configKey, String pageUrl,
			String resRootPath, int width, int height) {

		htmlDialog.showUrl(this.getConfig(configKey), pageUrl, resRootPath,
				width, height, null);
	}

	public void loadHTMLDialogPageWithSizeAndRes(String configKey,
			String pageUrl, String resRootPath, int width, int height,
			String resUrl) {
		htmlDialog.showUrl(this.getConfig(configKey), pageUrl, resRootPath,
				width, height, resUrl);
	}

	public void loadHtmlContentWithSize(String configKey, String htmlString,
			int width, int height, boolean flag) {
		htmlDialog.showHtml(getConfig(configKey), htmlString, width, height,
				null);
	}

}
