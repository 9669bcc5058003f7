package com.renmelio.gtravel.config;

/**
 * Address of the hot lines list (POST index, count). Taken from ServerConfig.baseUrl when
 * this class is first used.
 */
public class HotLineUrlConfig {
	/**
	 * Fixed when the class loads, so a later change to baseUrl does not reach it.
	 */
	public static String url = ServerConfig.baseUrl + "/api/hotlines";
}
