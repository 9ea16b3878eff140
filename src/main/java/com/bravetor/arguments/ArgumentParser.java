/*
 * Holds option and positional argument definitions and walks a command-line array token by token,
 * handing each token to the matching definition. Tokens starting with "--" are looked up by long
 * name, tokens starting with "-" by short name, and any other token takes the next unused
 * positional definition in the order they were added. The token array and cursor are kept in
 * fields so that consume() can hand further tokens to the definition being parsed. Definitions
 * must be added before parse is called.
 */
package com.bravetor.arguments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class ArgumentParser {
	private final String programName;
	private final String commandLineSyntax;

	private final Map<String, ArgumentBase> shortCollection=new HashMap<>();
	private final Map<String, ArgumentBase> longCollection=new HashMap<>();
	/**
	 * Positional definitions in the order they were added. parse removes each one as it is used,
	 * so a second parse on the same instance, or printSynopsis after parsing, sees only those
	 * left.
	 */
	private final Queue<ArgumentBase> positionalCollection=new LinkedList<>();
	private String[] args;
	/**
	 * Cursor into args, shared by parse and consume; it points at the next token not yet read.
	 */
	private int index;
	public ArgumentParser(String programName, String commandLineSyntax) {
		super();
		this.programName = programName;
		this.commandLineSyntax = commandLineSyntax;
	}
	
	public void printSynopsis() {
		System.out.print("Usage: "+programName+" "+commandLineSyntax);
		for(int i = 1; i<=positionalCollection.size(); i++) {
			System.out.print("ARG"+i+" ");
		}
		System.out.println();
		System.out.println();
		if(!shortCollection.isEmpty()) {
			System.out.println("short options:");
			for (String key:shortCollection.keySet()) {
				ArgumentBase arg=shortCollection.get(key);
				System.out.println("-"+arg.getShortName()+": "+arg.getDescription());
			}
			System.out.println();
		}
		if(!longCollection.isEmpty()) {
			System.out.println("long options:");
			for (String key:longCollection.keySet()) {
				ArgumentBase arg=longCollection.get(key);
				System.out.println("--"+arg.getLongName()+": "+arg.getDescription());
			}	
			System.out.println();
		}
		if(!positionalCollection.isEmpty()) {
			System.out.println("positional arguments:");
			Iterator<ArgumentBase> lIter = positionalCollection.iterator();
			for(int i = 1; lIter.hasNext(); i++) {
				System.out.println("ARG"+i+": "+lIter.next().getDescription());
			}	
		}
	}
	
	public boolean parse(String[] args) throws Exception {
		ArgumentBase arg;
		index = 0;
		this.args = args;
		if (args.length==0) {
			System.err.println("No argument found.");
			return false;
		}
		// The loop body runs at least once, which relies on the empty case having returned above.
		do {
			String argString = args[index];
			if (argString.startsWith("--")) {
				arg = longCollection.get(argString.substring(2));
				index++;
			}
			else if (argString.startsWith("-")) {
				arg = shortCollection.get(argString.substring(1));
				index++;
			} 
			else {
				// The index is not advanced here, so the positional token is still at args[index]
				// when arg.parse runs.
				arg = positionalCollection.poll();
			}
			if (arg==null)
				throw new UnexpectedArgumentException(argString);
			try {
				arg.parse();
			} catch (ArrayIndexOutOfBoundsException e) {
				System.err.println("Malformed argument.");
				return false;
			}
		}
		while(index < args.length);	
		return true;
	}
	
	
	
	/**
	 * Returns the current token and moves the cursor past it; throws
	 * ArrayIndexOutOfBoundsException once every token is read.
	 */
	public String consume() {
		return args[index++];
	}
	
	/**
	 * An option with both names goes into both maps; a later option with the same name replaces
	 * the earlier entry.
	 */
	public void add(ArgumentBase argument) {
		if (argument.isPositional())
			positionalCollection.add(argument);
		else {
			String shortName = argument.getShortName();
			String longName = argument.getLongName();
			if (shortName != null) {
				shortCollection.put(shortName, argument);
			}
			if (longName != null) {
				longCollection.put(longName, argument);
			}
		}	
	}
	
	/**
	 * Integer text such as "12a" throws NumberFormatException; Boolean yields true only for "true"
	 * in any case, so "yes" gives false.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getValueFromStr(String valueString, Class<T> returnType) throws Exception {
		if (returnType.equals(Integer.class))
			return (T) new Integer(valueString);
		if (returnType.equals(Boolean.class))
			return (T) new Boolean(valueString);
		if (returnType.equals(String.class))
			return (T) valueString;
		throw new Exception("Unsupported type");
	}
}
