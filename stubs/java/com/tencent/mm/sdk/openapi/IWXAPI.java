/*
 * Stand-in for WeChat's SDK and app, which are not served and not rebuilt: only the members that
 * the game calls. WXAPIFactory makes one that answers from the device.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	int getWXAppSupportAPI();

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
