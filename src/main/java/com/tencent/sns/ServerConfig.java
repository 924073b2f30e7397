/*
 * Gives the game server's url and image server's url from a properties resource. The resource is
 * loaded lazily on the first call, and that one table serves every later call. A key that is not
 * present gives null.
 */
package com.tencent.sns;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The game server's addresses, from server.properties beside this class.
 */
public class ServerConfig {
	private static Properties properties;

	/**
	 * synchronized, so callers that arrive together on the first call load the file only once. An
	 * IOException is rethrown unchecked.
	 */
	private static synchronized String read(String key) {
		if (properties == null) {
			properties = new Properties();
			try {
				InputStream in = ServerConfig.class.getResourceAsStream("server.properties");
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return properties.getProperty(key);
	}

	public static String getServerUrl() {
		return read("server_url");
	}

	public static String getImageServerUrl() {
		return read("image_server_url");
	}
}
