package com.tencent.app;

/**
 * Where the game keeps its files and which version it is; ActivityMain sets these at start.
 */
public class AppInfo {
	// the external storage root, without a trailing separator
	public static String sdcardPath;
	// the folder that holds the game's folder: sdcardPath + "/"
	public static String rootPath;
	// the game's folder under rootPath
	public static String appDirName;
	// the game's folder with a trailing separator: rootPath + appDirName + "/"
	public static String basePath;
	// the resource folder under basePath
	public static String resourcePath;
	// the app's version name
	public static String version;
}
