/*
 * Builds one in-game browser: a FrameLayout with a WebView filling it and a horizontal progress
 * bar laid across its top, with the bar driven by the web and chrome clients. show puts the layout
 * on the activity's screen once, loads the url, and records the WebView in PkgRegistry as
 * "PK_CUR_WEBVIEW". close takes the layout off the screen and clears that entry, but only while it
 * still names this WebView. The remaining methods pass straight through to the WebView or the
 * layout.
 */
package com.tencent.jni;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.main.ActivityMain;
import com.tencent.sns.PkgRegistry;
import com.tencent.sns.web.ProgressChromeClient;
import com.tencent.sns.web.ProgressWebViewClient;

/**
 * An in-game web view: a WebView with its loading progress bar over it.
 */
public class WebViewItem {
	/**
	 * Always carries RelativeLayout params, because show casts them to that type; setPosAndSize
	 * swaps them for params of the same type.
	 */
	private final FrameLayout mLayout;
	private final WebView mWebView;
	/**
	 * Keeps the layout from being added while it already has a parent, and from being removed
	 * twice.
	 */
	private boolean mShown;

	public WebViewItem(ActivityMain activity) {
		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A maximum of 100 matches the 0 to 100 scale of WebView load progress.
		ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		mWebView.setWebViewClient(new ProgressWebViewClient(progressBar));
		mWebView.setWebChromeClient(new ProgressChromeClient(progressBar));
		mLayout = new FrameLayout(activity);
		mLayout.addView(mWebView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Added after the WebView, so it draws on top of it, pinned to the top edge.
		mLayout.addView(progressBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		// By default the layout fills the screen until setPosAndSize sets a frame.
		mLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * Showing the same item again only loads the new url into the same views. The registry entry
	 * is written on every call, so the item shown last becomes current.
	 */
	public void show(ActivityMain activity, String url) {
		if (!mShown) {
			activity.addView(mLayout, (RelativeLayout.LayoutParams) mLayout.getLayoutParams());
			mShown = true;
		}
		mWebView.loadUrl(url);
		PkgRegistry.getInstance().put("PK_CUR_WEBVIEW", mWebView);
	}

	public void close(ActivityMain activity) {
		if (mShown) {
			activity.removeView(mLayout);
			mShown = false;
		}
		PkgRegistry registry = PkgRegistry.getInstance();
		// Compared by identity, so closing an item whose entry another item has since replaced
		// leaves the other item's entry alone.
		if (registry.getOptional("PK_CUR_WEBVIEW") == mWebView) {
			registry.put("PK_CUR_WEBVIEW", null);
		}
	}

	public void goForward() {
		mWebView.goForward();
	}

	public void goBack() {
		mWebView.goBack();
	}

	public void stop() {
		mWebView.stopLoading();
	}

	public void refresh() {
		mWebView.reload();
	}

	public boolean canGoBack() {
		return mWebView.canGoBack();
	}

	/**
	 * x and y become margins from the screen layout's top-left corner. Example: (10, 20, 300, 200)
	 * gives a 300 by 200 box whose corner sits at (10, 20).
	 */
	public void setPosAndSize(int x, int y, int w, int h) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		mLayout.setLayoutParams(params);
	}

	public void setBackground(boolean hasBackground) {
		// Transparent lets whatever lies under the WebView on the screen layout show through.
		mWebView.setBackgroundColor(hasBackground ? Color.WHITE : Color.TRANSPARENT);
	}

	public void setScrollbar(boolean hasScrollbar) {
		mWebView.setVerticalScrollBarEnabled(hasScrollbar);
		mWebView.setHorizontalScrollBarEnabled(hasScrollbar);
	}

	public void setVisible(boolean isVisible) {
		// INVISIBLE keeps the layout's space and state. isVisible is false for both INVISIBLE and
		// GONE.
		mLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean isVisible() {
		return mLayout.getVisibility() == View.VISIBLE;
	}

	public void showNotify() {
		mWebView.onResume();
	}

	public void hideNotify() {
		mWebView.onPause();
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		// LOAD_DEFAULT lets the WebView use its cache as usual; LOAD_NO_CACHE always goes to the
		// network.
		mWebView.getSettings().setCacheMode(cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
	}
}
