/*
 * Dialog button listener that settles a pending JavaScript dialog: the positive button confirms,
 * passing the EditText's text when one was given, and any other button cancels.
 */
package com.tencent.sns.web;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;

public class PromptClickListener implements DialogInterface.OnClickListener {

    private JsResult result;
    private EditText et;
    public PromptClickListener(JsPromptResult result,EditText et){
        this.result = result;
        this.et = et;
    }
    
    public PromptClickListener(JsResult result){
        this.result = result;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE){
            // et is set only by the JsPromptResult constructor, which is what makes the cast below
            // hold.
            if(this.et == null){
                this.result.confirm();
            }
            else{
                ((JsPromptResult)result).confirm(et.getText().toString());
            }
        }
        else{
            this.result.cancel();
        }
    }

}
