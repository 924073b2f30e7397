/*
 * Checks how QQSXPkg.acUpgrade keeps the activity pages' data in step with a local GameServer. The
 * sync asks for the conf, a JSON list of logos, and sends the MD5 of the saved conf once one
 * exists. It then fetches the images the conf names, leaving activity.conf, ac_list.json and an
 * images folder under save/data and nothing under temp. Tests write the server's answer into the
 * served folder, call sync() as a page would, and compare the request log, the saved files and the
 * page's reloads and loads.
 */
package com.tencent.sns.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.tencent.app.AppInfo;
import com.tencent.jni.EngineCalls;
import com.tencent.main.ActivityMain;
import com.tencent.main.GameHost;
import com.tencent.mm.algorithm.MD5;
import com.tencent.sns.GameServer;
import com.tencent.sns.js.JsPackagesTest;
import com.tencent.sns.js.bus.QQSXPkg;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityConfigCheckerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<ActivityMain> controller;
	private GameServer server;
	private File served;
	private File pages;
	private File data;

	@Before
	public void setUp() throws Exception {
		// These are every image the server can serve; x.png is there so the "../x.png" test can
		// show it is never fetched or written.
		served = tmp.newFolder("served");
		for (String name : new String[] {"a.png", "b.png", "c.png", "x.png"}) {
			Files.write(new File(served, name).toPath(), image(name));
		}
		controller = GameHost.launch(GameHost.hallIntent());
		// This is the pages folder under the app's directory, which the activity start fills from
		// the bundled assets.
		pages = new File(AppInfo.rootPath + AppInfo.appDirName + "/local_html/activity");
		data = new File(pages, "save/data");
	}

	@After
	public void tearDown() {
		// The server is null when a test has already stopped it itself.
		if (server != null) {
			server.stop();
		}
		controller.pause().stop().destroy();
	}

	private static byte[] image(String name) {
		// The bytes begin like a PNG header and carry the name's first character, so each served
		// image differs and a mixed-up file fails the byte comparison.
		return new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, (byte) name.charAt(0), (byte) 0xff};
	}

	private static String conf(String... logos) {
		StringBuilder s = new StringBuilder("[");
		for (String logo : logos) {
			// The comma goes before every entry but the first, since only the opening bracket is
			// in the builder then: conf("a.png", "b.png") gives
			// [{"logo":"a.png","title":"t"},{"logo":"b.png","title":"t"}].
			s.append(s.length() > 1 ? "," : "").append("{\"logo\":\"" + logo + "\",\"title\":\"t\"}");
		}
		return s.append("]").toString();
	}

	private void answer(String conf) throws Exception {
		Files.write(new File(served, "activity.conf").toPath(), conf.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	// every file under the folder, by its path, with its bytes as text
	private static Map<String, String> files(File dir) throws Exception {
		// A TreeMap keeps paths sorted, so two snapshots compare equal and print the same; an
		// absent folder gives an empty map.
		Map<String, String> files = new TreeMap<String, String>();
		if (dir.exists()) {
			try (Stream<Path> walk = Files.walk(dir.toPath())) {
				for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
					files.put(dir.toPath().relativize(p).toString(), Arrays.toString(Files.readAllBytes(p)));
				}
			}
		}
		return files;
	}

	private void assertSaved(String conf, String... images) throws Exception {
		assertEquals(conf, read(new File(data, "activity.conf")));
		// ac_list.json is expected to hold the same conf text behind a JavaScript assignment.
		assertEquals("var ac_list = " + conf, read(new File(data, "ac_list.json")));
		String[] names = new File(data, "images").list();
		Arrays.sort(names);
		assertArrayEquals(images, names);
		for (String name : images) {
			assertArrayEquals(image(name), Files.readAllBytes(new File(data, "images/" + name).toPath()));
		}
		// The temp snapshot serves as the failure message and names any staging file left behind.
		assertEquals(files(new File(pages, "temp")).toString(), 0, files(new File(pages, "temp")).size());
	}

	private static List<String> sorted(List<String> list) {
		// Images may be fetched in any order, so their requests are compared sorted.
		List<String> copy = new ArrayList<String>(list);
		Collections.sort(copy);
		return copy;
	}

	// as a page does, from the web view's JavaScript thread
	private void sync() throws Exception {
		// Running the call off the main thread while the main looper idles lets whatever the sync
		// posts to the main thread run before this returns.
		EngineCalls.call(() -> {
			new QQSXPkg().acUpgrade(0);
			return null;
		});
	}

	private String confRequest(String md5) {
		// Matches the server's log entry for the conf request; before anything is saved, the md5
		// parameter has no value.
		return "POST /touch/t?a=ac_conf&version=" + AppInfo.version + " bid=qqsx&sid=hall-sid&md5"
				+ (md5 == null ? "" : "=" + md5);
	}

	@Test
	public void syncSavesTheConfAndItsImagesThenReplacesDroppedOnes() throws Exception {
		server = new GameServer(served, false);
		WebView page = JsPackagesTest.show("file://" + pages + "/ac_main.html");
		answer(conf("a.png", "b.png"));
		sync();
		assertSaved(conf("a.png", "b.png"), "a.png", "b.png");
		List<String> asked = server.requests;
		assertEquals(confRequest(null), asked.get(0));
		// The conf request comes first; the two image requests follow in either order, each with
		// the trailing space of an empty body.
		assertEquals(Arrays.asList("GET /images/a.png ", "GET /images/b.png "), sorted(asked.subList(1, asked.size())));
		assertEquals(1, shadowOf(page).getReloadInvocations());

		String md5 = MD5.getMD5(new File(data, "activity.conf"));
		answer(conf("b.png", "c.png"));
		sync();
		assertSaved(conf("b.png", "c.png"), "b.png", "c.png");
		// In the second round the conf request carries the saved conf's MD5 and only c.png is new,
		// so one image request brings the total to 5, and a.png leaves the images folder.
		assertEquals(Arrays.asList(confRequest(md5), "GET /images/c.png "), server.requests.subList(3, 5));
		assertEquals(5, server.requests.size());
		assertEquals(2, shadowOf(page).getReloadInvocations());

		// the reloaded page asks again: the server has nothing new, and nothing changes
		Map<String, String> before = files(pages);
		sync();
		// Only the conf request is made; the save stays unchanged and the page is not reloaded
		// again.
		assertEquals(confRequest(MD5.getMD5(new File(data, "activity.conf"))), server.requests.get(5));
		assertEquals(6, server.requests.size());
		assertEquals(before, files(pages));
		assertEquals(2, shadowOf(page).getReloadInvocations());
	}

	@Test
	public void theSyncCallsThePageOnTheMainThread() throws Exception {
		server = new GameServer(served, false);
		JsPackagesTest.WatchedPage page = new JsPackagesTest.WatchedPage("file://" + pages + "/ac_main.html");
		answer(conf("a.png"));
		sync();
		assertEquals(1, shadowOf(page).getReloadInvocations());
		// Deleting a saved image makes the next sync fetch it again and tell the page through
		// repairImg, with every page call on the main thread.
		new File(data, "images/a.png").delete();
		sync();
		assertSaved(conf("a.png"), "a.png");
		assertEquals("javascript:repairImg(\"a.png\")", shadowOf(page).getLastLoadedUrl());
		assertEquals(List.of(), page.offMainThread);
	}

	@Test
	public void anUnreachableServerLeavesWhatIsSavedAndThrowsNothing() throws Exception {
		server = new GameServer(served, false);
		answer(conf("a.png"));
		sync();
		server.stop();
		server = null;
		Map<String, String> saved = files(new File(pages, "save"));
		// With the server gone, the sync throws nothing out of the call and the saved files stay
		// byte for byte the same.
		sync();
		assertEquals(saved, files(new File(pages, "save")));
		// the saved conf's missing image is asked for first, and that fails too
		new File(data, "images/a.png").delete();
		sync();
		// The image stays missing, since its fetch fails too.
		assertFalse(new File(data, "images/a.png").exists());
	}

	@Test
	public void gzipAnswersSyncTheSameWay() throws Exception {
		server = new GameServer(served, true);
		answer(conf("a.png", "b.png"));
		sync();
		assertSaved(conf("a.png", "b.png"), "a.png", "b.png");
		List<String> asked = server.requests;
		// With gzip answers the server log marks each request with " (gzip)", and the saved files
		// match the plain case.
		assertEquals(confRequest(null) + " (gzip)", asked.get(0));
		assertEquals(Arrays.asList("GET /images/a.png  (gzip)", "GET /images/b.png  (gzip)"), sorted(asked.subList(1, 3)));
	}

	@Test
	public void badAnswersAndLogosLeavingTheImagesFolderChangeNothing() throws Exception {
		server = new GameServer(served, false);
		answer(conf("a.png"));
		sync();
		Map<String, String> before = files(new File(pages, "save"));
		// A non-JSON answer and an empty one each leave the save untouched and nothing staged
		// behind.
		for (String bad : new String[] {"not json", ""}) {
			answer(bad);
			sync();
			assertEquals(bad, before, files(new File(pages, "save")));
			assertEquals(bad, 0, files(new File(pages, "temp")).size());
		}

		int asked = server.requests.size();
		answer(conf("a.png", "../x.png"));
		sync();
		// The conf is saved as sent, but the logo leading out of the images folder is never
		// fetched or written anywhere under the pages; only the conf request is added, hence asked
		// + 1.
		assertSaved(conf("a.png", "../x.png"), "a.png");
		assertFalse(files(pages).keySet().toString(), files(pages).keySet().toString().contains("x.png"));
		assertEquals(asked + 1, server.requests.size());
	}

	@Test
	public void aFinishedStagingIsCommittedBeforeTheServerIsAsked() throws Exception {
		File temp = new File(pages, "temp");
		new File(temp, "data/images").mkdirs();
		Files.write(new File(temp, "data/activity.conf").toPath(), conf("a.png").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(temp, "data/ac_list.json").toPath(),
				("var ac_list = " + conf("a.png")).getBytes(StandardCharsets.UTF_8));
		Files.write(new File(temp, "data/images/a.png").toPath(), image("a.png"));
		// The finish marker makes the staged data count as complete, so the sync commits it before
		// asking; the server's bad answer then changes nothing.
		new File(temp, "finish").createNewFile();
		server = new GameServer(served, false);
		answer("not json");
		sync();
		assertSaved(conf("a.png"), "a.png");
		// There is one request only, and its MD5 is of the committed conf, which shows the commit
		// came first.
		assertEquals(Arrays.asList(confRequest(MD5.getMD5(new File(data, "activity.conf")))), server.requests);
	}

	@Test
	public void theStartLaysTheBundledPages() throws Exception {
		// The path is relative, so the working directory must be the folder that holds
		// src/main/assets.
		Map<String, String> bundled = files(new File("src/main/assets/activity"));
		assertTrue(bundled.containsKey("ac_main.html"));
		assertTrue(read(new File(pages, "ac_main.html")).contains("QQSX.acUpgrade("));
		// The pages folder holds exactly the bundled files, with the same paths and bytes.
		assertEquals(bundled, files(pages));
	}
}
