package com.renmelio.gtravel.config;

/**
 * Server addresses. Every URL points at one server, set by the system property
 * "gtravel.server" (default http://localhost:8765, no trailing slash). The fields are not final
 * because the screens switch them at run time (for example Activity_Guide by country).
 */
public class ServerConfig {
	/**
	 * Read once, when the class is first used. A later System.setProperty leaves these fields
	 * unchanged.
	 */
	public static String SERVER = System.getProperty("gtravel.server",
			"http://localhost:8765");

	public static String baseUrl = SERVER;
	public static String defaultBaseUrl = SERVER;
	public static String deBaseUrl = SERVER;
	public static String apiUrl = SERVER;
	public static String cnApiUrl = SERVER;
	public static String deApiUrl = SERVER;

	/**
	 * These are all fixed at load time. Reassigning SERVER afterwards does not update them.
	 */
	public static String imageUrl = SERVER + "/images";
	public static String cnImageUrl = SERVER + "/images";
	public static String deImageUrl = SERVER + "/images";
	public static String shareUrl = SERVER + "/images";
	public static String cnShareUrl = SERVER + "/images";

	// 合作伙伴页面
	public static String lufUrl = SERVER + "/lufthansagroup";
	public static String defaultLufUrl = SERVER + "/lufthansagroup";
	public static String gerUrl = SERVER + "/germany-travel";
	public static String defaultGerUrl = SERVER + "/germany-travel";
	public static String deUrl = SERVER + "/germany-travel";
}
