/*
 * Tests ArgumentParser with four arguments on one parser: two positionals, a valued option with
 * both names and a toggle with only a short name. The order in which the positionals are
 * constructed fixes their order on the command line and in the synopsis. JUnit builds a new
 * instance per test method, so each test starts from fresh, unparsed arguments.
 */
package com.bravetor.arguments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ArgumentParserTest {

	ArgumentParser parser = new ArgumentParser("prog", "[options] ");
	GenericArgument<String> first = new GenericArgument<>(parser, String.class, "first file", null, null);
	GenericArgument<Integer> second = new GenericArgument<>(parser, Integer.class, "count", null, null);
	GenericArgument<String> name = new GenericArgument<>(parser, String.class, "a name", "n", "name");
	ToggleArgument flag = new ToggleArgument(parser, "a flag", "x", null);

	@Test
	void optionsByEitherNameAndPositionalsInOrder() throws Exception {
		assertTrue(parser.parse(new String[] { "a.txt", "--name", "v", "7", "-x" }));
		assertEquals("a.txt", first.getValue());
		assertEquals(7, second.getValue());
		assertEquals("v", name.getValue());
		assertTrue(flag.isSet());
		// A second parse on the same parser is expected to succeed without the positionals and to
		// overwrite the option's earlier value.
		assertTrue(parser.parse(new String[] { "-n", "w" }));
		assertEquals("w", name.getValue());
	}

	@Test
	void unknownSurplusAndMissingValuesAreRefused() throws Exception {
		assertEquals("--y", assertThrows(UnexpectedArgumentException.class, () -> parser.parse(new String[] { "--y" })).getArgument());
		// The tokens a and 1 fill both positionals, so c is the surplus token.
		assertEquals("c", assertThrows(UnexpectedArgumentException.class, () -> parser.parse(new String[] { "a", "1", "c" })).getArgument());
		// An option missing its value, and an empty command line, make parse return false instead
		// of throwing.
		assertFalse(parser.parse(new String[] { "--name" }));
		assertFalse(parser.parse(new String[0]));
		ArgumentParser other = new ArgumentParser("p", "");
		// Construction with Double succeeds; the type is refused only when parse reads the value.
		new GenericArgument<>(other, Double.class, "d", "d", null);
		assertEquals("Unsupported type", assertThrows(Exception.class, () -> other.parse(new String[] { "-d", "1" })).getMessage());
		assertNull(new GenericArgument<>(other, String.class, "e", "e", null).getValue());
	}

	@Test
	void synopsisListsEveryArgument() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so later tests print
		// normally even if printSynopsis throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			parser.printSynopsis();
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString();
		assertTrue(text.startsWith("Usage: prog [options] ARG1 ARG2 \n\nshort options:\n"), text);
		assertTrue(text.contains("-n: a name\n") && text.contains("-x: a flag\n"), text);
		assertTrue(text.contains("long options:\n--name: a name\n\n"), text);
		assertTrue(text.endsWith("positional arguments:\nARG1: first file\nARG2: count\n"), text);
	}
}
