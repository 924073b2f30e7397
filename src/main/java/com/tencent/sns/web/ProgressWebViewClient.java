/*
 * WebViewClient that shows a ProgressBar when a page starts loading and hides it when loading
 * finishes; the bar's progress value is set elsewhere. Every other override writes a log line and
 * hands the event to the default WebViewClient behaviour, so navigation, errors, authentication
 * and key handling stay unchanged.
 */
package com.tencent.sns.web;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 页面加载时显示进度条、加载完成后隐藏进度条的WebViewClient
 *
 */
public class ProgressWebViewClient extends WebViewClient {

    private ProgressBar progressBar;

    public ProgressWebViewClient(ProgressBar pb){
        this.progressBar = pb;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Log.i("webclient", "doUpdateVisitedHistory:"+url+"  "+isReload);
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        Log.i("webclient", "onFormResubmission");
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.i("webclient", "onLoadResource:"+url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("webclient", "onPageFinished");
        // GONE removes the bar from the layout rather than only hiding it, so the page gets the
        // bar's space back.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i("webclient", "onPageStarted");
        // The bar is made visible again at every page start, not only the first.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.i("webclient", "onReceivedError:"+failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Log.i("webclient", "onReceivedHttpAuthRequest:"+host);
        // The default handler cancels the request, so pages that need HTTP authentication fail to
        // load.
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        Log.i("webclient", "onScaleChanged:"+oldScale+"  "+newScale);
        super.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        Log.i("webclient", "onTooManyRedirects");
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        Log.i("webclient", "onUnhandledKeyEvent:"+event);
        super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        Log.i("webclient", "shouldOverrideKeyEvent:"+event);
        // The default returns false, so every key event goes to the WebView.
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("webclient", "shouldOverrideUrlLoading:"+url);
        // The default returns false, so the WebView itself loads every link inside this view.
        return super.shouldOverrideUrlLoading(view, url);
    }

}
