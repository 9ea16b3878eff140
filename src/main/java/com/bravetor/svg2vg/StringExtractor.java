/*
 * Reads numbers and coordinate pairs from a string through one cursor, index, that every method
 * advances. extractPoint skips an optional comma, reads a number, skips another optional comma and
 * reads a second number, leaving the cursor after any whitespace so that callers can loop until
 * done(). For "10,20 30,40" the first call returns (10,20) with the cursor on '3'.
 */
package com.bravetor.svg2vg;

import com.bravetor.svg2vg.vglite.VGPoint;

public class StringExtractor {
	
	private int index = 0;
	private final String string;
	
	public StringExtractor(String input) {
		this.string = input;
	}
	
	/**
	 * Running past the end is caught, which leaves index equal to the string length.
	 */
	private void flushWhitespaces() {
		try {
			while (true) {
				if (!Character.isWhitespace(string.charAt(index))) {
					break;
				}
				index++;
			}
		} catch (StringIndexOutOfBoundsException e) {}
	}
	
	private char currentChar() {
		return string.charAt(index);
	}
	
	private char getChar(int pIndex) {
		return string.charAt(pIndex);
	}
	
	private double extractDouble() {
		flushWhitespaces();
		char c = currentChar();
		// Only '-', '.' or a digit starts a number; anything else throws. An exponent stops the
		// scan, so "1e5" reads as 1, and so does a second dot, so "0.5.5" reads as 0.5 then .5.
		if ('-' == c || '.' == c || Character.isDigit(c)) {
			int lIndex = index;
			try {
				do {
					lIndex += 1;
					c = getChar(lIndex);
				} while (Character.isDigit(c) || '.' == c && string.lastIndexOf('.', lIndex - 1) < index);
			} catch (StringIndexOutOfBoundsException e) {}
			// A lone "-" or "." reaches parseDouble and throws NumberFormatException; "5-3" reads
			// as 5 and then -3.
			double d = Double.parseDouble(string.substring(index, lIndex));
			index = lIndex;
			flushWhitespaces();
			return d;
		} else {
			throw new RuntimeException("Unexpected character: \'"+c+"\'");
		}
	}
	
	private void flushChar(char pChar) {
		if (',' == currentChar()) {
			index++;
		}
	}
	
	public VGPoint extractPoint() {
		flushChar(',');
		double x = extractDouble();
		flushChar(',');
		double y = extractDouble();
		return new VGPoint(x,y);
	}
	
	public boolean done() {
		if (index >= string.length()) {
			return true;
		}
		return false;
	}

}
