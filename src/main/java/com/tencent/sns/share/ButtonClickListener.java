/*
 * Click listener that forwards a tap on one dialog button to WebDialog.onButtonClick, passing the
 * button's position in DialogConfig.buttonIds.
 */
package com.tencent.sns.share;

import android.view.View;

 class ButtonClickListener implements View.OnClickListener {
        ButtonClickListener(WebDialog dialog,int index){
            this.dialog = dialog;
            this.index = index;
        }
        final WebDialog dialog;
        final int index ;

        public void onClick(View view) {
            dialog.onButtonClick(index);
        }
    }
