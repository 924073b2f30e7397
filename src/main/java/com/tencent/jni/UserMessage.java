/*
 * Carries a type code and an untyped map payload as one message.
 */
package com.tencent.jni;

import java.util.Map;

public class UserMessage {
	public static final int MSG_TYPE_SHOWSCENE = 1;
	public static final int MSG_TYPE_SET_WEBVIEW_TITLE = 2;
	public int msgType;
	public Map mgsData = null;
}
