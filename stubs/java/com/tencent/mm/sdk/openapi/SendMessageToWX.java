/*
 * Stand-in for WeChat's SDK, which is not served: a request to send a message.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
	}
}
