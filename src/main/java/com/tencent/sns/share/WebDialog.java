/*
 * Full-screen AlertDialog whose content is an inflated layout holding a WebView and buttons, as
 * named by a DialogConfig. A launcher task builds one and calls loadHtml or loadUrl, which size
 * the container, configure the WebView, start the load and then show the dialog. Showing the
 * dialog triggers onCreate, which installs the content and binds each configured button. A button
 * tap sends its index to the JavaScript callback and dismisses the dialog, and onStop clears
 * WebDialogLauncher.dialogOpen so the next dialog can open.
 */
package com.tencent.sns.share;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 自定义的由web组成的dialog实例
 * 能自动根据url和提供的尺寸，加载和显示dialog
 *
 */
public class WebDialog extends AlertDialog{

    
    /**被包含的内容view**/
    private View contentView;

    private String callbackScript;
    private DialogConfig config;
    protected WebDialog (DialogConfig config,String callbackScript){
        super(config.context);
        this.config = config;
        this.callbackScript = callbackScript;
        // The layout is inflated here rather than in onCreate so that loadHtml and loadUrl can
        // reach its views before show() runs onCreate.
        contentView = LayoutInflater.from(this.config.context).inflate(config.layoutId,null);
    }
    
    
    
    
    /**
     * The index is the button's position in config.buttonIds. The callback runs before dismiss,
     * and dismissing leads to onStop, which releases the one-dialog flag.
     */
    final void onButtonClick(int index){
        WebDialogLauncher.callJs(callbackScript, index);
        this.dismiss();
    }
    
    private void resizeContent(int width,int height){
        // If either size is zero or below, the layout keeps its own dimensions; for example, width
        // 300 with height 0 changes nothing.
        if(width > 0 && height > 0){
            contentView.findViewById(config.widthViewId).getLayoutParams().width = width;
            contentView.findViewById(config.widthViewId).getLayoutParams().height = height;
        }
    }
    
    private void setupWebView(WebView webview,String pageScript) {
        // Clears whatever the WebView showed before the new content loads.
        webview.clearView();
        WebSettings setting = webview.getSettings();
        setting.setDefaultTextEncodingName("UTF-8");
        // 开启JavaScript
        setting.setJavaScriptEnabled(true);
        // 隐藏滚动条
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setWebChromeClient(new WebChromeClient());
        // Only loadUrl passes a page script, and PageFinishedClient runs it after the page
        // finishes loading.
        webview.setWebViewClient(new PageFinishedClient(this,pageScript));
    }
    
    /**
     * 加载本地html片段，供用户使用
     * @param html
     * @param width
     * @param height
     */
    public void loadHtml(String html, int width, int height) {
        Log.d("thread-handler","normal load:"+Thread.currentThread().toString());
        resizeContent(width,height);
        WebView webview = (WebView) contentView.findViewById(config.webViewId);
        setupWebView(webview,null);
        try {
            StringBuilder sb = new StringBuilder(
                    "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head><body>")
                    .append(html).append("</body></html>");
            // The fragment is wrapped in a fixed document that declares UTF-8, and it loads with a
            // null base URL and a null history URL.
            webview.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is shown after the load has started; the first show runs onCreate, which puts
        // contentView into the window.
        this.show();
    }

    /**
     * 加载本地url文件，供用户使用
     * @param path
     * @param width
     * @param height
     * @param pageScript 页面加载完成后执行的js
     */
    public void loadUrl(String path, String pageScript, int width, int height) {
        resizeContent(width,height);
        WebView webview = (WebView) contentView.findViewById(config.webViewId);
        setupWebView(webview,pageScript);
        // The path is relative to the assets directory; for example, "page/a.html" loads that
        // asset.
        webview.loadUrl("file:///android_asset/" + path);
        this.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // The window fills the screen, and the full-screen flag hides the status bar.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WebView webview = (WebView) findViewById(config.webViewId);
        webview.setBackgroundColor(Color.TRANSPARENT); // 背景透明
        // Button i gets listener index i, so the order of buttonIds decides the number passed to
        // the JavaScript callback.
        for(int i = 0; i < config.buttonIds.size(); i++){
            findViewById((Integer)config.buttonIds.get(i)).setOnClickListener(new ButtonClickListener(this,i));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the flag the launcher checks, so later show requests are no longer answered busy.
        WebDialogLauncher.dialogOpen = false;
    }
    

}
