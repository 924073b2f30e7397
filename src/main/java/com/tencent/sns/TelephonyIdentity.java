package com.tencent.sns;

/**
 * The phone's identifiers, as SnsUtil.getTelephonyIdentity reads them.
 */
public class TelephonyIdentity {
	/**
	 * A field stays null when the phone does not report that identifier.
	 */
	public String imei;
	public String imsi;
	public String simId;
	public String androidId;
	public String macAddress;
	public String uuid;
}
