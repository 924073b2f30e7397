/*
 * Stand-in for WeChat's SDK and app, which are not served and not rebuilt. Its API answers from the
 * device: WeChat is installed when the package manager holds WeChat's package, its API level is
 * that package's version code, and a request goes to that package as a broadcast Intent carrying
 * the message's fields.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND = "com.tencent.mm.sdk.openapi.SEND";
	// the stand-in's own lowest API level that can take a web page
	public static final int MIN_SUPPORTED_API = 1000;

	/**
	 * appId is ignored in this stub, unlike WeChat's SDK, which keeps it for the API it returns.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private PackageInfo wechat() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}

			public int getWXAppSupportAPI() {
				PackageInfo info = wechat();
				return info == null ? 0 : info.versionCode;
			}

			public boolean isWXAppInstalled() {
				return wechat() != null;
			}

			public boolean isWXAppSupportAPI() {
				return getWXAppSupportAPI() >= MIN_SUPPORTED_API;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				Intent intent = new Intent(ACTION_SEND);
				intent.setPackage(WECHAT_PACKAGE);
				intent.putExtra("transaction", req.transaction);
				intent.putExtra("title", req.message.title);
				intent.putExtra("description", req.message.description);
				intent.putExtra("thumbData", req.message.thumbData);
				intent.putExtra("webpageUrl", req.message.mediaObject.webpageUrl);
				context.sendBroadcast(intent);
				return true;
			}
		};
	}
}
