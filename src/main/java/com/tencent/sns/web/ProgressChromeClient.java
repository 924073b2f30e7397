/*
 * WebChromeClient that moves a ProgressBar with page load progress and replaces the page's
 * JavaScript alert, confirm and prompt boxes with native AlertDialogs. Each of those dialogs is
 * non-cancelable and settles the pending JsResult through a PromptClickListener, so the page waits
 * until a button is pressed. The remaining overrides only log the event and defer to the default
 * behaviour.
 */
package com.tencent.sns.web;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

public class ProgressChromeClient extends WebChromeClient {

    private ProgressBar progressBar;
    
    public ProgressChromeClient(ProgressBar pb){
        this.progressBar = pb;
    }
    
    @Override
    public void onCloseWindow(WebView window) {
        Log.i("chromeclient", "onCloseWindow");
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.i("chromeclient", "onCreateWindow");
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.i("chromeclient", "onJsAlert");
        // Returning true tells the WebView that this client shows the alert; the single OK button
        // confirms the result.
        AlertDialog.Builder b=new AlertDialog.Builder(view.getContext())
        .setTitle("警告:")
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton("确定", new PromptClickListener(result));
        b.create().show();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        Log.i("chromeclient", "onJsBeforeUnload");
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Log.i("chromeclient", "onJsConfirm");
        AlertDialog.Builder b=new AlertDialog.Builder(view.getContext());
        PromptClickListener listener = new PromptClickListener(result);
        // OK is the positive button and confirms. Cancel sits in the neutral slot, which
        // PromptClickListener treats like any non-positive button, so it cancels.
        b.setTitle("警告:").setCancelable(false).setMessage(message)
        .setPositiveButton("确定", listener).setNeutralButton("取消", listener)
        .create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Log.i("chromeclient", "onJsPrompt");
        
        // A single-line field preset with the page's default value; on OK, its text becomes the
        // prompt's answer.
        EditText et = new EditText(view.getContext());
        et.setSingleLine();
        et.setText(defaultValue);
        // The two-argument listener is needed here so that the typed text, rather than a plain
        // confirm, reaches the JsPromptResult.
        PromptClickListener listener = new PromptClickListener(result,et);
        new AlertDialog.Builder(view.getContext())
        .setTitle("请输入:")
        .setMessage(message)
        .setView(et)
        .setCancelable(false)
        .setPositiveButton("确定", listener)
        .setNeutralButton("取消", listener)
        .create()
        .show();
        
       return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Log.i("chromeclient", "onProgressChanged:"+newProgress);
        // newProgress runs from 0 to 100, which matches a ProgressBar left at its default maximum
        // of 100.
        progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        Log.i("chromeclient", "onReceivedIcon");
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Log.i("chromeclient", "onReceivedTitle:"+title);
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onRequestFocus(WebView view) {
        Log.i("chromeclient", "onRequestFocus");
        super.onRequestFocus(view);
    }
    

}
