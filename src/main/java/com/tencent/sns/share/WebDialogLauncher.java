package com.tencent.sns.share;

import android.webkit.WebView;

import com.tencent.sns.PkgRegistry;
import com.tencent.sns.SnsUtil;

/**
 * WebDialog的启动器，WebView互斥，在WebDialog关闭前，其他WebDialog无法被show出来
 */
public class WebDialogLauncher {
    // 是否有dialog在显示中 
    static boolean dialogOpen = false;
    
    /**
     * Runs callbackScript(result) in the webview registered under PK_CUR_WEBVIEW. A null or blank
     * script does nothing. Result is a button index, or -1 when a dialog is already open.
     */
    static void callJs(String callbackScript,int result){
        WebView webView = (WebView)PkgRegistry.getInstance().get("PK_CUR_WEBVIEW");
        if(callbackScript == null || callbackScript.trim().length() == 0)
            return;
        webView.loadUrl("javascript:"+callbackScript+"("+result+")");
    }

    // a page calls from its own thread: while a dialog is open it is answered -1 on the UI thread
    private static void answerBusy(final String callbackScript) {
        SnsUtil.post(new Runnable() {
            public void run() {
                callJs(callbackScript, -1);
            }
        });
    }
    
    /**
     * 加载assets目录下的本地页面文件
     * @param config
     * @param fileName
     * @param pageScript 页面加载完成后执行的js
     * @param width
     * @param height
     * @param callbackScript
     */
    public void showUrl(DialogConfig config, String fileName,String pageScript,int width,int height,String callbackScript) {
        // The check and the set share one lock, so two callers can never both open a dialog. The
        // flag is reset only in WebDialog.onStop.
        synchronized (Boolean.class) {
            if(dialogOpen){
                answerBusy(callbackScript);
                return;
            }
            dialogOpen = true;
        }
        SnsUtil.post(new LoadUrlTask(this, config, callbackScript, fileName, pageScript, width, height));
    }
    /**
     * 加载html片段，使用固定的html头
     * @param config
     * @param html
     * @param width
     * @param height
     * @param callbackScript
     */
    public void showHtml(DialogConfig config, String html,int width,int height,String callbackScript) {
        // Same lock and busy answer as showUrl, so html and url dialogs also exclude each other.
        synchronized (Boolean.class) {
            if(dialogOpen){
                answerBusy(callbackScript);
                return;
            }
            dialogOpen = true;
        }
        SnsUtil.post(new LoadDataTask(this, config, callbackScript, html, width, height));
        
    }

    
}
