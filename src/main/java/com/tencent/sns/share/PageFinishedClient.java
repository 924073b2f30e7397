/*
 * WebViewClient that, after each page finishes loading, runs the supplied JavaScript in that page
 * by loading it as a javascript: URL.
 */
package com.tencent.sns.share;

import android.webkit.WebView;
import android.webkit.WebViewClient;

 class PageFinishedClient extends WebViewClient{
        PageFinishedClient(WebDialog dialog,String pageScript){
            this.dialog = dialog;
            this.script = pageScript;
        }
        final WebDialog dialog;
        final String script ;
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A null script means nothing runs, which is the case for every dialog opened through
            // loadHtml.
            if(script != null){
                view.loadUrl("javascript:"+script);
            }
            
        }
        
    }
