/*
 * Stand-in for the sign-in service's SDK, which is not served and not rebuilt. It has no server to
 * ask, so it answers every request at once through the listener with a non-zero error code and no
 * uin.
 */
package oicq.wlogin_sdk.request;

import android.content.Context;

public class WtloginHelper {
	// the error code of every answer: there is no sign-in server here
	public static final int E_NO_SERVER = -1000;

	private WtloginListener mListener;

	public WtloginHelper(Context context) {
	}

	public void SetListener(WtloginListener listener) {
		mListener = listener;
	}

	public int GetStWithoutPasswd(byte[] a2, long appid, WUserSigInfo userSigInfo, int flag) {
		if (mListener != null) {
			mListener.OnGetStWithoutPasswd(null, appid, appid, 0, 0, userSigInfo, E_NO_SERVER);
		}
		return E_NO_SERVER;
	}
}
