/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.lannefen;

public class SeriesLoadException extends RuntimeException {
	public SeriesLoadException(String message) {
		super(message);
	}
}
