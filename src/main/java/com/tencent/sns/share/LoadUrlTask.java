/*
 * Runnable that, when run, creates a WebDialog and loads an asset page into it, passing along the
 * script to run once the page finishes loading.
 */
package com.tencent.sns.share;

 class LoadUrlTask implements Runnable {
        LoadUrlTask(WebDialogLauncher launcher, DialogConfig config, String callback, String url, String pageJs, int width, int height){
            this.config = config;
            this.callback = callback;
            this.fileName = url;
            this.pageScript = pageJs;
            this.width = width;
            this.height = height;
        }
        private final DialogConfig config;
        private final String callback;
        /**
         * Path relative to the app's assets folder, which WebDialog.loadUrl turns into an asset
         * URL.
         */
        private final String fileName;
        private final int width;
        private final int height;
        /**
         * May be null, in which case nothing extra runs after the page loads.
         */
        private final String pageScript;
        public void run() {
            new WebDialog(config,callback).loadUrl(fileName,pageScript,width, height);
        }
    }
