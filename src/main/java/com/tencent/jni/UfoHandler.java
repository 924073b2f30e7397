/*
 * Runs UI operations on native edit boxes, web views and window brightness, chosen by the
 * message's what code, with arguments read from msg.obj and the message Bundle. Created edit texts
 * are tracked in two maps, and web views in a third, under a hex string key. The newest key is
 * left in mViewString. Query messages do not return a value: they store results in fields that the
 * getters read later. Every message, including unknown codes, runs under this object's lock and
 * ends with notify(), so a thread waiting on this handler is woken once the message has been
 * handled.
 */
package com.tencent.jni;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.main.ActivityMain;
import com.tencent.sns.PkgInjector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Handler whose message codes are listed below; code 7 has no case and falls to the default
 * branch.
 */
public class UfoHandler extends Handler {

	public static final int UFO_SHOW_VIEW				= 0;
	public static final int UFO_HIDE_VIEW				= 1;
	public static final int UFO_REMOVE_VIEW				= 2;
	public static final int UFO_SET_VIEW_POSITION		= 3;
	public static final int UFO_SET_VIEW_WIDTH			= 4;
	public static final int UFO_SET_VIEW_HEIGHT			= 5;
	public static final int UFO_CREATE_EDITTEXT			= 6;
	public static final int UFO_CLEAR_TEXT				= 8;
	public static final int UFO_SET_TEXT				= 9;
	public static final int UFO_GET_TEXT				= 10;
	public static final int UFO_SET_TEXTSIZE			= 11;
	public static final int UFO_SET_TEXTCOLOR			= 12;
	public static final int UFO_SET_BRIGHTNESS			= 13;
	public static final int UFO_HIDE_KEYBOARD			= 14;
	public static final int UFO_SET_MAXTEXT				= 15;
	public static final int UFO_WEBVIEW_CREATE			= 16;
	public static final int UFO_WEBVIEW_SHOW			= 17;
	public static final int UFO_WEBVIEW_GOFORWARD		= 18;
	public static final int UFO_WEBVIEW_GOBACK			= 19;
	public static final int UFO_WEBVIEW_STOP			= 20;
	public static final int UFO_WEBVIEW_CLOSE			= 21;
	public static final int UFO_WEBVIEW_SET				= 22;
	public static final int UFO_WEBVIEW_SET_BG			= 23;
	public static final int UFO_WEBVIEW_SET_SCROLLBAR	= 24;
	public static final int UFO_WEBVIEW_SET_VISIBLE		= 25;
	public static final int UFO_WEBVIEW_ISVISIBLE		= 26;
	public static final int UFO_WEBVIEW_SHOWNOTIFY		= 27;
	public static final int UFO_WEBVIEW_HIDENOTIFY		= 28;
	public static final int UFO_WEBVIEW_CACHE_ENABLE	= 29;
	public static final int UFO_WEBVIEW_CAN_GOBACK		= 30;
	public static final int UFO_WEBVIEW_ADDINTERFACE	= 31;
	public static final int UFO_WEBVIEW_REFRESH			= 32;


	/**
	 * Set by UFO_HIDE_KEYBOARD: true if any hide request for any tracked edit text returned true.
	 */
	private boolean mHasKeyboardHided;

	/**
	 * Values for the "keyboardType" bundle entry of UFO_CREATE_EDITTEXT; ASCII is treated the same
	 * as DEFAULT.
	 */
	public static final int UFO_KEYBOARD_DEFAULT		= 0;
	public static final int UFO_KEYBOARD_NUMBER			= 1;
	public static final int UFO_KEYBOARD_ASCII			= 2;
	public static final int UFO_KEYBOARD_PHONE			= 3;
	
	/**
	 * Host activity that views are added to and removed from; also used for the input method
	 * service and the window.
	 */
	private ActivityMain mActivityMain;
	/**
	 * Edit texts keyed by the hex form of their hashCode; filled together with mMapEditTexts and
	 * emptied from it together.
	 */
	private Map mMapViews;
	
	/**
	 * Same keys and objects as mMapViews, but typed for text operations and iterated by
	 * UFO_HIDE_KEYBOARD.
	 */
	private Map mMapEditTexts;
	/**
	 * Text copied by the latest UFO_GET_TEXT; it stays unchanged until the next such message.
	 */
	private String mEditTextValue;
	// Hidden, disabled edit text that takes the focus away from the created ones
	private EditText mEditTextForFocus;
	
	/**
	 * Key of the most recently created edit text or web view, so a caller can fetch it after the
	 * create message is handled.
	 */
	private String mViewString;
	
	/**
	 * Web view items keyed by the hex hashCode string, which messages pass back as the bundle
	 * "flag".
	 */
	private Map mMapWebView;
	/**
	 * Result of the latest UFO_WEBVIEW_ISVISIBLE; unchanged if that message named an unknown key.
	 */
	private boolean mIsWebViewVisible;
	/**
	 * Result of the latest UFO_WEBVIEW_CAN_GOBACK; unchanged if that message named an unknown key.
	 */
	private boolean webViewCanGoBack;
	
	/**
	 * The context must be an ActivityMain, or the cast throws ClassCastException.
	 */
	public UfoHandler(Context context) {
		mActivityMain = (ActivityMain) context;
		mMapViews = new HashMap();
		mMapEditTexts = new HashMap();
		mEditTextForFocus = null;
		
		mMapWebView = new HashMap();
		mIsWebViewVisible = false;
		webViewCanGoBack = false;
	}
	
	/**
	 * Returns null for a key that was never created or has been removed.
	 */
	public EditText findEditText(String viewString) {
		return (EditText) mMapEditTexts.get(viewString);
	}

	public View findView(String viewString) {
		return (View) mMapViews.get(viewString);
	}
	
	public String getEditTextValue() {
		return mEditTextValue;
	}
	
	public String getViewString() {
		return mViewString;
	}
	public boolean hasKeyboardHided()
	{
		return mHasKeyboardHided;
	}
	public boolean isWebViewVisible()
	{
		return mIsWebViewVisible;
	}
	public boolean isWebViewCanGoBack()
	{
		return webViewCanGoBack;
	}
	
	/**
	 * Every branch casts msg.obj or reads the Bundle without checks, so a wrong object type throws
	 * ClassCastException.
	 */
	@Override
	public void handleMessage(Message msg) {
		synchronized (this) {
			switch (msg.what) {
			case UFO_SHOW_VIEW: {
				((View) msg.obj).setVisibility(View.VISIBLE);
				((View) msg.obj).requestLayout();
				break;
			}
			case UFO_HIDE_VIEW: {
				((View) msg.obj).setVisibility(View.INVISIBLE);
				break;
			}
			case UFO_REMOVE_VIEW: {
				// msg.obj must be an EditText because of the cast below, so this branch removes
				// only edit texts. The map key comes separately from the bundle entry "viewFlag".
				InputMethodManager imm = (InputMethodManager) mActivityMain.getSystemService(Context.INPUT_METHOD_SERVICE);
				Bundle bundle = msg.getData();
				String viewString = bundle.getString("viewFlag");
				View v = (View) msg.obj;
				imm.hideSoftInputFromWindow(((EditText)v).getWindowToken(), 0);
				v.setVisibility(View.INVISIBLE);
				mActivityMain.removeView(v);
				
				// Drops both map entries so later hide-keyboard loops and lookups no longer see
				// the removed view.
				mMapEditTexts.remove(viewString);
				mMapViews.remove(viewString);
				break;
			}
			case UFO_SET_VIEW_POSITION: {
				View v = (View) msg.obj;
				Bundle bundle = msg.getData();
				// The new params keep only the current width and height. A missing "x" or "y"
				// becomes 0, which moves the view to that edge.
				android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						v.getLayoutParams().width, v.getLayoutParams().height);
				params.leftMargin = bundle.getInt("x", 0);
				params.topMargin = bundle.getInt("y", 0);
				v.setLayoutParams(params);
				break;
			}
			case UFO_SET_VIEW_WIDTH: {
				View v = (View) msg.obj;
				Bundle bundle = msg.getData();
				// Copies the margins from the old params so the view keeps its position. The
				// view's current params must be RelativeLayout.LayoutParams, or the cast throws.
				android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						bundle.getInt("viewWidth", 0), v.getLayoutParams().height);
				params.leftMargin = ((RelativeLayout.LayoutParams) v
						.getLayoutParams()).leftMargin;
				params.topMargin = ((RelativeLayout.LayoutParams) v
						.getLayoutParams()).topMargin;
				v.setLayoutParams(params);
				break;
			}
			case UFO_SET_VIEW_HEIGHT: {
				View v = (View) msg.obj;
				Bundle bundle = msg.getData();
				// Same margin copy as the width case; a missing "viewHeight" gives a height of 0.
				android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						v.getLayoutParams().width, bundle.getInt("viewHeight", 0));
				params.leftMargin = ((RelativeLayout.LayoutParams) v
						.getLayoutParams()).leftMargin;
				params.topMargin = ((RelativeLayout.LayoutParams) v
						.getLayoutParams()).topMargin;
				v.setLayoutParams(params);
				break;
			}
			case UFO_CREATE_EDITTEXT: {
				Bundle bundle = msg.getData();
				int x = bundle.getInt("x", 0);
				int y = bundle.getInt("y", 0);
				int w = bundle.getInt("w", 0);
				int h = bundle.getInt("h", 0);
				int textColor = bundle.getInt("textColor", Color.WHITE);
				boolean isVisible = bundle.getBoolean("isVisible", true);
				boolean isSigleLine = bundle.getBoolean("isSingleLine", false);
				String defaultString = bundle.getString("defaultString");
				boolean isPassword = bundle.getBoolean("isPassword", false);
				int keyboardType = bundle.getInt("keyboardType", UFO_KEYBOARD_DEFAULT);
				
				// Password wins over keyboardType. An unknown keyboardType leaves TYPE_NULL. For
				// example, keyboardType 1 without a password gives TYPE_CLASS_NUMBER, while
				// keyboardType 1 with isPassword gives a text password.
				int type = InputType.TYPE_NULL;
				if (isPassword) {
					type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				} 
				else
				{
					if ((keyboardType == UFO_KEYBOARD_DEFAULT) || (keyboardType == UFO_KEYBOARD_ASCII)) {
						type = InputType.TYPE_CLASS_TEXT;
					} else if (keyboardType == UFO_KEYBOARD_NUMBER) {
						type = InputType.TYPE_CLASS_NUMBER;
					} else if (keyboardType == UFO_KEYBOARD_PHONE) {
						type = InputType.TYPE_CLASS_PHONE;
					}
				}
				
				EditText editBox = new EditText(mActivityMain);
				// Alpha byte 0x00 makes the background fully transparent, so only the text is
				// drawn over the native scene.
				editBox.setBackgroundColor(0x00FFFFFF);
				editBox.setText(defaultString);
				editBox.setTextSize(12);
				editBox.setTextColor(textColor);
				editBox.setSingleLine(isSigleLine);
				editBox.setPadding(0, 0, 0, 0);
				editBox.setInputType(type);

				// Single-line boxes center the text vertically; multi-line boxes start at the
				// top-left.
				if (isSigleLine) {
					editBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				} else {
					editBox.setGravity(Gravity.LEFT | Gravity.TOP);
				}

				if (isVisible) {
					editBox.setVisibility(View.VISIBLE);
				} else {
					editBox.setVisibility(View.INVISIBLE);
				}

				// The box is placed by margins inside the activity's layout. For example, x 40 and
				// y 100 put its top-left corner 40 px right of and 100 px below the layout's
				// origin.
				android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						w, h);
				params.leftMargin = x;
				params.topMargin = y;
				mActivityMain.addView(editBox, params);
				
				// The key is the hashCode in hex; a hashCode of 255 gives the key "ff". It is
				// stored in both maps and returned through getViewString.
				mViewString = Integer.toHexString(editBox.hashCode());
				mMapViews.put(mViewString, editBox);
				mMapEditTexts.put(mViewString, editBox);
				
				InputMethodManager imm = (InputMethodManager) mActivityMain
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editBox.getWindowToken(), 0);
				
				// The focus holder is created once and reused for every later edit text. It is 0
				// by 0, disabled and has no input type.
				if(mEditTextForFocus == null) {
					mEditTextForFocus = new EditText(mActivityMain);
					mEditTextForFocus.setBackgroundColor(0x00FFFFFF);
					mEditTextForFocus.setSingleLine(true);
					mEditTextForFocus.setPadding(0, 0, 0, 0);
					mEditTextForFocus.setVisibility(View.VISIBLE);
					mEditTextForFocus.setEnabled(false);
					mEditTextForFocus.setInputType(InputType.TYPE_NULL);
					android.widget.RelativeLayout.LayoutParams params2 = new android.widget.RelativeLayout.LayoutParams(0, 0);
					params2.leftMargin = 0;
					params2.topMargin = 0;
					mActivityMain.addView(mEditTextForFocus, params2);
				}
				// Focus is moved to the holder on every create, so the new box does not start
				// focused.
				mEditTextForFocus.requestFocus();
				break;
			}
			case UFO_CLEAR_TEXT: {
				EditText editBox = (EditText) msg.obj;
				editBox.setText("");
				break;
			}
			case UFO_SET_TEXT: {
				Bundle bundle = msg.getData();
				String strValue = bundle.getString("strValue");
				EditText editBox = (EditText) msg.obj;
				editBox.setText(strValue);
				Editable etable = editBox.getText();
				// Moves the cursor to the end of the new text; for "abc" the selection is set to
				// 3.
				Selection.setSelection(etable, etable.length());
				
				InputMethodManager imm = (InputMethodManager) mActivityMain
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editBox.getWindowToken(), 0);
				break;
			}
			case UFO_GET_TEXT: {
				EditText editBox = (EditText) msg.obj;
				// The text is kept in a field because handleMessage cannot return it;
				// getEditTextValue reads it.
				mEditTextValue = editBox.getText().toString();
				break;
			}
			case UFO_SET_TEXTSIZE: {
				Bundle bundle = msg.getData();
				EditText editBox = (EditText) msg.obj;
				editBox.setTextSize(bundle.getInt("textSize"));
				break;
			}
			case UFO_SET_TEXTCOLOR: {
				Bundle bundle = msg.getData();
				EditText editBox = (EditText) msg.obj;
				editBox.setTextColor(bundle.getInt("textColor"));
				break;
			}
			case UFO_SET_BRIGHTNESS: {
				Bundle bundle = msg.getData();
				// A missing "brightness" entry falls back to 1.0f, which is full brightness for
				// this window only.
				float value = bundle.getFloat("brightness", 1.0f);
				android.view.WindowManager.LayoutParams lp = mActivityMain
						.getWindow().getAttributes();
				lp.screenBrightness = value;
				mActivityMain.getWindow().setAttributes(lp);
				break;
			}
			case UFO_HIDE_KEYBOARD: {
				InputMethodManager imm = (InputMethodManager) mActivityMain.getSystemService(Context.INPUT_METHOD_SERVICE);
				Set set = mMapEditTexts.entrySet(); 
				Iterator it = set.iterator(); 
				// Reset before the loop so the flag only reflects this call. With no tracked edit
				// texts it stays false.
				mHasKeyboardHided=false;
				while(it.hasNext()){ 
					Map.Entry mapEntry =(Map.Entry)it.next(); 
					EditText editText =(EditText)mapEntry.getValue();
					
					boolean boo = imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					if(boo)
						mHasKeyboardHided = true;
				} 
				
				break;
			}
			case UFO_SET_MAXTEXT: {
				EditText editBox = (EditText) msg.obj;
				// msg.arg1 is the maximum character count. Passing a new array replaces any
				// filters the box had before.
				InputFilter[] filter = { new InputFilter.LengthFilter(msg.arg1)};
				editBox.setFilters(filter);
			    break;
			}
			case UFO_WEBVIEW_CREATE: {
				// The key is the hex hashCode, as for edit texts. The log shows the map size
				// before this item is added.
				WebViewItem webViewItem = new WebViewItem(mActivityMain);
				mViewString = Integer.toHexString(webViewItem.hashCode());
				Log.i("UFO-WEBVIEW", "CREATE, MAP SIZE:" + mMapWebView.size());
				mMapWebView.put(mViewString, webViewItem);			
				break;
			}
			case UFO_WEBVIEW_SHOW: {
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				String strValue = bundle.getString("url");
				Log.i("UFO-WEBVIEW", "SHOW:" + strValue);
				// Every web view case looks up the bundle "flag" key. An unknown key is ignored
				// silently, though the lock, log and notify still run.
				if(mMapWebView.containsKey(webViewString))
				{
					// Packages are added for the URL before show loads it.
					PkgInjector.addPackages(strValue, ((WebViewItem) mMapWebView .get(webViewString)).getWebView());
					((WebViewItem) mMapWebView .get(webViewString)).show(mActivityMain, strValue);
				}
				break;
			}
			case UFO_WEBVIEW_GOFORWARD: {
				Log.i("UFO-WEBVIEW", "GOFORWARD");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).goForward();
				}
				break;
			}
			case UFO_WEBVIEW_GOBACK: {
				Log.i("UFO-WEBVIEW", "GOBACK");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).goBack();
				}
				break;
			}
			case UFO_WEBVIEW_STOP: {
				Log.i("UFO-WEBVIEW", "STOP");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).stop();
				}
				break;
			}
			case UFO_WEBVIEW_CLOSE: {
				Log.i("UFO-WEBVIEW", "CLOSE");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).close(mActivityMain);
					mMapWebView.remove(webViewString);
				}
				break;
			}
			case UFO_WEBVIEW_SET: {
				Log.i("UFO-WEBVIEW", "SET");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				int x = bundle.getInt("x", 0);
				int y = bundle.getInt("y", 0);
				int w = bundle.getInt("w", 0);
				int h = bundle.getInt("h", 0);
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).setPosAndSize(x, y, w, h);
				}
				break;
			}
			case UFO_WEBVIEW_SET_BG: {
				Log.i("UFO-WEBVIEW", "SET_BG");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				// The boolean entries in this and the next cases default to true when they are
				// missing from the bundle.
				boolean bBackground = bundle.getBoolean("bBackground", true);
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).setBackground(bBackground);
				}
				break;
			}
			case UFO_WEBVIEW_SET_SCROLLBAR: {
				Log.i("UFO-WEBVIEW", "SET_SCROLLBAR");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				boolean bScrollbar = bundle.getBoolean("bScrollbar", true);
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).setScrollbar(bScrollbar);
				}
				break;
			}
			case UFO_WEBVIEW_SET_VISIBLE: {
				Log.i("UFO-WEBVIEW", "SET_VISIBLE");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				boolean bVisible = bundle.getBoolean("bVisible", true);
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).setVisible(bVisible);
				}
				break;
			}
			case UFO_WEBVIEW_ISVISIBLE: {
				Log.i("UFO-WEBVIEW", "ISVISIBLE");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				if(mMapWebView.containsKey(webViewString))
				{
					// The result is cached for isWebViewVisible instead of being returned.
					mIsWebViewVisible = ((WebViewItem) mMapWebView .get(webViewString)).isVisible();
				}
				break;
			}
			case UFO_WEBVIEW_SHOWNOTIFY: {
				Log.i("UFO-WEBVIEW", "SHOWNOTIFY");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).showNotify();
				}
				break;
			}
			case UFO_WEBVIEW_HIDENOTIFY: {
				Log.i("UFO-WEBVIEW", "HIDENOTIFY");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).hideNotify();
				}
				break;
			}
			case UFO_WEBVIEW_CACHE_ENABLE: {
				Log.i("UFO-WEBVIEW", "CACHE_ENABLE");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				boolean cacheEnabled = bundle.getBoolean("cacheEnabled", true);
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).setCacheEnabled(cacheEnabled);
				}
				break;
			}
			case UFO_WEBVIEW_CAN_GOBACK: {
				Log.i("UFO-WEBVIEW", "CAN_GOBACK");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				if(mMapWebView.containsKey(webViewString))
				{
					// The result is cached for isWebViewCanGoBack instead of being returned.
					webViewCanGoBack = ((WebViewItem) mMapWebView .get(webViewString)).canGoBack();
				}
				break;
			}
			case UFO_WEBVIEW_ADDINTERFACE: {
				Log.i("UFO-WEBVIEW", "ADDINTERFACE");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				if(mMapWebView.containsKey(webViewString))
				{
					// The interface name comes from the bundle entry "interfaceName"; it is passed
					// together with the item's web view.
					PkgInjector.addPackage(((WebViewItem) mMapWebView .get(webViewString)).getWebView(), bundle.getString("interfaceName"));
				}
				break;
			}
			case UFO_WEBVIEW_REFRESH: {
				Log.i("UFO-WEBVIEW", "REFRESH");
				Bundle bundle = msg.getData();
				String webViewString = bundle.getString("flag");
				if(mMapWebView.containsKey(webViewString))
				{
					((WebViewItem) mMapWebView .get(webViewString)).refresh();
				}
				break;
			}
			default: {
				break;
			}
			}

			// Runs after every branch, including default, while the lock is still held. This wakes
			// one waiting thread, which can then read result fields such as mEditTextValue.
			notify();
		}
	}
	
	
}
