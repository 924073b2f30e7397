package com.tencent.qqgame.cardFwvga.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.qqgame.cardFwvga.R;

/**
 * The chat screen: shows who the chat is with, from its extras ("uinName", else "uin").
 */
public class ChatActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		Object who = null;
		if (extras != null) {
			// uinName wins when it is present; with no extras at all, who stays null and is passed
			// to the format as is.
			who = extras.get("uinName") != null ? extras.get("uinName") : extras.get("uin");
		}
		TextView view = new TextView(this);
		view.setText(getString(R.string.chat_with, who));
		setContentView(view);
	}
}
