package com.renmelio.gtravel.interfaces;

/**
 * Result of a login request: state 1 with the answer body, state 0 with an error message.
 */
public interface LoginCallback {
	/**
	 * LoginTask calls this on the main thread, with state 0 or 1 only.
	 */
	void loginState(int state, String msg);
}
