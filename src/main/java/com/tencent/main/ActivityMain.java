/*
 * Loads the native library when the class loads. onCreate then fills AppInfo's paths and version,
 * puts the shared values and the JavaScript packages into PkgRegistry, copies assets into
 * local_html/activity, and shows the engine's GL view filling a RelativeLayout. Pause, resume,
 * window focus, keys and destroy are all handed to the render thread. addView and removeView let
 * other code place views over the GL view. initAppInfo has to come first, because both the
 * registry and the copy build their paths from AppInfo.
 */
package com.tencent.main;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.app.AppInfo;
import com.tencent.gles.GLSurfaceView;
import com.tencent.qqgame.cardFwvga.R;
import com.tencent.sns.PkgRegistry;
import com.tencent.sns.activity.ActivityConfigChecker;
import com.tencent.sns.js.QRCodePkg;
import com.tencent.sns.js.bus.QQSXPkg;
import com.tencent.sns.share.DialogConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher activity: shows the engine's GL view and hands the activity's life cycle and keys
 * to its render thread.
 */
public class ActivityMain extends Activity {
	static {
		// Runs once, before any instance exists. If loading fails, it throws UnsatisfiedLinkError
		// and the class cannot be used.
		System.loadLibrary("ufo");
	}

	private RelativeLayout mLayout;
	private GLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAppInfo();
		initRegistry();
		// A failed copy is only printed, and start-up carries on.
		try {
			ActivityConfigChecker.copyAssets(getAssets(),
					new File(AppInfo.rootPath + AppInfo.appDirName + "/local_html/activity"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		mLayout = new RelativeLayout(this);
		// The GL view starts its render thread in its constructor, so the thread is running before
		// setContentView.
		mGLSurfaceView = new GLSurfaceView(this);
		mLayout.addView(mGLSurfaceView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(mLayout);
	}

	private void initAppInfo() {
		AppInfo.sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Example: with a storage root of "/sdcard", rootPath is "/sdcard/" and basePath is
		// "/sdcard/qqgame_cardFwvga/".
		AppInfo.rootPath = AppInfo.sdcardPath + "/";
		AppInfo.appDirName = "qqgame_cardFwvga";
		AppInfo.basePath = AppInfo.rootPath + AppInfo.appDirName + "/";
		AppInfo.resourcePath = "res";
		try {
			AppInfo.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty version when the package's own info cannot be found.
			AppInfo.version = "";
		}
	}

	private void initRegistry() {
		PkgRegistry registry = PkgRegistry.getInstance();
		// Other code gets the activity from here, for example SnsUtil.openChatActivity when it
		// starts a new screen.
		registry.put("PK_CONTEXT", this);
		registry.put("PK_MMSG_ICON", "icon.png");
		registry.put("PK_QRCODE_ICON", "icon.png");
		registry.put("PK_QRCODE_PATH", "qrcode");
		DialogConfig config = new DialogConfig();
		config.context = this;
		config.layoutId = R.layout.web_dialog;
		config.widthViewId = R.id.dialog_content;
		config.webViewId = R.id.dialog_webview;
		config.buttonIds.add(R.id.dialog_ok);
		config.buttonIds.add(R.id.dialog_cancel);
		// Holds a single entry, the "default" dialog layout and its view ids.
		Map configMap = new HashMap();
		configMap.put("default", config);
		registry.put("PK_DIALOG_CONFIG_MAP", configMap);
		String localPages = "file://" + AppInfo.rootPath + AppInfo.appDirName + "/local_html/";
		registry.register(localPages, "QQSX", QQSXPkg.class);
		registry.register(localPages, "QRCode", QRCodePkg.class);
	}

	// takes a view off the screen
	public void removeView(View view) {
		mLayout.removeView(view);
	}

	// puts a view on the screen
	public void addView(View view, RelativeLayout.LayoutParams params) {
		// Views added here come after the GL view in the layout, so they draw above it.
		mLayout.addView(view, params);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.getGLThread().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.getGLThread().onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mGLSurfaceView.getGLThread().onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed, so the system never acts on any key itself, Back included.
		mGLSurfaceView.getGLThread().onKeysDown(keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		mGLSurfaceView.getGLThread().onKeysUp(keyCode);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Called before super.onDestroy, so the render thread is told to exit while the activity
		// is still whole.
		mGLSurfaceView.getGLThread().requestExitAndWait();
		super.onDestroy();
	}
}
