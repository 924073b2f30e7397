/*
 * Launches the main activity from a hall intent that carries login tickets, then checks what the
 * JNI bridge reads back from it. It also drives the bridge's network, ticket login, sound and chat
 * calls directly on the test thread and checks their effects through Robolectric shadows. Each
 * test gets a fresh launch in launch() and a teardown in end(), so the bridge taken from
 * ShadowGLThread belongs to that launch only.
 */
package com.tencent.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gles.ShadowGLThread;
import com.tencent.main.ActivityMain;
import com.tencent.main.GameHost;
import com.tencent.qqgame.cardFwvga.activity.ChatActivity;

import java.util.List;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JNIInterfaceTest {
	/**
	 * These go on the intent by position, so getByteArray(i) is expected to answer with the extra
	 * named TICKETS[i]; the array order is what the test checks against.
	 */
	private static final String[] TICKETS = { "a8", "d3_gtkey_st", "d3_st", "d3a_gtkey_st", "d3a_st", "encrypt_auth",
			"encrypt_d3_auth" };

	private ActivityController<ActivityMain> controller;
	private JNIInterface jni;

	@Before
	public void launch() {
		Intent intent = GameHost.hallIntent();
		for (int i = 0; i < TICKETS.length; i++) {
			// Ticket i carries the single byte 10 + i, so "a8" gets 10 and "encrypt_d3_auth" gets
			// 16, which keeps each value distinct and traceable to its index.
			intent.putExtra(TICKETS[i], new byte[] { (byte) (10 + i) });
		}
		intent.putExtra("uin", 987654321L);
		intent.putExtra("vkey", new byte[] { 30 });
		intent.putExtra("a8time", new byte[] { 31 });
		controller = GameHost.launch(intent);
		jni = ShadowGLThread.jniInterface;
	}

	@After
	public void end() {
		// The full teardown ends this launch's engine thread before the next test launches
		// another.
		controller.pause().stop().destroy();
	}

	@Test
	public void hallExtrasComeBackAndLoginIsBroadcast() {
		assertTrue(jni.isMStartedFromHall());
		// The account, password digest and session id are not put on the intent in launch, so
		// these expectations rest on what GameHost.hallIntent supplies.
		assertEquals("123456789", jni.getMAccount());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, jni.getMMd5Pwd());
		assertEquals("hall-sid", jni.getMSID());
		for (int i = 0; i < TICKETS.length; i++) {
			assertArrayEquals(TICKETS[i], new byte[] { (byte) (10 + i) }, jni.getByteArray(i));
		}
		// One index past the last ticket has no extra behind it, and the bridge answers null
		// rather than failing.
		assertNull(jni.getByteArray(TICKETS.length));
		assertEquals("987654321", jni.getQzoneUin());
		assertArrayEquals(new byte[] { 30 }, jni.getQzoneVkey());
		// The A8 value is the "a8" ticket at index 0, so it is 10 + 0.
		assertArrayEquals(new byte[] { 10 }, jni.getQzoneA8());
		assertArrayEquals(new byte[] { 31 }, jni.getQzoneA8Time());
		assertEquals("hall-sid", jni.getQzoneSid());
		assertEquals("chid-1", jni.getChid());
		assertEquals("channel-1", jni.getstatChannel());

		jni.notifyHallLoginSuc();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent login = sent.get(sent.size() - 1);
		assertEquals("com.tencent.qqgame.gamenotification", login.getAction());
		assertEquals("com.tencent.qqgame", login.getPackage());
		assertEquals(123456789L, login.getLongExtra("KEY_LOGIN_ACCOUNT", 0));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, login.getByteArrayExtra("KEY_LOGIN_PWD"));
	}

	@Test
	public void apnTypeAndImeiFallback() {
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) controller.get()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", null));
		// Wi-Fi, a mobile "cmwap" network and no active network each map to their own code here:
		// 8, 4 and 1.
		assertEquals(8, jni.getApnType());
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "cmwap"));
		assertEquals(4, jni.getApnType());
		connectivity.setActiveNetworkInfo(null);
		assertEquals(1, jni.getApnType());

		// The assertion message is the returned value, so a failure shows what came back instead
		// of 16 digits.
		assertTrue(jni.ufoGetDeviceIMEI(), jni.ufoGetDeviceIMEI().matches("\\d{16}"));
	}

	// ShadowNetworkInfo leaves the type name, which getApnType reads, unset
	private static NetworkInfo network(int type, String typeName, String extraInfo) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// The field is private on NetworkInfo and is set by reflection; the extra info plays the
		// APN name a mobile network reports.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf(info).setExtraInfo(extraInfo);
		return info;
	}

	@Test
	public void ticketLogin() {
		// Before checkWtLogin the return flag is 0 and after it 1, with E_NO_SERVER as the result
		// code and no uin stored.
		assertEquals(0, jni.checkA2A2Return());
		jni.checkWtLogin();
		assertEquals(1, jni.checkA2A2Return());
		assertEquals(WtloginHelper.E_NO_SERVER, jni.getA2A2Ret());
		assertNull(jni.getA2A2Uin());

		WUserSigInfo sig = new WUserSigInfo();
		sig._vkey = new byte[] { 7, 7 };
		// The listener is fed directly; for uin "9999" the result code becomes 0 but neither uin
		// nor vkey is stored, while "123456" stores both.
		jni.mListener.OnGetStWithoutPasswd("9999", 0, 0, 0, 0, sig, 0);
		assertEquals(0, jni.getA2A2Ret());
		assertNull(jni.getA2A2Uin());
		assertNull(jni.getA2A2Vkey());
		jni.mListener.OnGetStWithoutPasswd("123456", 0, 0, 0, 0, sig, 0);
		assertEquals("123456", jni.getA2A2Uin());
		assertArrayEquals(sig._vkey, jni.getA2A2Vkey());
	}

	@Test
	public void soundByKeyAndSoundControlFlag() {
		String path = "/sdcard/qqgame_cardFwvga/res/click.ogg";
		// The shadow media player only plays sources registered with it; this one lasts 60000 ms
		// and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		int key = jni.ufoSoundPlay(path, true, 0.5f, false);
		assertNotEquals(0, key);
		assertTrue(jni.ufoSoundIsPlaying(key));
		jni.ufoSoundPause(key);
		assertFalse(jni.ufoSoundIsPlaying(key));
		jni.ufoSoundResume(key);
		assertTrue(jni.ufoSoundIsPlaying(key));

		// With the sound control flag set, the no-argument pause leaves keyed effects playing;
		// once it is cleared, that pause stops them and the no-argument resume restarts them.
		jni.setSoundControlFlag(true);
		jni.ufoSoundPause();
		assertTrue(jni.ufoSoundIsPlaying(key));
		jni.setSoundControlFlag(false);
		jni.ufoSoundPause();
		assertFalse(jni.ufoSoundIsPlaying(key));
		jni.ufoSoundResume();
		assertTrue(jni.ufoSoundIsPlaying(key));

		jni.ufoSoundStop(key);
		assertFalse(jni.ufoSoundIsPlaying(key));
		// Stopping a key removes its player, so with one effect played the map is empty
		// afterwards.
		assertTrue(jni.mMediaPlayerEffect.isEmpty());
	}

	@Test
	public void openChatActivityStartsChat() {
		// Makes the shadow application throw if a started activity is not declared in the
		// manifest, so the chat screen must be registered.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		jni.openChatActivity(42L, "Alice");
		Intent chat = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(42L, chat.getLongExtra("uin", 0));
		assertEquals("Alice", chat.getStringExtra("uinName"));
	}
}
