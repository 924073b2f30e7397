/*
 * Shares a web page through a WeChatShare instance. The context and the icon asset name are read
 * from the registry once, at construction.
 */
package com.tencent.sns.js;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.sns.PkgRegistry;
import com.tencent.sns.share.WeChatShare;

import java.io.IOException;
import java.io.InputStream;

public class MMsgPkg {

	private Context ctx;
	private WeChatShare microMsg;
	private String appIcon;

	public MMsgPkg() {
		super();
		PkgRegistry registry = PkgRegistry.getInstance();
    	ctx = (Context) registry.get("PK_CONTEXT");
    	appIcon = (String)registry.get("PK_MMSG_ICON");
    	microMsg = new WeChatShare();
	}

	public int sendWebpageMsg(String title, String description,
			String jumpUrl) {
		int ret = 0;
		int apiStatus = microMsg.getApiStatus();
		// A negative API status is returned unchanged and nothing is shared. Otherwise the asset
		// icon is decoded, the page is shared, and 0 is returned.
		if (apiStatus < 0) {
			ret = apiStatus;
		} else {
			Bitmap bmp;
			try {
				InputStream in = ctx.getAssets().open(appIcon);
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				// Asset I/O failures surface as unchecked exceptions.
				throw new RuntimeException(e);
			}
			microMsg.shareWebpage(title, description, jumpUrl, bmp, false);
		}

		return ret;
	}
}
