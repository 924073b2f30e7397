/*
 * Bridges native game code to Android services. View and web view calls are posted as messages to
 * a UfoHandler, after which the caller waits on the handler's monitor for at most three seconds
 * and then reads any result the handler stored. Sounds are MyMediaPlayer instances held in a
 * background map and an effect map under this object's lock, keyed by the player's hash code,
 * which is the id native code gets back. The constructor copies login tickets, Qzone data and
 * report channels from the launching Intent. checkWtLogin then requests a ticket without password,
 * and the listener fills the A2 fields before setting a2a2Return.
 */
package com.tencent.jni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.widget.EditText;

import com.tencent.app.AppInfo;
import com.tencent.gles.GLSurfaceView;
import com.tencent.gles.GLThread;
import com.tencent.sns.SnsUtil;
import com.tencent.sns.TelephonyIdentity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;

public class JNIInterface {
    /**
     * True while mWakeLock is held. ufoSetKeepScreenOn checks it, so each acquire is matched by
     * exactly one release and repeated calls with the same value do nothing.
     */
    private boolean mKeepScreenOn;
    /**
     * Set by the no-argument ufoSoundPause and cleared by the no-argument ufoSoundResume. A second
     * global pause or a resume without a pause therefore returns at once.
     */
    private boolean mMediaPlayerPaused;
    /**
     * Background players keyed by the Integer form of the player's hash code. ufoSoundPlay adds
     * entries; the completion listener and the stop calls remove them. It is read and changed
     * under this object's lock in the synchronized sound methods.
     */
    HashMap mMediaPlayerBackground;
    /**
     * Sound effect players, kept like mMediaPlayerBackground. Every per-key sound call checks the
     * background map first and this map second, so a key is found in whichever map holds it.
     */
    HashMap mMediaPlayerEffect;
    private Activity mActivity;
    /**
     * The GL thread is marked done before the process is killed. Killing the own pid ends the
     * process, so nothing the caller does after this returns is reached.
     */
    public void exit() {
    	mGLThread.setDone(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Returns false without posting anything when no view matches viewFlag. Otherwise it returns
     * true once the wait ends, whether or not the handler finished within WAIT_MILLISECONDS.
     */
    public boolean clearText(String viewFlag) {
    	View view = mUfoHandler.findView(viewFlag);
    	if (view == null) {
    		return false;
    	}
    	// The handler's monitor must be held to call wait on it, or wait throws
    	// IllegalMonitorStateException. wait releases the monitor until it is woken or the time
    	// runs out.
    	synchronized (mUfoHandler) {
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_CLEAR_TEXT;
    		msg.obj = view;
    		mUfoHandler.sendMessage(msg);
    		try {
				// Waits at most WAIT_MILLISECONDS. An interrupt is only printed, and the method
				// goes on as if the message had been handled.
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return true;
    }
    /**
     * Packs every edit text setting into one Bundle under fixed keys, with type stored as
     * keyboardType. It returns whatever getViewString holds once the wait ends.
     */
    public String createEditText(int x, int y, int w, int h, int textSize, int textColor, boolean isVisible, boolean isSingleLine, String defaultString, boolean isPassword, int type) {
    	synchronized (mUfoHandler) {
        	Bundle bundle = new Bundle();
        	bundle.putInt("x", x);
        	bundle.putInt("y", y);
        	bundle.putInt("w", w);
        	bundle.putInt("h", h);
        	bundle.putInt("textSize", textSize);
        	bundle.putInt("textColor", textColor);
        	bundle.putBoolean("isVisible", isVisible);
        	bundle.putBoolean("isSingleLine", isSingleLine);
        	bundle.putString("defaultString", defaultString);
        	bundle.putBoolean("isPassword", isPassword);
        	bundle.putInt("keyboardType", type);
        	Message msg = new Message();
        	msg.what = UfoHandler.UFO_CREATE_EDITTEXT;
        	msg.setData(bundle);
        	
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		// Read after the monitor is released, so this is the value getViewString holds at that
		// moment, whether or not the handler has run.
		return mUfoHandler.getViewString();
    }
    /**
     * Returns exactly one APNTYPE_ constant. WIFI is chosen when the active network's type name is
     * WIFI in any letter case. Otherwise the first matching APN name prefix decides.
     * APNTYPE_DEFAULT comes back when there is no active network, no prefix matches, or any step
     * throws.
     */
    public int getApnType() {
    	int apnType = APNTYPE_DEFAULT;
    	try {
    		ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
    		if (activeNetInfo == null) {
    			return APNTYPE_DEFAULT;
    		}
    		String apnWifi = activeNetInfo.getTypeName().toUpperCase();
    		if (apnWifi.equals("WIFI")) {
    			apnType = APNTYPE_WIFI;
    		} else {
    			// On a mobile network the extra info holds the APN name. A null value throws at
    			// toLowerCase, and the catch below then leaves APNTYPE_DEFAULT.
    			String apn = activeNetInfo.getExtraInfo();
    			// 支持 联通、移动、电信手机号上网。
    			apn = apn.toLowerCase();
    			// Matching is by prefix only: for example, a name such as cmwap:gprs starts with
    			// cmwap and gives APNTYPE_CMWAP.
    			if (apn.startsWith("cmwap")) {
    				apnType = APNTYPE_CMWAP;
    			} else if (apn.startsWith("cmnet") || apn.startsWith("epc.tmobile.com")) {
    				apnType = APNTYPE_CMNET;
    			} else if (apn.startsWith("uniwap")) {
    				apnType = APNTYPE_UNIWAP;
    			} else if (apn.startsWith("uninet")) {
    				apnType = APNTYPE_UNINET;
    			} else if (apn.startsWith("wap")) {
    				apnType = APNTYPE_WAP;
    			} else if (apn.startsWith("net")) {
    				apnType = APNTYPE_NET;
    			} else if (apn.startsWith("#777")) {
    				String proxy = getApnProxy();
    				if (proxy != null && proxy.length() > 0) {
    					apnType = APNTYPE_CTWAP;
    				} else {
    					apnType = APNTYPE_CTNET;
    				}
    			} else if (apn.startsWith("ctwap")) {
    				apnType = APNTYPE_CTWAP;
    			} else if (apn.startsWith("ctnet")) {
    				apnType = APNTYPE_CTNET;
    			}
    		}
    		
    	} catch (Exception e) {
    	}
    	
    	return apnType;
    }
    /**
     * Returns the sid extra read by the constructor. It stays null unless the activity was started
     * with KEY_START_FROM_HALL set to true.
     */
    public String getMSID()
    {
        return this.SID;
    }
    
    /**
     * Returns the login ticket selected by index, or null for an unknown index.
     */
    public byte[] getByteArray(int key)
    {
    	byte[] result = null;
    	switch (key) {
    	case 0:
    		result = this.A8;
    		break;
    	case 1:
    		result = this.PC_D3_GTKEY_ST;
    		break;
    	case 2:
    		result = this.PC_D3_ST;
    		break;
    	case 3:
    		result = this.MB_D3_GTKEY_ST;
    		break;
    	case 4:
    		result = this.MB_D3_ST;
    		break;
    	case 5:
    		result = this.MB_ENCRYPT_A8_AUTH;
    		break;
    	case 6:
    		result = this.MB_ENCRYPT_D3_AUTH;
    		break;
    	}
    	return result;
    }
    
    /**
     * Any Throwable from the identity lookup, including a null identity failing at .uuid, gives
     * the literal "exception" instead of an id.
     */
    public String getUUID() {
    	String result;
		try {
			TelephonyIdentity identity = SnsUtil.getTelephonyIdentity(mActivity);
			result = identity.uuid;
		} catch (Throwable t) {
			t.printStackTrace();
			result = "exception";
		}
		return result;
    }
    
    /**
     * On any Throwable this builds a fresh identity whose six fields shown here are all
     * "exception", so callers can recognise a failed lookup by those values.
     */
    public TelephonyIdentity getTelIdentity() {
    	TelephonyIdentity t;
    	try {
    		t = SnsUtil.getTelephonyIdentity(mActivity);
    	} catch (Throwable err) {
    		err.printStackTrace();
    		t = new TelephonyIdentity();
    		t.imei = "exception";
    		t.imsi = "exception";
    		t.simId = "exception";
    		t.androidId = "exception";
    		t.macAddress = "exception";
    		t.uuid = "exception";
    	}
    	return t;
    }
    
    public String getDeviceName() {
    	return Build.MODEL;
    }
    
    /**
     * Measured size of the GL surface in pixels. Both this and getScreenWidth give 0 until the
     * view has been measured.
     */
    public int getScreenHeight() {
    	return mGLSurfaceView.getMeasuredHeight();
    }
    
    public int getScreenWidth() {
    	return mGLSurfaceView.getMeasuredWidth();
    }
    
    /**
     * Returns "" without posting when no view matches. Otherwise it returns the value the handler
     * exposes through getEditTextValue after the wait.
     */
    public String getText(String viewFlag) {
    	String result = "";
    	View view = mUfoHandler.findView(viewFlag);
    	if (view == null) {
    		return result;
    	}
    	synchronized (mUfoHandler) {
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_GET_TEXT;
    		msg.obj = view;
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	
    	return mUfoHandler.getEditTextValue();
    }
    /**
     * Same post-and-wait as clearText. true only means a view was found and the message was sent.
     */
    public boolean hideView(String viewFlag) {
    	
    	View view = mUfoHandler.findView(viewFlag);
    	if (view == null) {
    		return false;
    	}
		synchronized (mUfoHandler) {
			Message msg = new Message();
			msg.what = UfoHandler.UFO_HIDE_VIEW;
			msg.obj = view;
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return true;
    }
    public boolean isMStartedFromHall() {
    	return mStartedFromHall;
    }
    /**
     * Broadcasts only when the activity came from the hall and both the account and the password
     * are non-empty. The account string was made from a long in the constructor, so Long.parseLong
     * gets that number back.
     */
    public void notifyHallLoginSuc() {
    	if (mStartedFromHall && mAccount != null && mAccount.length() > 0
    			&& mMd5Pwd != null && mMd5Pwd.length > 0) {
	    	Intent intent = new Intent("com.tencent.qqgame.gamenotification");
	    	// only the game hall, whose notification this is, receives the account and password
	    	intent.setPackage("com.tencent.qqgame");
	    	intent.putExtra("KEY_ID", 1);
	    	intent.putExtra("KEY_LOGIN_ACCOUNT", Long.parseLong(mAccount));
	    	intent.putExtra("KEY_LOGIN_PWD", mMd5Pwd);
	    	intent.putExtra("KEY_SAVE_PWD", true);
	    	intent.putExtra("KEY_AUTO_LOGIN", true);
	    	mActivity.sendBroadcast(intent);
    	}
    }
    /**
     * Failures from SnsUtil are printed and otherwise ignored, so native code gets no sign that
     * the chat did not open.
     */
    public void openChatActivity(long uin, String uinName) {
    	try {
    		SnsUtil.openChatActivity(uin, uinName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uri.parse does not validate the string. If no activity handles the Intent, startActivity
     * throws ActivityNotFoundException, and this method does not catch it.
     */
    public void openURL(String url) {
    	mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
    /**
     * Also puts viewFlag in the bundle, so the handler receives the name as well as the View
     * object.
     */
    public boolean removeView(String viewFlag) {
    	View view = mUfoHandler.findView(viewFlag);
    	if (view == null) {
    		return false;
    	}
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("viewFlag", viewFlag);
    		
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_REMOVE_VIEW;
    		msg.obj = view;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return true;
    }
    /**
     * Lays the Android view layer over the GL frame and saves the result as a PNG at path.
     * Failures to open or write the file are printed, not thrown.
     */
    public void screenShot(String path) {
    	View v = mActivity.getWindow().getDecorView();
    	v.buildDrawingCache();
    	

    	// The display size, not the view size, sizes the pixel arrays. getPixels below therefore
    	// needs the decor view's drawing cache to be at least width by height.
    	Display display = mActivity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
    	// The decor view keeps its own frame, the whole display: moved down by the status bar it
    	// would be invalidated off the UI thread and drawn too short for the pixels read below.
    	v.layout(0, 0, width, height);
        
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        int[] uiPixels = new int[width * height];
        b.getPixels(uiPixels, 0, width, 0, 0, width, height);
        // getGlPixels supplies the GL frame as width*height ints whose rows are read in reverse
        // order by the index below.
        int[] glPixels = GLThread.getGlPixels();
        for (int i = 0; i < width * height; ++i) {
        	int row = i / width;
        	int col = i % width;
        	// Only pixels exactly equal to opaque black (0xFF000000) are replaced. Each takes the
        	// GL pixel in the same column from the mirrored row. For example, with width 4 and
        	// height 3, i = 1 is row 0, column 1, and reads glPixels[4 * (3 - 0 - 1) + 1] =
        	// glPixels[9].
        	if (uiPixels[i] == Color.BLACK) {
        		uiPixels[i] = glPixels[width * (height - row - 1) + col];
        	}
        }
        Bitmap newBitmap = Bitmap.createBitmap(uiPixels, width, height, Bitmap.Config.ARGB_8888);
	    try {  
	         FileOutputStream fos = new FileOutputStream(path);  
	         try {
	             // PNG is lossless, so the quality argument 50 does not change the output.
	             newBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);   
	             fos.flush();  
	         } finally {
	             // Closed in finally, so the stream is released even when compress or flush
	             // throws.
	             fos.close();  
	         }
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
    }
    /**
     * x and y travel in the bundle under keys x and y. true means the message was sent and the
     * wait ended, not that the move is known to be done.
     */
    public boolean setViewPosition(String viewFlag, int x, int y) {
    	View view = mUfoHandler.findView(viewFlag);
    	if (view == null) {
    		return false;
    	}
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putInt("x", x);
    		bundle.putInt("y", y);
    		
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_SET_VIEW_POSITION;
    		msg.obj = view;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return true;
    }
    
    /**
     * Sends the height as viewHeight. setViewWidth below is the same with viewWidth.
     */
    public boolean setViewHeight(String viewFlag, int h) {
    	View view = mUfoHandler.findView(viewFlag);
    	if (view == null) {
    		return false;
    	}
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putInt("viewHeight", h);
    		
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_SET_VIEW_HEIGHT;
    		msg.obj = view;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return true;
    }
    
    public boolean setViewWidth(String viewFlag, int w) {
    	View view = mUfoHandler.findView(viewFlag);
    	if (view == null) {
    		return false;
    	}
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putInt("viewWidth", w);
    		
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_SET_VIEW_WIDTH;
    		msg.obj = view;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return true;
    }
    /**
     * Looks the view up with findEditText rather than findView and returns false when it finds
     * nothing. The text travels in the bundle as strValue.
     */
    public boolean setText(String viewFlag, String str) {
    	EditText editText = mUfoHandler.findEditText(viewFlag);
    	if (editText == null) {
    		return false;
    	}
    	
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("strValue", str);
    		
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_SET_TEXT;
    		msg.obj = editText;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return true;
    }
    
    public boolean setTextColor(String viewFlag, int color) {
    	View view = mUfoHandler.findView(viewFlag);
    	if (view == null) {
    		return false;
    	}
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putInt("textColor", color);
    		
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_SET_TEXTCOLOR;
    		msg.obj = view;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return true;
    }
    
    /**
     * The only view call that sends its value in msg.arg1 instead of a Bundle.
     */
    public boolean setTextMaxLength(String viewFlag, int maxLength) {
    	View view = mUfoHandler.findView(viewFlag);
    	if (view == null) {
    		return false;
    	}
    	synchronized (mUfoHandler) {
    		
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_SET_MAXTEXT;
    		msg.obj = view;
    		msg.arg1 = maxLength;
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return true;
    }
    
    public boolean setTextSize(String viewFlag, int size) {
    	View view = mUfoHandler.findView(viewFlag);
    	if (view == null) {
    		return false;
    	}
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putInt("textSize", size);
    		
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_SET_TEXTSIZE;
    		msg.obj = view;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return true;
    }
    /**
     * Counterpart of hideView: it returns false for an unknown flag and otherwise true once the
     * wait ends.
     */
    public boolean showView(String viewFlag) {
    	View view = mUfoHandler.findView(viewFlag);
    	if (view == null) {
    		return false;
    	}
    	synchronized (mUfoHandler) {
			Message msg = new Message();
			msg.what = UfoHandler.UFO_SHOW_VIEW;
			msg.obj = view;
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return true;
    }
    /**
     * Stores the report channel ids. The constructor passes the Intent extras here, so either
     * value may be null.
     */
    public void setChidChannel(String chidString, String channelString)
    {
        this.mChid	= chidString;
        this.mstatChannel = channelString;
    }
    /**
     * Qzone launch data, set from the Intent only when its uin extra is positive and otherwise
     * left null.
     */
    private byte[] mQzoneA8;
    private byte[] mQzoneA8Time;
    private byte[] mQzoneVkey;
    private String mQzoneSid;
    private String mQzoneUin;
    private String mChid;
    private String mstatChannel;
    public static final String APN_PROP_PROXY = "proxy";
    public static long WT_APPID = 779033501;// wtlogin 登录appid
    
    /**
     * Stores the uin as its decimal string. The arrays are stored as given, without copying.
     */
    public void setQzoneLaunchPara(long uin, byte[] vkey, byte[] a8, byte[] a8time, String sid) {
    	mQzoneUin = String.valueOf(uin);
    	mQzoneVkey = vkey;
    	mQzoneA8 = a8;
    	mQzoneA8Time = a8time;
    	mQzoneSid = sid;
    }
    public byte[] getQzoneA8() {
    	return mQzoneA8;
    }
    public byte[] getQzoneVkey() {
    	return mQzoneVkey;
    }
    public byte[] getQzoneA8Time() {
    	return mQzoneA8Time;
    }
    public String getQzoneSid() {
    	return mQzoneSid;
    }
    public String getQzoneUin() {
    	return mQzoneUin;
    }
    public String getChid() {
    	return mChid;
    }
    public String getstatChannel() {
    	return mstatChannel;
    }
    public String getSdcardPath()
    {
    	return AppInfo.sdcardPath;
    }
    /**
     * Build.VERSION.SDK is the API level as a string.
     */
    public String getSDKVersion() {
		return android.os.Build.VERSION.SDK;
	}
    /**
     * Reads the proxy column of the preferred APN row and returns null when the query yields no
     * row. A failed query is not caught here; getApnType's catch absorbs it.
     */
    public String getApnProxy() {
    	Cursor cr = mActivity.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
    	cr.moveToFirst();
    	String proxy = null;
    	// isAfterLast right after moveToFirst is true only for an empty cursor.
    	if (!cr.isAfterLast()) {
    		proxy = cr.getString(cr.getColumnIndex(APN_PROP_PROXY));
    	}
    	cr.close();
    	return proxy;
    }
    /**
     * Powers of two, though getApnType returns exactly one of them per call.
     */
    private static final int APNTYPE_UNKNOWN = 0;
    private static final int APNTYPE_DEFAULT = 1;
    private static final int APNTYPE_CMNET = 2;
    private static final int APNTYPE_CMWAP = 4;
    private static final int APNTYPE_WIFI = 8;
    private static final int APNTYPE_UNINET= 16;
    private static final int APNTYPE_UNIWAP= 32;
    private static final int APNTYPE_NET= 64;
    private static final int APNTYPE_WAP= 128;
    private static final int APNTYPE_CTNET = 256;
    private static final int APNTYPE_CTWAP = 512;

    /**
     * Returns the handler's hasKeyboardHided value, read after the wait and outside the lock.
     */
    public boolean ufoHideKeyboard() {
    	synchronized (mUfoHandler) {
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_HIDE_KEYBOARD;
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
        return mUfoHandler.hasKeyboardHided();
    }

    /**
     * Falls back to a random id when the TelephonyManager is missing or reports a null device id.
     */
    public String ufoGetDeviceIMEI() {
    	StringBuffer imei = new StringBuffer("");
    	TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    	if (telephonyManager != null) {
    		String deviceId = telephonyManager.getDeviceId();
    		if (deviceId != null) {
    			imei.append(deviceId);
    		}
    	}
    	// no device id available: fall back to a random number padded to 16 digits
    	if (imei.toString().equals("")) {
    		// The seed is the current time, so two calls in the same millisecond produce the same
    		// fallback value.
    		Random random = new Random(System.currentTimeMillis());
    		// nextLong() % 1E16F is computed in float, then made non-negative. Pattern "0" prints
    		// it as a plain integer with no grouping and no decimals.
    		imei.append(new DecimalFormat("0").format(Math.abs(random.nextLong() % 1E16F)));
    		// Left-pads with zeros up to 16 characters; for example, a 13-digit value gets three
    		// zeros.
    		for (int length = imei.length(); length < 16; length++) {
    			imei.insert(0, '0');
    		}
    	}
    	return imei.toString();
    }

    /**
     * Same fallback as ufoGetDeviceIMEI, but starting from the subscriber id.
     */
    public String ufoGetDeviceIMSI() {
    	StringBuffer imsi = new StringBuffer("");
    	TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    	if (telephonyManager != null) {
    		String subscriberId = telephonyManager.getSubscriberId();
    		if (subscriberId != null) {
    			imsi.append(subscriberId);
    		}
    	}
    	// no subscriber id available: fall back to a random number padded to 16 digits
    	if (imsi.toString().equals("")) {
    		Random random = new Random(System.currentTimeMillis());
    		imsi.append(new DecimalFormat("0").format(Math.abs(random.nextLong() % 1E16F)));
    		for (int length = imsi.length(); length < 16; length++) {
    			imsi.insert(0, '0');
    		}
    	}
    	return imsi.toString();
    }

    /**
     * Opens the file with the package archive MIME type so that an installer activity can handle
     * it.
     */
    public void ufoInstallPackage(String path) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
    	mActivity.startActivity(intent);
    }

    public void ufoSetKeepHandleOnPause(boolean keepHandle) {
    	mGLThread.setKeepHandleOnPause(keepHandle);
    }

    /**
     * The mKeepScreenOn guard keeps acquire and release paired: true twice acquires once, and
     * false without an earlier true releases nothing.
     */
    public void ufoSetKeepScreenOn(boolean keepScreenOn) {
    	if (keepScreenOn) {
    		if (!mKeepScreenOn) {
    			mWakeLock.acquire();
    			mKeepScreenOn = true;
    		}
    	} else if (mKeepScreenOn) {
    		mWakeLock.release();
    		mKeepScreenOn = false;
    	}
    }

    /**
     * While this flag is set, the no-argument ufoSoundPause does nothing. Per-key pause and resume
     * ignore it.
     */
    public synchronized void setSoundControlFlag(boolean isSoundControl) {
    	soundControlFlag = isSoundControl;
    }
    /**
     * Pauses every player in both maps and records that in mMediaPlayerPaused. MyMediaPlayer.pause
     * only pauses a playing player and marks it paused once.
     */
    public synchronized void ufoSoundPause() {
    	if (soundControlFlag || mMediaPlayerPaused) {
    		return;
    	}
    	Iterator iterator = mMediaPlayerBackground.entrySet().iterator();
    	while (iterator.hasNext()) {
    		Map.Entry pairs = (Map.Entry) iterator.next();
    		MyMediaPlayer player = (MyMediaPlayer) pairs.getValue();
			player.pause();
		}
    	iterator = mMediaPlayerEffect.entrySet().iterator();
    	while (iterator.hasNext()) {
    		Map.Entry pairs = (Map.Entry) iterator.next();
    		MyMediaPlayer player = (MyMediaPlayer) pairs.getValue();
			player.pause();
		}
    	mMediaPlayerPaused = true;
    }
    
    /**
     * Looks in the background map first, then the effect map; an unknown key does nothing. The int
     * autoboxes to an Integer equal to the keys ufoSoundPlay stored.
     */
    public synchronized void ufoSoundPause(int flag) {
    	MyMediaPlayer player = (MyMediaPlayer) mMediaPlayerBackground.get(flag);
    	if (player != null) {
    		player.pause();
    	} else {
    		player = (MyMediaPlayer) mMediaPlayerEffect.get(flag);
    		if (player != null) {
    			player.pause();
    		}
    	}
    }
    
    /**
     * Does nothing unless the global pause ran. It then restarts every player MyMediaPlayer has
     * marked paused, including ones paused earlier by the per-key call.
     */
    public synchronized void ufoSoundResume() {
    	if (mMediaPlayerPaused == false) {
    		return;
    	}
    	Iterator iterator = mMediaPlayerBackground.entrySet().iterator();
    	while (iterator.hasNext()) {
    		Map.Entry pairs = (Map.Entry) iterator.next();
    		MyMediaPlayer player = (MyMediaPlayer) pairs.getValue();
			player.resume();
		}
    	iterator = mMediaPlayerEffect.entrySet().iterator();
    	while (iterator.hasNext()) {
    		Map.Entry pairs = (Map.Entry) iterator.next();
    		MyMediaPlayer player = (MyMediaPlayer) pairs.getValue();
			player.resume();
		}
    	mMediaPlayerPaused = false;
    }
    
    /**
     * Works even while mMediaPlayerPaused is set. That flag stays true until the no-argument
     * ufoSoundResume runs.
     */
    public synchronized void ufoSoundResume(int flag) {
    	MyMediaPlayer player = (MyMediaPlayer) mMediaPlayerBackground.get(flag);
    	if (player != null) {
    		player.resume();
    	} else {
    		player = (MyMediaPlayer) mMediaPlayerEffect.get(flag);
    		if (player != null) {
    			player.resume();
    		}
    	}
    }

    /**
     * Returns the new player's hash code as its key, or 0 when any step from setDataSource to the
     * map insert throws. prepare is synchronous, so the call blocks until the file is ready.
     */
    public synchronized int ufoSoundPlay(String filePath, boolean isLoop, float volume, boolean isBackground) {
    	int key = 0;
    	MyMediaPlayer player = null;
		try {
			player  = new MyMediaPlayer(this);
        	player.setDataSource(filePath);
        	player.setVolume(volume, volume);
			player.prepare();
			player.start();
			player.setLooping(isLoop);
			// On completion the player releases itself and leaves both maps under this object's
			// lock, so its key no longer finds anything. A looping player does not reach
			// completion.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					synchronized (JNIInterface.this) {
						player.release();
						int key = player.hashCode();
						mMediaPlayerBackground.remove(key);
						mMediaPlayerEffect.remove(key);	
					}
				}
			});
			// MyMediaPlayer does not override hashCode, so this is Object's identity hash.
			key = player.hashCode();
			if (isBackground) {
				mMediaPlayerBackground.put(key, player);
			} else {
				mMediaPlayerEffect.put(key, player);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// a player that did not start is kept by no map, so it is released here
			if (key == 0 && player != null) {
				player.release();
			}
		}
		return key;
    }

    /**
     * Stops, resets and releases every player, then empties both maps. If any call throws, the
     * loop ends and the catch empties both maps anyway.
     */
    public void ufoSoundStop() {
    	synchronized (this) {
        	try {
	        	Iterator iterator = mMediaPlayerBackground.entrySet().iterator();
	        	while (iterator.hasNext()) {
	        		Map.Entry pairs = (Map.Entry) iterator.next();
	        		MyMediaPlayer player = (MyMediaPlayer) pairs.getValue();
	        		player.stop();
	        		player.reset();
	        		player.release();
				}
	        	mMediaPlayerBackground.clear();
	
	        	iterator = mMediaPlayerEffect.entrySet().iterator();
	        	while (iterator.hasNext()) {
	        		Map.Entry pairs = (Map.Entry) iterator.next();
	        		MyMediaPlayer player = (MyMediaPlayer) pairs.getValue();
	        		player.stop();
	        		player.reset();
	        		player.release();
				}
	        	mMediaPlayerEffect.clear();	
        	} catch (Throwable t) {
        		t.printStackTrace();
        		mMediaPlayerBackground.clear();
        		mMediaPlayerEffect.clear();
        	}

		}
    }

    /**
     * Playback position in milliseconds from whichever map holds the key, or 0 for an unknown key.
     */
    public int ufoSoundCurrentTime(int key) {
    	int time = 0x0;
    	MyMediaPlayer player = (MyMediaPlayer) mMediaPlayerBackground.get(key);
    	if (player != null) {
    		time = player.getCurrentPosition();
    	} else {
    		player = (MyMediaPlayer) mMediaPlayerEffect.get(key);
    		if (player != null) {
    			time = player.getCurrentPosition();
    		}
    	}
    	return time;
    }
    
    /**
     * Duration in milliseconds, or 0 for an unknown key. MediaPlayer itself reports -1 when no
     * duration is available.
     */
    public int ufoSoundTotalTime(int key) {
    	int time = 0x0;
    	MyMediaPlayer player = (MyMediaPlayer) mMediaPlayerBackground.get(key);
    	if (player != null) {
    		time = player.getDuration();
    	} else {
    		player = (MyMediaPlayer) mMediaPlayerEffect.get(key);
    		if (player != null) {
    			time = player.getDuration();
    		}
    	}
    	return time;
    }

    /**
     * Looks in background, then effect. false for an unknown key.
     */
    public synchronized boolean ufoSoundIsPlaying(int key) {
    	boolean isPlaying = false;
    	MyMediaPlayer player = (MyMediaPlayer) mMediaPlayerBackground.get(key);
    	if (player != null) {
    		isPlaying = player.isPlaying();
    	} else {
    		player = (MyMediaPlayer) mMediaPlayerEffect.get(key);
    		if (player != null) {
    			isPlaying = player.isPlaying();
    		}
    	}
    	return isPlaying;
    }

    /**
     * Sets both channels of every current player to volume. Players started later use the volume
     * passed to ufoSoundPlay instead.
     */
    public synchronized void ufoSoundVolume(float volume) {
    	Iterator iterator = mMediaPlayerBackground.entrySet().iterator();
    	while (iterator.hasNext()) {
    		Map.Entry pairs = (Map.Entry) iterator.next();
    		MyMediaPlayer player = (MyMediaPlayer) pairs.getValue();
    		player.setVolume(volume, volume);
		}
    	iterator = mMediaPlayerEffect.entrySet().iterator();
    	while (iterator.hasNext()) {
    		Map.Entry pairs = (Map.Entry) iterator.next();
    		MyMediaPlayer player = (MyMediaPlayer) pairs.getValue();
    		player.setVolume(volume, volume);
		}

    }

    /**
     * Touches only the background map; effect players keep their volume.
     */
    public synchronized void ufoBackgroundSoundVolume(float volume) {
    	Iterator iterator = mMediaPlayerBackground.entrySet().iterator();
    	while (iterator.hasNext()) {
    		Map.Entry pairs = (Map.Entry) iterator.next();
    		MyMediaPlayer player = (MyMediaPlayer) pairs.getValue();
    		player.setVolume(volume, volume);
		}
    }
    /**
     * Stops, releases and removes the player from whichever map holds it. MyMediaPlayer.stop skips
     * the underlying stop when the player is neither playing nor paused, but release still runs.
     */
    public synchronized void ufoSoundStop(int key) {
    	MyMediaPlayer player = (MyMediaPlayer) mMediaPlayerBackground.get(key);
    	if (player != null) {
    		player.stop();
            player.release();
            mMediaPlayerBackground.remove(key);
    	} else {
    		player = (MyMediaPlayer) mMediaPlayerEffect.get(key);
    		if (player != null) {
    			player.stop();
                player.release();
                mMediaPlayerEffect.remove(key);
    		}
    	}
    }
    /**
     * Background map first, then effect. An unknown key changes nothing.
     */
    public void ufoSoundVolume(int key, float volume) {
    	MyMediaPlayer player = (MyMediaPlayer) mMediaPlayerBackground.get(key);
    	if (player != null) {
    		player.setVolume(volume, volume);
    	} else {
    		player = (MyMediaPlayer) mMediaPlayerEffect.get(key);
    		if (player != null) {
    			player.setVolume(volume, volume);
    		}
    	}
    }

    /**
     * Maps value linearly: 0 gives 5/250 = 0.02, and 0.5 gives (125 + 5) / 250 = 0.52. Results
     * above 1 are cut to 1, which happens for an input of 1 (1.02).
     */
    public void setBrightness(float value) {
    	value = (value * FULL_BRIGHTNESS + MIN_BRIGHTNESS) / FULL_BRIGHTNESS;
    	if (value > 1) value = 1;
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putFloat("brightness", value);
    		Message msg = new Message();
        	msg.what = UfoHandler.UFO_SET_BRIGHTNESS;
        	msg.setData(bundle);
        	mUfoHandler.sendMessage(msg);
        	try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public void setOrientation(boolean isHorizontal) {// 1 is vertical, 0 is horizontal
    	if (isHorizontal) {
    		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	} else {
    		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
    }

    /**
     * Every webView call names its web view by flag in the bundle and uses the same post-and-wait
     * as the view calls. Calls that return a value read it from the handler after the wait.
     */
    public void webViewAddInterface(String flag, String interfaceName) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("interfaceName", interfaceName);
    		bundle.putString("flag", flag);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_ADDINTERFACE;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * The answer comes from isWebViewCanGoBack once the wait ends.
     */
    public boolean webViewCanGoBack(String flag) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_CAN_GOBACK;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return mUfoHandler.isWebViewCanGoBack();
    }

    public void webViewClose(String flag) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_CLOSE;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Sends no flag. Like createEditText, it returns getViewString after the wait.
     */
    public String webViewCreate() {
    	synchronized (mUfoHandler) {
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_CREATE;
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return mUfoHandler.getViewString();
    }

    public void webViewGoBack(String flag) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_GOBACK;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public void webViewGoForward(String flag) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_GOFORWARD;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public void webViewHideNotify(String flag) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_HIDENOTIFY;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * The answer comes from isWebViewVisible once the wait ends.
     */
    public boolean webViewIsVisible(String flag) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_ISVISIBLE;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return mUfoHandler.isWebViewVisible();
    }

    public void webViewRefresh(String flag) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_REFRESH;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public void webViewSetBackground(String flag, boolean hasBackground) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		bundle.putBoolean("bBackground", hasBackground);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_SET_BG;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public void webViewSetCacheEnabled(String flag, boolean cacheEnabled) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		bundle.putBoolean("cacheEnabled", cacheEnabled);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_CACHE_ENABLE;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Position and size travel together as x, y, w and h in one message.
     */
    public void webViewSetPosAndSize(String flag, int x, int y, int w, int h) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		bundle.putInt("x", x);
    		bundle.putInt("y", y);
    		bundle.putInt("w", w);
    		bundle.putInt("h", h);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_SET;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public void webViewSetScrollbar(String flag, boolean hasScrollbar) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		bundle.putBoolean("bScrollbar", hasScrollbar);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_SET_SCROLLBAR;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public void webViewSetVisible(String flag, boolean isVisible) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		bundle.putBoolean("bVisible", isVisible);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_SET_VISIBLE;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public void webViewShow(String flag, String url) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		bundle.putString("url", url);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_SHOW;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public void webViewShowNotify(String flag) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_SHOWNOTIFY;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

    public void webViewStop(String flag) {
    	synchronized (mUfoHandler) {
    		Bundle bundle = new Bundle();
    		bundle.putString("flag", flag);
    		Message msg = new Message();
    		msg.what = UfoHandler.UFO_WEBVIEW_STOP;
    		msg.setData(bundle);
    		mUfoHandler.sendMessage(msg);
    		try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Error code from the last OnGetStWithoutPasswd callback. It is 0 on success and also 0 before
     * any callback, so it means something only once checkA2A2Return gives 1.
     */
    public int getA2A2Ret() {
    	return a2a2Ret;
    }
    
    /**
     * Set only on success with a numeric uin above 10000. It is null otherwise.
     */
    public String getA2A2Uin() {
    	return a2a2Uin;
    }
    
    public byte[] getA2A2Vkey() {
    	return a2a2Vkey;
    }
    
    /**
     * The a2_a2key extra from the launching Intent, or null when that extra was absent.
     */
    public byte[] getA2A2Key() {
    	return a2a2key;
    }

    /**
     * Filled by mListener's callback, not by any call made from this class.
     */
    int a2a2Ret;
    String a2a2Uin;
    byte[] a2a2Vkey;
    private UfoHandler mUfoHandler;
    private GLSurfaceView mGLSurfaceView;
    private GLThread mGLThread;
    /**
     * Hall tickets from the Intent, set only when KEY_START_FROM_HALL is true. getByteArray
     * returns them by index 0 to 6.
     */
    private String SID;
    private byte[] MB_ENCRYPT_D3_AUTH;
    private byte[] MB_ENCRYPT_A8_AUTH;
    private byte[] MB_D3_ST;
    private byte[] MB_D3_GTKEY_ST;
    private byte[] PC_D3_ST;
    private byte[] PC_D3_GTKEY_ST;
    private byte[] A8;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private Vibrator mVibrator;
    /**
     * Content URI of the preferred APN row, queried by getApnProxy.
     */
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    private boolean soundControlFlag;
    /**
     * Scale used by setBrightness: value * 250 + 5, divided by 250.
     */
    private static final float MIN_BRIGHTNESS = 5.0f;
	private static final float MAX_BRIGHTENESS = 255.0f;
	private static final float FULL_BRIGHTNESS = 250.0f;
    
    /**
     * Upper bound, in milliseconds, on each wait for the UI handler.
     */
    private static final int WAIT_MILLISECONDS = 3000;
    
    
    /**
     * Creates the UI handler, wake lock and login helper, then reads every launch extra from
     * mActivity's current Intent. Only what that Intent holds at this point is used.
     */
    public JNIInterface(Activity activity, GLThread glThread, GLSurfaceView glSurfaceView) {
        mActivity = activity;
        mGLThread = glThread;
        mVibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        mUfoHandler = new UfoHandler(mActivity);
        mGLSurfaceView = glSurfaceView;
        mPowerManager = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
        // A screen-bright wake lock tagged with this class's name. It is only acquired and
        // released through ufoSetKeepScreenOn.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        mKeepScreenOn = false;
        mMediaPlayerBackground = new HashMap();
        mMediaPlayerEffect = new HashMap();
        mMediaPlayerPaused = false;
        soundControlFlag = false;
        
        //get the wtlogin login module
        loginHelper = new WtloginHelper(mActivity.getApplicationContext());
        userSigInfo = new WUserSigInfo();
        // The listener is set here, before any checkWtLogin request, so replies reach mListener.
        loginHelper.SetListener(mListener);
        
        //从当前activity的bundle中获取登录鉴权信息
        boolean startedFromHall = mActivity.getIntent().getBooleanExtra("KEY_START_FROM_HALL", false);
        if (startedFromHall) {
	        // A missing KEY_CURACCOUNT yields "0", which is never null or empty, so the password
	        // extra decides whether the account is kept.
	        String mmAccount = String.valueOf(mActivity.getIntent().getLongExtra("KEY_CURACCOUNT", 0));
	        byte[] mmMd5Pwd = mActivity.getIntent().getByteArrayExtra("KEY_CUR_PWD");
	        if ((mmAccount != null) && (mmAccount.length() > 0) && (mmMd5Pwd != null) && (mmMd5Pwd.length > 0)) {
	        	setMStartedFromHall(startedFromHall);
	        	setMAccount(mmAccount);
	        	setMMd5Pwd(mmMd5Pwd);
	        }
	        // Tickets are read whenever the hall flag is set, even when the account check above
	        // failed.
	        this.SID = mActivity.getIntent().getStringExtra("sid");
	        this.A8 = mActivity.getIntent().getByteArrayExtra("a8");
	        this.PC_D3_GTKEY_ST = mActivity.getIntent().getByteArrayExtra("d3_gtkey_st");
	        this.PC_D3_ST = mActivity.getIntent().getByteArrayExtra("d3_st");
	        this.MB_D3_GTKEY_ST = mActivity.getIntent().getByteArrayExtra("d3a_gtkey_st");
	        this.MB_D3_ST = mActivity.getIntent().getByteArrayExtra("d3a_st");
	        this.MB_ENCRYPT_A8_AUTH = mActivity.getIntent().getByteArrayExtra("encrypt_auth");
	        this.MB_ENCRYPT_D3_AUTH = mActivity.getIntent().getByteArrayExtra("encrypt_d3_auth");
        }
        // Read for every launch source. checkWtLogin sends nothing without it.
        byte[] a2a2Key = mActivity.getIntent().getByteArrayExtra("a2_a2key");
        if (a2a2Key != null) {
        	this.a2a2key = a2a2Key;
        } else {
        	System.out.println("wtlogin java login from new hall But No A2A2KEY");
        }
        
        // A positive uin extra marks a Qzone launch. The a8 and sid extras are read a second time
        // here, into the Qzone fields.
        long uin = mActivity.getIntent().getLongExtra("uin", 0);
        if (uin > 0) {
        	setQzoneLaunchPara(uin, mActivity.getIntent().getByteArrayExtra("vkey"), mActivity.getIntent().getByteArrayExtra("a8"), mActivity.getIntent().getByteArrayExtra("a8time"), mActivity.getIntent().getStringExtra("sid"));
        }
        //从当前activity的bundle中获取渠道号和统计渠道
        String chidString = mActivity.getIntent().getStringExtra("KEY_REPORT_CHID");
        String statChannelString = mActivity.getIntent().getStringExtra("KEY_REPORT_STATCHANNEL");
        setChidChannel(chidString, statChannelString);
    }
    
    public void vibrate(int milliSeconds) {
    	mVibrator.vibrate(milliSeconds);
    	
    }
    public void setMMd5Pwd(byte[] curPws) {
		this.mMd5Pwd = curPws;
		
	}
	public void setMStartedFromHall(boolean isStartedFromHall) {
		this.mStartedFromHall = isStartedFromHall;
		
	}
	public void setMAccount(String mAccount2) {
		this.mAccount = mAccount2;
	}
	public String getMAccount() {
		return this.mAccount;
	}
	public byte[] getMMd5Pwd() {
		return this.mMd5Pwd;
	}
	private boolean mStartedFromHall;
	private String mAccount;
	private byte[] mMd5Pwd;
    
    /**
     * Starts the password-less ticket request with the stored A2 key. The answer arrives later in
     * mListener, and checkA2A2Return reports when it has come.
     */
    public void checkWtLogin() {
    	if (null != a2a2key) {
    		loginHelper.GetStWithoutPasswd(a2a2key, WT_APPID, userSigInfo, 0);
    	} else {
    		System.out.println("wtlogin java checkWtLogin NULL");
    	}
    	
    }
    /**
     * 检查wtlogin返回值
     * @return 1 已经返回 ; 0 尚未返回
     */
    public int checkA2A2Return() {
    	return a2a2Return;
    }
	WtloginListener mListener = new WtloginListener() {// wtlogin 登录回包监听
		
		@Override
		public void OnGetStWithoutPasswd(String uin, long dwSrcAppid, long dwDstAppid, int result, long tipFlag,
				WUserSigInfo userSigInfo, int wErrCode) {
			// Stored first, so a failed request still leaves its error code for getA2A2Ret.
			a2a2Ret = wErrCode;
			System.out.println("wtlogin java OnGetStWithoutPasswd, uin" + uin);
			
			if (wErrCode == 0) {
				// Stays -1 when uin is not a number, which fails the test below. For example,
				// "12345" is stored and "9999" is not, though a2a2Ret is 0 in both cases.
				long longUin = -1;
				try {
					longUin = Long.parseLong(uin);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (longUin > 10000) {
					a2a2Uin = uin;
					a2a2Vkey = userSigInfo._vkey;
				}
				System.out.println("wtlogin no passwd loginSucess");
			} else {
				System.out.println("wtlogin no passwd login fail, ret:" + wErrCode);
			}
			// set last: a poller that sees it finds the uin and vkey in place
			a2a2Return = 1;
		}
		
		@Override
		public void OnGetStWithPasswd(String uin, long dwSrcAppid, int dwMainSigMap, long dwSubSigMap,
				String sName, WUserSigInfo userSigInfo, int wErrCode)  {
			
		}
		
	};
	/**
	 * volatile, so a thread polling checkA2A2Return sees the 1 written by the callback, and the
	 * writes made before it.
	 */
	volatile int a2a2Return = 0;
	private WtloginHelper loginHelper;
	private WUserSigInfo userSigInfo;

	private byte[] a2a2key;

	private int mScreenWidth;

	private int mScreenHeight;
}
