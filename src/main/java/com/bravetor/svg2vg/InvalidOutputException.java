/*
 * Unchecked exception whose message Main prints before stopping the run.
 */
package com.bravetor.svg2vg;

@SuppressWarnings({ "serial", "javadoc" })
public class InvalidOutputException extends RuntimeException {

	public InvalidOutputException(String message) {
		super(message);
	}

}
