// Stand-in for the Weibo SDK (com.sina.weibo.sdk, outside library): no Weibo app is here.
// Thrown when Weibo cannot share (here: always, from checkEnvironment).
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboShareException(String message) {
		super(message);
	}
}
