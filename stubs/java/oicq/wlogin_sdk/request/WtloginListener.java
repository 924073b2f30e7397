/*
 * Stand-in for the sign-in service's SDK, which is not served: only the members that the game
 * calls. The sign-in service's answers.
 */
package oicq.wlogin_sdk.request;

public abstract class WtloginListener {
	public void OnGetStWithoutPasswd(String uin, long dwSrcAppid, long dwDstAppid, int result, long tipFlag,
			WUserSigInfo userSigInfo, int wErrCode) {
	}

	public void OnGetStWithPasswd(String uin, long dwSrcAppid, int dwMainSigMap, long dwSubSigMap,
			String sName, WUserSigInfo userSigInfo, int wErrCode) {
	}
}
