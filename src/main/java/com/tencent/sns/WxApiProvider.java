package com.tencent.sns;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The app's WeChat API, made from the registered context.
 */
public class WxApiProvider {
	/**
	 * Makes a new API object on each call; PK_CONTEXT must already be registered.
	 */
	public static IWXAPI getApi() {
		return WXAPIFactory.createWXAPI((Context) PkgRegistry.getInstance().get("PK_CONTEXT"), null);
	}
}
