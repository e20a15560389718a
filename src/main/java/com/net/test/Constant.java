/*
 * Holds shared public static strings: a version code, plus names for an interval and for web page,
 * video, ping and download test data or configs.
 */
package com.net.test;

public class Constant {
	public static String VERSION_CODE = "2.11";
	public static String INTERVAL = "interval";
	public static String WEB_PAGE_TEST_DATA = "WebPageTestData";
	public static String VIDEO_TEST_DATA = "VideoTestData";
	public static String WEB_PAGE_TEST_CONFIG = "webPageTestConfig";
	public static String VIDEO_TEST_CONFIG = "videoTestConfig";
	public static String PING_TEST_CONFIG = "pingTestConfig";
	public static String DOWN_LOAD_TEST_CONFIG = "doownLoadTestConfig";

}
