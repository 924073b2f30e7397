/*
 * A plain stand-in for the game's server, which is not rebuilt: the JDK's HttpServer on 127.0.0.1
 * at the port of server.properties. It answers the ac_conf request with the activity.conf of the
 * folder it serves, or with nothing when the posted md5 is that file's, and the image requests
 * with that folder's files, gzip-encoded when it was told to compress and the request accepts
 * gzip. It keeps the requests it was asked.
 * By hand: java ... com.tencent.sns.GameServer folder [gzip]   (runs until killed)
 */
package com.tencent.sns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.algorithm.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class GameServer {
	private final HttpServer server;
	private final File folder;
	private final boolean gzip;
	private final String imagePath = URI.create(ServerConfig.getImageServerUrl()).getPath() + "/";
	// each request as "METHOD path?query body", with " (gzip)" when the answer was compressed
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public GameServer(File folder, boolean gzip) throws IOException, InterruptedException {
		this.folder = folder;
		this.gzip = gzip;
		int port = URI.create(ServerConfig.getServerUrl()).getPort();
		// waits a little for the port when another run still holds it
		long deadline = System.currentTimeMillis() + 10000;
		HttpServer bound = null;
		while (bound == null) {
			try {
				bound = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		server = bound;
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		URI uri = exchange.getRequestURI();
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		boolean zip = gzip && accept != null && accept.contains("gzip");
		requests.add(exchange.getRequestMethod() + " " + uri + " " + body + (zip ? " (gzip)" : ""));
		String path = uri.getPath();
		File file = null;
		boolean unchanged = false;
		if (path.equals("/touch/t") && ("&" + uri.getQuery() + "&").contains("&a=ac_conf&")) {
			file = new File(folder, "activity.conf");
			unchanged = ("&" + body + "&").contains("&md5=" + MD5.getMD5(file) + "&");
		} else if (path.startsWith(imagePath) && path.indexOf('/', imagePath.length()) < 0) {
			file = new File(folder, path.substring(imagePath.length()));
		}
		// one connection a request, so that no client keeps one that a stopped server closed
		exchange.getResponseHeaders().set("Connection", "close");
		if (file == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] data = unchanged ? new byte[0] : Files.readAllBytes(file.toPath());
		if (zip) {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
				out.write(data);
			}
			data = packed.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: GameServer folder [gzip]");
			System.exit(2);
		}
		new GameServer(new File(args[0]), args.length > 1 && args[1].equals("gzip"));
		System.out.println("serving " + args[0] + " at " + ServerConfig.getServerUrl());
	}
}
