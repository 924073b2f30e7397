/*
 * Returns the device UUID from SnsUtil, using a context looked up optionally from the registry at
 * construction.
 */
package com.tencent.sns.js;

import android.content.Context;

import com.tencent.sns.PkgRegistry;
import com.tencent.sns.SnsUtil;

/** 
* 一些小工具的扩展类
*/ 

public class UtilPkg {
	
	private Context ctx;
	

	public UtilPkg() {
		super();
		ctx = (Context) PkgRegistry.getInstance().getOptional(
				"PK_CONTEXT");
	}

	public String getUUID(){
		return SnsUtil.getUuid(ctx);
	}
}
