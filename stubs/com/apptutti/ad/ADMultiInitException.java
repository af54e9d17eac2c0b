/*
 * Stand-in for the ad service's exception, thrown by the ADManager stand-in when init is called
 * a second time.
 */
package com.apptutti.ad;

public class ADMultiInitException extends Exception {
	public ADMultiInitException(String message) {
		super(message);
	}
}
