package com.ValsaRel.common.exception;

/**
 * Thrown when an action needs a gold (premium) membership the user does not have; the message is
 * the text shown to the user.
 */
public class NonGoldException extends Exception {

	private static final long serialVersionUID = 1L;

	public NonGoldException(String message) {
		super(message);
	}
}
