package com.renmelio.gtravel.util;

/**
 * What the share in progress is (set by the web screens before a share).
 */
public class ShareState {
	public static int shareType = 0;
}
