package com.bravetor.arguments;

/**
 * An option that takes no value and is set when it is given.
 */
public class ToggleArgument extends ArgumentBase {
	private boolean set;

	public ToggleArgument(ArgumentParser parser, String description, String shortName, String longName) {
		super(parser, description, shortName, longName);
	}

	@Override
	public void parse() {
		set = true;
	}

	public boolean isSet() {
		return set;
	}
}
