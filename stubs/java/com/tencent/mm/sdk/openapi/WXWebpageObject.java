/*
 * Stand-in for WeChat's SDK, which is not served: a web page to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
