/*
 * Builds fixed-size QR codes through a QrCodeGenerator created with a path from the registry. It
 * can overlay a centre image decoded from an app asset. It also offers a Base64 form of the result
 * and a local head-image path builder.
 */
package com.tencent.sns.js;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.gles.GLThread;
import com.tencent.sns.PkgRegistry;
import com.tencent.sns.SnsUtil;
import com.tencent.sns.share.QrCodeGenerator;

import java.io.IOException;
import java.io.InputStream;

/**
 * 二维码管理类
 * */
public class QRCodePkg {
	private final int PNG_SIZE = 260;
	private Context ctx;
	private QrCodeGenerator qrCode;
	private String centerImg;

	public QRCodePkg() {
		super();
		PkgRegistry registry = PkgRegistry.getInstance();
		ctx = (Context) registry.get("PK_CONTEXT");
		centerImg = (String) registry.getOptional("PK_QRCODE_ICON");
		String path = (String) registry.get("PK_QRCODE_PATH");
		qrCode = new QrCodeGenerator(path);
	}

	/**
	 * Wraps getQRCode, so it throws whatever that method throws.
	 */
	public String getBase64QRCode(String data) {
		return SnsUtil.toBase64(getQRCode(data));
	}

	/**
	 * For from "12" the result is the ufoFileRootExt root followed by
	 * /res/CardF/ScreenSize.480x800/001/small/12.png.
	 */
	public String getHeadImgPath(String from) {
		return GLThread.ufoFileRootExt()
				+ "/res/CardF/ScreenSize.480x800/001/small/" + from + ".png";
	}

	public String getQRCode(String data) {
		Log.i("qrcode", "get qrcode:" + data);
		Bitmap headBmp = null;
		// With no centre icon configured, headBmp stays null and the generator receives a null
		// overlay.
		if (centerImg != null) {
			InputStream is = null;
			try {
				try {
					is = ctx.getAssets().open(centerImg);
					headBmp = BitmapFactory.decodeStream(is);
				} catch (Exception e1) {
					// Open or decode failures become unchecked. The finally block still closes the
					// stream, and a failure while closing is only printed.
					throw new RuntimeException(e1);
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return this.qrCode.generateQrCode(headBmp, data, PNG_SIZE, PNG_SIZE);
	}
}
