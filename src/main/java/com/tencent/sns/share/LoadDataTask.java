/*
 * Runnable that, when run, builds a new WebDialog from the stored config and callback and shows an
 * HTML fragment in it at the given size.
 */
package com.tencent.sns.share;

 class LoadDataTask implements Runnable {

        LoadDataTask(WebDialogLauncher launcher, DialogConfig config,String callbackScript, String html,int width,int height){
            this.config = config;
            this.callback = callbackScript;
            this.content = html;
            this.width = width;
            this.height = height;
        }
        private final DialogConfig config;
        private final String callback;
        private final String content;
        private final int width;
        private final int height;
        /**
         * Each run creates a fresh dialog, and loadHtml both fills its WebView and shows it.
         */
        public void run() {
            new WebDialog(config,callback).loadHtml(content, width,height);
        }
    }
