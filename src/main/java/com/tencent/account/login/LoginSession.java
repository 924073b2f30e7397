/*
 * Holds a login session (uin, session id, password bytes, several flags, an address string, an
 * extension map and a list of saved accounts) and converts it to and from JCE tagged data with
 * tags 0 to 9. AccountFileReader fills one through readFrom from a file. Only tag 9, the
 * LoginAccount list, is optional: writeTo omits it when the list is null and readFrom does not
 * require it.
 */
package com.tencent.account.login;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class LoginSession extends JceStruct implements Cloneable {
	/**
	 * Type templates for decoding tags 5, 8 and 9, built lazily and shared by all instances.
	 */
	static byte[] defaultPwdBytes;
	static Map defaultExtend;
	static ArrayList defaultVUserList;

	public long uin = 0L;
	public String sessionId = "";
	public String ctNumber = "";
	public boolean savePwd = true;
	public boolean autoLogin = true;
	public byte[] pwdBytes = null;
	public boolean firstTimeLogin = true;
	public String ip = "";
	public Map extend = null;
	/**
	 * Stays null after construction and is written only when non-null.
	 */
	public ArrayList vUserList = null;

	/**
	 * Re-applies the declared defaults: uin 0, the three strings empty, savePwd, autoLogin and
	 * firstTimeLogin true, and pwdBytes, extend and vUserList null.
	 */
	public LoginSession() {
		setUin(this.uin);
		setSessionId(this.sessionId);
		setCtNumber(this.ctNumber);
		setSavePwd(this.savePwd);
		setAutoLogin(this.autoLogin);
		setPwdBytes(this.pwdBytes);
		setFirstTimeLogin(this.firstTimeLogin);
		setIp(this.ip);
		setExtend(this.extend);
		setVUserList(this.vUserList);
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setVUserList(ArrayList vUserList) {
		this.vUserList = vUserList;
	}

	public void setExtend(Map extend) {
		this.extend = extend;
	}

	public void setSavePwd(boolean savePwd) {
		this.savePwd = savePwd;
	}

	public void setPwdBytes(byte[] pwdBytes) {
		this.pwdBytes = pwdBytes;
	}

	public void setCtNumber(String ctNumber) {
		this.ctNumber = ctNumber;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setFirstTimeLogin(boolean firstTimeLogin) {
		this.firstTimeLogin = firstTimeLogin;
	}

	/**
	 * Gives null only if super.clone throws CloneNotSupportedException.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert (false);
		}
		return o;
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.uin, "uin");
		_ds.display(this.sessionId, "sessionId");
		_ds.display(this.ctNumber, "ctNumber");
		_ds.display(this.savePwd, "savePwd");
		_ds.display(this.autoLogin, "autoLogin");
		_ds.display(this.pwdBytes, "pwdBytes");
		_ds.display(this.firstTimeLogin, "firstTimeLogin");
		_ds.display(this.ip, "ip");
		_ds.display(this.extend, "extend");
		_ds.display(this.vUserList, "vUserList");
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;
		// A non-null argument of another type makes this cast throw ClassCastException.
		LoginSession that = (LoginSession) o;
		return (JceUtil.equals(this.uin, that.uin))
				&& (JceUtil.equals(this.sessionId, that.sessionId))
				&& (JceUtil.equals(this.ctNumber, that.ctNumber))
				&& (JceUtil.equals(this.savePwd, that.savePwd))
				&& (JceUtil.equals(this.autoLogin, that.autoLogin))
				&& (JceUtil.equals(this.pwdBytes, that.pwdBytes))
				&& (JceUtil.equals(this.firstTimeLogin, that.firstTimeLogin))
				&& (JceUtil.equals(this.ip, that.ip))
				&& (JceUtil.equals(this.extend, that.extend))
				&& (JceUtil.equals(this.vUserList, that.vUserList));
	}

	/**
	 * Prints a stack trace and returns 0, so equal sessions hash alike, as do all others.
	 */
	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void readFrom(JceInputStream _is) {
		// Tags 0 to 8 are required and read in order; primitive reads pass the current field
		// value, whose type selects the decoding.
		setUin(_is.read(this.uin, 0, true));
		setSessionId(_is.readString(1, true));
		setCtNumber(_is.readString(2, true));
		setSavePwd(_is.read(this.savePwd, 3, true));
		setAutoLogin(_is.read(this.autoLogin, 4, true));
		if (defaultPwdBytes == null) {
			defaultPwdBytes = new byte[1];
			defaultPwdBytes[0] = 0;
		}
		// The one-byte array only tells the stream to decode tag 5 as a byte array.
		setPwdBytes((byte[])_is.read(defaultPwdBytes, 5, true));
		setFirstTimeLogin(_is.read(this.firstTimeLogin, 6, true));
		setIp(_is.readString(7, true));
		if (defaultExtend == null) {
			defaultExtend = new HashMap();
			defaultExtend.put("", "");
		}
		setExtend((Map) _is.read(defaultExtend, 8, true));
		// The one-element list holding a default LoginAccount tells the stream that tag 9 is a
		// list of LoginAccount structs, each decoded by LoginAccount.readFrom.
		if (defaultVUserList == null) {
			defaultVUserList = new ArrayList();
			LoginAccount tmp = new LoginAccount();
			defaultVUserList.add(tmp);
		}
		// The false flag makes tag 9 optional, which matches writeTo skipping it when vUserList is
		// null.
		setVUserList((ArrayList) _is.read(defaultVUserList, 9, false));
	}

	public void writeTo(JceOutputStream os) {
		// Order and tags mirror readFrom; changing a tag breaks reading of data already written.
		os.write(this.uin, 0);
		os.write(this.sessionId, 1);
		os.write(this.ctNumber, 2);
		os.write(this.savePwd, 3);
		os.write(this.autoLogin, 4);
		os.write(this.pwdBytes, 5);
		os.write(this.firstTimeLogin, 6);
		os.write(this.ip, 7);
		os.write(this.extend, 8);
		if (this.vUserList != null) {
			os.write(this.vUserList, 9);
		}
	}
}
