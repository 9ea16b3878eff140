package com.bravetor.arguments;

/**
 * Thrown for a token that matches no option and no remaining positional argument.
 */
@SuppressWarnings("serial")
public class UnexpectedArgumentException extends Exception {
	private final String argument;

	public UnexpectedArgumentException(String argument) {
		super(argument);
		this.argument = argument;
	}

	public String getArgument() {
		return argument;
	}
}
