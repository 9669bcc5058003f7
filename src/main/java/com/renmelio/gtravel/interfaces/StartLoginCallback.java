package com.renmelio.gtravel.interfaces;

/**
 * Drives the login screen's buttons and spinner (states as Activity_Register handles them).
 */
public interface StartLoginCallback {
	void startLogin(int state, String msg);
}
