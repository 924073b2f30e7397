/*
 * Stand-in for the sign-in service's SDK, which is not served: only the members that the game
 * calls. The ticket that a sign-in gives back.
 */
package oicq.wlogin_sdk.request;

public class WUserSigInfo {
	public byte[] _vkey;
}
