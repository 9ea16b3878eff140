/*
 * Runs the converter from the command line. It declares the options, parses them, checks that an
 * SVG input and at least one output were chosen, and picks the number format, defaulting to FP32.
 * It then builds one printer per requested output and loads build properties into the system
 * properties. One SVG parser feeds every printer the image size, each path in order and a final
 * end call. Most failed checks print the synopsis and return before any output is written.
 */
package com.bravetor.svg2vg;

import com.bravetor.arguments.ArgumentParser;
import com.bravetor.arguments.GenericArgument;
import com.bravetor.arguments.ToggleArgument;
import com.bravetor.arguments.UnexpectedArgumentException;
import com.bravetor.svg2vg.printers.ImmutablesPrinter;
import com.bravetor.svg2vg.printers.InfoPrinter;
import com.bravetor.svg2vg.printers.JavaPrinter;
import com.bravetor.svg2vg.printers.PrinterBase;
import com.bravetor.svg2vg.vglite.VGPath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class Main {

	/**
	 * version key in property file.
	 */
	public static final String VERSION_KEY = "svg2mvg.version";

	public static void main(String[] args) throws Exception {
		// arguments handling
		ArgumentParser argParser = new ArgumentParser(
				"java -jar svg2mvg.jar", 
				"--svg \"<path-to-svg-directory>/image.svg\" [--folder \"<path-to-output-directory>\"] {--immutables myimmutable.xml | --class my.package.Class} [--format FORMAT] [--pathinfo] [--verbose]"
		);
		// A null short name leaves this option only its long form, so it must be written as --svg.
		GenericArgument<String> inputFileArg = new GenericArgument<>(
				argParser,
				String.class,
				"SVG input file",
				null,
				"svg"
		);
		GenericArgument<String> outputClassArg = new GenericArgument<>(
				argParser,
				String.class,
				"output class fully qualified name (my.package.Class)",
				"c",
				"class"
		);
		GenericArgument<String> outputImmutableFileArg = new GenericArgument<>(
				argParser,
				String.class,
				"output immutables file name (myImmutable.xml)",
				"i",
				"immutables"
		);
		GenericArgument<String> folderArg = new GenericArgument<>(
				argParser,
				String.class,
				"output folder",
				"f",
				"folder"
		);
		// When unset, the format falls back to FP32 below; Format.parse matches the text exactly,
		// so "s16" is rejected.
		GenericArgument<String> formatArg = new GenericArgument<>(
				argParser,
				String.class,
				"output format: one of \"S8\", \"S16\", \"S32\", \"FP32\" (default)",
				null,
				"format"
		);
		ToggleArgument infoArg = new ToggleArgument(
				argParser,
				"print path information",
				null,
				"pathinfo"
		);
		ToggleArgument verboseArg = new ToggleArgument(
				argParser,
				"verbose mode",
				null,
				"verbose"
		);
		// Help is checked before the parse error below, so --help prints the synopsis even when
		// other tokens were rejected.
		ToggleArgument helpArg = new ToggleArgument(
				argParser,
				"this help",
				null,
				"help"
		);
		// parse arguments
		boolean error = false;
		try {
			// parse returns false for an empty argument list or a malformed option, and that
			// becomes error here.
			error =! argParser.parse(args);
		} catch (UnexpectedArgumentException e) {
			System.err.println("An unexpected argument has been found: " + e.getArgument());
			error = true;
		} catch (Exception e) {
			System.err.println("Unexpected exception when parsing command line: ");
			e.printStackTrace();
			error = true;
		}
		// check arguments
		if (helpArg.isSet()) {
			argParser.printSynopsis();
			return;
		}
		if (error) {
			argParser.printSynopsis();
			return;
		}
		if (inputFileArg.getValue() == null) {
			System.err.println("Please add input SVG (--" + inputFileArg.getLongName() + ").");
			argParser.printSynopsis();
			return;
		}
		String inputFile = inputFileArg.getValue();
		File svgFile = new File(inputFile);
		String imageName = svgFile.getName();
		// For example, "--format S16" yields VG_LITE_S16 at two bytes per unit, and no --format
		// gives VG_LITE_FP32.
		Format format = null;
		String formatValue = formatArg.getValue();
		if (formatValue != null) {
			format = Format.parse(formatValue);
			if (format == null) {
				System.err.println("Wrong format: " + formatValue);
				argParser.printSynopsis();
				return;
			}
		} else {
			format = Format.VG_LITE_FP32;
		}
		// create printers
		ArrayList<PrinterBase> printers = new ArrayList<>();
		String outputClassName = outputClassArg.getValue();
		if (outputClassName != null) {
			try {
				// folderArg.getValue() is passed as is, which is null when --folder is absent.
				JavaPrinter javaPrinter = new JavaPrinter(folderArg.getValue(), outputClassName, imageName, format);
				printers.add(javaPrinter);
			} catch (InvalidOutputException e) {
				// Output errors are printed to standard output and end the run without the
				// synopsis.
				System.out.println(e.getMessage());
				return;
			}
		}
		String outputImmutableFilePath = outputImmutableFileArg.getValue();
		if (outputImmutableFilePath != null) {
			try {
				ImmutablesPrinter immutablesPrinter = new ImmutablesPrinter(folderArg.getValue(), outputImmutableFilePath, imageName, format);
				printers.add(immutablesPrinter);
			} catch (InvalidOutputException e) {
				System.out.println(e.getMessage());
				return;
			}
		}
		if (infoArg.isSet()) {
			printers.add(new InfoPrinter());
		}
		// --pathinfo alone passes this check, because the info printer is added before it.
		if (printers.isEmpty()) {
			System.err.println("Please choose an output (--" + outputImmutableFileArg.getLongName() + " or --" + outputClassArg.getLongName() + ").");
			argParser.printSynopsis();
			return;
		}

		// Properties are loaded only after every check has passed, just before the SVG is read.
		readProperties();
		System.out.println("Start parsing of: " + inputFile);
		// One parser instance serves every printer below.
		SVGParser parser = new SVGParser(inputFile, verboseArg.isSet());
		// print files
		for (PrinterBase printer : printers) {
			// Each printer receives init, then every path in order, then end, before the next
			// printer starts.
			printer.init(parser.getSVGWidth(), parser.getSVGHeight());
			for (VGPath path : parser.getPaths()) {
				printer.print(path);
			}
			printer.end();
		}
		System.out.println("BUILD SUCCESSFUL");
	}

	/**
	 * Reads the contents of the {@link InputStream} and set it into the
	 * {@link System} properties.
	 */
	private static void readProperties() {
		// The resource is looked up at the classpath root and closed by try-with-resources; its
		// keys are added to the JVM-wide system properties.
		try (InputStream resource = Main.class.getResourceAsStream("/svg2mvg.properties")) {
			Properties properties = System.getProperties();
			properties.load(resource);
		} catch (IOException e) {
			// A read failure is only printed, and the conversion still goes on.
			e.printStackTrace();
		}
	}

}
