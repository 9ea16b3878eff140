package com.bravetor.arguments;

/**
 * An argument known to an {@link ArgumentParser}: an option with a short and/or long name, or a
 * positional argument when it has neither. It registers itself with its parser when created.
 */
public abstract class ArgumentBase {
	protected final ArgumentParser parser;
	private final String description;
	private final String shortName;
	private final String longName;

	public ArgumentBase(ArgumentParser parser, String description, String shortName, String longName) {
		this.parser = parser;
		this.description = description;
		this.shortName = shortName;
		this.longName = longName;
		parser.add(this);
	}

	public String getShortName() {
		return shortName;
	}

	public String getLongName() {
		return longName;
	}

	public String getDescription() {
		return description;
	}

	public boolean isPositional() {
		return shortName == null && longName == null;
	}

	/**
	 * Reads the argument's value, if it takes one, with {@link ArgumentParser#consume()}.
	 */
	public abstract void parse() throws Exception;
}
