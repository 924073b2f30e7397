/*
 * Holds one saved account (uin, password bytes, save flag, extension map) and converts it to and
 * from JCE tagged data. readFrom and writeTo use the same tags, 0 to 3, and LoginSession decodes
 * lists of these through its vUserList.
 */
package com.tencent.account.login;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class LoginAccount extends JceStruct implements Cloneable {
	static Map defaultExtend;

	public long uin = 0L;
	public byte[] pwdBytes = null;
	public boolean savePwd = true;
	public Map extend = null;

	/**
	 * Runs each setter with the declared defaults, leaving uin 0, savePwd true, and pwdBytes and
	 * extend null.
	 */
	public LoginAccount() {
		setUin(this.uin);
		setPwdBytes(this.pwdBytes);
		setSavePwd(this.savePwd);
		setExtend(this.extend);
	}

	public void setUin(long uin) {
		this.uin = uin;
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

	@Override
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
		_ds.display(this.pwdBytes, "pwdBytes");
		_ds.display(this.savePwd, "savePwd");
		_ds.display(this.extend, "extend");
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		// Any non-null argument must be a LoginAccount, or this cast throws ClassCastException;
		// each field is then compared with JceUtil.equals.
		LoginAccount that = (LoginAccount) o;
		return (JceUtil.equals(this.uin, that.uin))
				&& (JceUtil.equals(this.pwdBytes, that.pwdBytes))
				&& (JceUtil.equals(this.savePwd, that.savePwd))
				&& (JceUtil.equals(this.extend, that.extend));
	}

	@Override
	public int hashCode() {
		// Always prints a stack trace and returns 0, so every instance hashes alike.
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	static byte[] defaultPwdBytes;

	@Override
	public void readFrom(JceInputStream _is) {
		setUin(_is.read(this.uin, 0, true));
		// The static templates are built on the first read and shared by all instances; their
		// types tell the stream how to decode tags 1 and 3.
		if (defaultPwdBytes == null) {
			defaultPwdBytes = new byte[1];
			defaultPwdBytes[0] = 0;
		}
		// All four tags are read as required.
		setPwdBytes((byte[])_is.read(defaultPwdBytes, 1, true));
		setSavePwd( _is.read(this.savePwd, 2, true));
		if (defaultExtend == null) {
			defaultExtend = new HashMap();
			defaultExtend.put("", "");
		}
		setExtend((Map) _is.read(defaultExtend, 3, true) );
	}

	@Override
	public void writeTo(JceOutputStream os) {
		// Tag numbers must match readFrom; changing one breaks reading of data written earlier.
		os.write(this.uin, 0);
		os.write(this.pwdBytes, 1);
		os.write(this.savePwd, 2);
		os.write(this.extend, 3);
	}

}
