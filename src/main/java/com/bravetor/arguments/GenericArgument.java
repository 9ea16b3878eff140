package com.bravetor.arguments;

/**
 * An argument that takes one value of the given type; the value is null until it is parsed.
 */
public class GenericArgument<T> extends ArgumentBase {
	private final Class<T> type;
	private T value;

	public GenericArgument(ArgumentParser parser, Class<T> type, String description, String shortName, String longName) {
		super(parser, description, shortName, longName);
		this.type = type;
	}

	@Override
	public void parse() throws Exception {
		value = ArgumentParser.getValueFromStr(parser.consume(), type);
	}

	public T getValue() {
		return value;
	}
}
