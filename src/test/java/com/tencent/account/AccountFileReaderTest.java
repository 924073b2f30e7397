/*
 * Robolectric tests for reading the saved login. Each test points AppInfo.basePath at a new
 * temporary folder and restores it afterwards. The first test writes Jce-encoded LoginSession
 * bytes to "account_test" there. It expects AccountFileReader.getUin to return the session's uin,
 * and -999 when the file is missing, cut short or empty. The second test checks that a session
 * encodes and decodes back to an equal value, both with and without a user list.
 */
package com.tencent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.account.login.LoginAccount;
import com.tencent.account.login.LoginSession;
import com.tencent.app.AppInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountFileReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String oldBasePath;
	private String oldResourcePath;
	private File file;

	@Before
	public void setUp() throws Exception {
		// Ends with a separator, as basePath always does in AppInfo.
		String base = tmp.newFolder().getAbsolutePath() + File.separator;
		// getUin() replaces every "res" in basePath + resourcePath, not only the last one.
		assertFalse("temp path contains \"res\": " + base, base.contains("res"));
		// These fields are static and shared, so the old values are kept for tearDown to put back.
		oldBasePath = AppInfo.basePath;
		oldResourcePath = AppInfo.resourcePath;
		AppInfo.basePath = base;
		AppInfo.resourcePath = "res";
		// The file getUin is expected to read for these tests: base + "account_test".
		file = new File(base, "account_test");
	}

	@After
	public void tearDown() {
		AppInfo.basePath = oldBasePath;
		AppInfo.resourcePath = oldResourcePath;
	}

	private static LoginAccount account(long uin) {
		LoginAccount a = new LoginAccount();
		a.uin = uin;
		a.pwdBytes = new byte[] {1, 2, 3};
		// The key is built from the uin, so the two accounts' maps differ.
		a.extend = new HashMap<>(Collections.singletonMap("k" + uin, "v"));
		return a;
	}

	private static LoginSession session(long uin, boolean withUsers) {
		LoginSession s = new LoginSession();
		s.uin = uin;
		s.sessionId = "sid";
		s.ip = "10.0.0.1";
		s.pwdBytes = new byte[] {9, 8, 7};
		Map<String, String> extend = new HashMap<>();
		extend.put("a", "1");
		extend.put("b", "2");
		s.extend = extend;
		if (withUsers) {
			s.vUserList = new ArrayList<>(Arrays.asList(account(1), account(2)));
		}
		return s;
	}

	private static byte[] bytes(JceStruct s) {
		JceOutputStream os = new JceOutputStream();
		s.writeTo(os);
		return os.toByteArray();
	}

	private static LoginSession read(byte[] b) {
		LoginSession s = new LoginSession();
		s.readFrom(new JceInputStream(b));
		return s;
	}

	@Test
	public void getUinReadsSessionFileElseMinus999() throws Exception {
		// No file has been written yet, so the default comes back.
		assertEquals(-999L, AccountFileReader.getUin());
		byte[] b = bytes(session(123456L, true));
		Files.write(file.toPath(), b);
		assertEquals(123456L, AccountFileReader.getUin());
		// Dropping the last three bytes leaves a cut-off record, which must also give -999.
		Files.write(file.toPath(), Arrays.copyOf(b, b.length - 3));
		assertEquals(-999L, AccountFileReader.getUin());
		Files.write(file.toPath(), new byte[0]);
		assertEquals(-999L, AccountFileReader.getUin());
	}

	@Test
	public void sessionRoundTripsWithAndWithoutUserList() {
		LoginSession s = session(100L, true);
		LoginSession back = read(bytes(s));
		// The decoded session is compared with the one that was encoded.
		assertEquals(s, back);
		assertEquals(2, back.vUserList.size());

		s = session(100L, false);
		back = read(bytes(s));
		assertEquals(s, back);
		// With no users written, the list decodes as null, not as an empty list.
		assertNull(back.vUserList);
	}
}
