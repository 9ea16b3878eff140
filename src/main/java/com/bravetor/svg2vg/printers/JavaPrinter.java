/*
 * Generates a Java source file whose class rebuilds the SVG's paths at runtime as VGLite path
 * objects. The constructor resolves the package, class name and target file; `init` opens the
 * writer and emits the class header and constructor. Each path then follows the same cycle:
 * `startPath` opens a static create method, `moveTo`/`lineTo`/`quadTo`/`cubicTo`/`close` emit
 * buffer calls and track the pen and bounding box, and `finishPath` emits the fill and closes the
 * method. `end` emits `createPaths`, which calls every create method in order, then closes the
 * class and the writer. The calls must come in that order, since the writer, indent, pen, bounds
 * and collected names are shared state.
 */
package com.bravetor.svg2vg.printers;

import com.bravetor.svg2vg.Format;
import com.bravetor.svg2vg.InvalidOutputException;
import com.bravetor.svg2vg.SVGColor;
import com.bravetor.svg2vg.SVGGradient;
import com.bravetor.svg2vg.SVGGradientStop;
import com.bravetor.svg2vg.SVGStyle;
import com.bravetor.svg2vg.vglite.VGClose;
import com.bravetor.svg2vg.vglite.VGCommandBase;
import com.bravetor.svg2vg.vglite.VGCubicTo;
import com.bravetor.svg2vg.vglite.VGLineTo;
import com.bravetor.svg2vg.vglite.VGMoveTo;
import com.bravetor.svg2vg.vglite.VGPoint;
import com.bravetor.svg2vg.vglite.VGQuadTo;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JavaPrinter extends PrinterBase {

	/**
	 * Derived from the qualified class name, e.g. folder "out" and "a.b.Logo" give
	 * out/a/b/Logo.java.
	 */
	private final File outputFile;
	private final String className;
	/**
	 * Null when the class name has no dot, in which case no package statement is emitted.
	 */
	private final String packageArg;
	private final Format format;
	/**
	 * Simple name of the buffer class used in the emitted code and its import, chosen by the
	 * coordinate format.
	 */
	private final String pathBufferClass;
	private final String imageName;

	/**
	 * Null until `init`, so every write method depends on `init` having run first.
	 */
	private BufferedWriter writer;
	private int indent;
	/**
	 * Cached run of `indent` tabs, prefixed to every emitted line.
	 */
	private String indentStr;
	/**
	 * Suffixes of the emitted create methods, in the order paths were started; `end` uses this
	 * order for the array indices.
	 */
	private final List<String> pathClassNames;
	/**
	 * Counter for names given to paths with an empty id, giving path0, path1 and so on.
	 */
	private int generatedNameCount;
	/**
	 * Pen position in path coordinates, used to turn relative points into absolute ones for the
	 * bounds.
	 */
	private double currentX;
	private double currentY;
	/**
	 * Bounding box of the current path, reset by `startPath` to extremes so the first point
	 * replaces them.
	 */
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;

	public JavaPrinter(String outputFolder, String outputClass, String imageName, Format format) {
		this.imageName = imageName;
		this.format = format;
		this.pathBufferClass = getPathBuffer(format);
		this.indent = 0;
		genIndentString();

		// "a.b.Logo" splits into package "a.b" and class "Logo"; "Logo" alone has no package.
		int lastSeparatorIndex = outputClass.lastIndexOf('.');
		if (lastSeparatorIndex != -1) {
			className = outputClass.substring(lastSeparatorIndex + 1);
			packageArg = outputClass.substring(0, lastSeparatorIndex);
		} else {
			className = outputClass;
			packageArg = null;
		}

		outputFile = getOutputFile(outputFolder, outputClass);
		pathClassNames = new ArrayList<>();

		// Creates the package folders up front, so a failure surfaces here as an
		// `InvalidOutputException` and not later in `init`.
		File parentFolder = outputFile.getParentFile();
		if (!parentFolder.exists()) {
			if (!parentFolder.mkdirs()) {
				throw new InvalidOutputException("Invalid output parameters for Java. " + outputFile.getAbsolutePath() + " cannot be written."); //$NON-NLS-2$
			}
		}

	}

	private static File getOutputFile(String outputFolder, String outputClass) {
		// With no folder given, the file goes under the process working directory.
		if (outputFolder == null) {
			outputFolder = System.getProperty("user.dir");
		}
		String outputPath = outputFolder + File.separatorChar + outputClass.replace(".", File.separator) + ".java"; //$NON-NLS-1$ //$NON-NLS-2$
		return new File(outputPath);
	}

	private String getPathBuffer(Format format) {
		switch (format) {
			case VG_LITE_S8:
				return "PathBufferS8"; //$NON-NLS-1$
			case VG_LITE_S16:
				return "PathBufferS16"; //$NON-NLS-1$
			case VG_LITE_S32:
				return "PathBufferS32"; //$NON-NLS-1$
			// Any format other than the three signed integer ones uses the float buffer.
			default:
				return "PathBufferFP32"; //$NON-NLS-1$
		}
	}

	/**
	 * Flattens the command's points into "x, y" pairs joined by ", ", e.g. (1,2),(3,4) in S32 give
	 * "1, 2, 3, 4"; a command with no points gives an empty argument list.
	 */
	private String printPoints(VGCommandBase cmd) {
		String pointsStr = ""; //$NON-NLS-1$
		String separator = ""; //$NON-NLS-1$
		for (VGPoint p : cmd) {
			pointsStr += separator;
			pointsStr += printPoint(p.getX());
			separator = ", "; //$NON-NLS-1$
			pointsStr += separator;
			pointsStr += printPoint(p.getY());
		}
		return pointsStr;
	}

	private String printPoint(double value) {
		// The cast truncates toward zero, e.g. 3.7 becomes 3 and -3.7 becomes -3; the byte and
		// short literals carry an explicit cast because Java does not narrow int literals passed
		// as method arguments.
		switch (format) {
			case VG_LITE_S8:
				return "(byte) " + Byte.toString((byte) value); //$NON-NLS-1$
			case VG_LITE_S16:
				return "(short) " + Short.toString((short) value); //$NON-NLS-1$
			case VG_LITE_S32:
				return Integer.toString((int) value);
			default:
				return (float) value + "f"; //$NON-NLS-1$
		}
	}

	private void write(String str) throws IOException {
		writer.append(indentStr + str + "\n"); //$NON-NLS-1$
	}

	private void writeNewLine() throws IOException {
		write(""); //$NON-NLS-1$
	}

	private void genIndentString() {
		// Builds `indent` NUL characters and turns each into a tab, e.g. indent 2 gives two tabs;
		// begin and end calls must pair so the indent never goes negative.
		indentStr = new String(new char[indent]).replace("\0", "\t"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void incrementIndent() {
		indent++;
		genIndentString();
	}

	private void decrementIndent() {
		indent--;
		genIndentString();
	}

	private void writeBeginClass(String className, String visibility, String extendsClass) throws IOException {
		String instruction = visibility + " class " + className; //$NON-NLS-1$
		if (extendsClass != null) {
			instruction += " extends " + extendsClass; //$NON-NLS-1$
		}
		write(instruction + " {"); //$NON-NLS-1$
		incrementIndent();
	}

	private void writeBeginMethod(String method) throws IOException {
		write(method + " {"); //$NON-NLS-1$
		incrementIndent();
	}

	private void writeEndMethod() throws IOException {
		decrementIndent();
		write("}"); //$NON-NLS-1$
	}

	private void writeEndClass() throws IOException {
		decrementIndent();
		write("}"); //$NON-NLS-1$
	}

	@Override
	public void init(float imageWidth, float imageHeight) throws Exception {
		// Overwrites any existing file rather than appending.
		writer = new BufferedWriter(new FileWriter(outputFile, false));

		if (packageArg != null) {
			write("package " + packageArg + ";"); //$NON-NLS-1$ //$NON-NLS-2$
			writeNewLine();
		}

		write("import com.bravetor.vivante.utils.ColoredPath;"); //$NON-NLS-1$
		write("import com.bravetor.vivante.utils.GradientPath;"); //$NON-NLS-1$
		write("import com.bravetor.vivante.utils.Path;"); //$NON-NLS-1$
		write("import com.bravetor.vivante.utils." + pathBufferClass + ";"); //$NON-NLS-1$ //$NON-NLS-2$
		write("import com.bravetor.vivante.utils.SvgImage;"); //$NON-NLS-1$
		write("import com.verisilicon.vivante.vg_lite;"); //$NON-NLS-1$
		write("import com.verisilicon.vivante.vg_lite_gradient;"); //$NON-NLS-1$
		write("import com.verisilicon.vivante.vg_lite_matrix;"); //$NON-NLS-1$
		write("import com.verisilicon.vivante.vg_lite_path;"); //$NON-NLS-1$
		writeNewLine();

		write("import ej.microui.display.GraphicsContext;"); //$NON-NLS-1$
		writeNewLine();

		write("/**"); //$NON-NLS-1$
		// Concatenating an unset version property yields the text "null" in the emitted comment.
		write(" * Generated by SVG tool " + System.getProperty("svg2mvg.version") + " from \"" + imageName + "\"" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ " with {@link vg_lite_path#" + format + "} format."); //$NON-NLS-1$ //$NON-NLS-2$

		write(" */"); //$NON-NLS-1$

		writeBeginClass(className, "public", "SvgImage"); //$NON-NLS-1$ //$NON-NLS-2$
		writeNewLine();

		writeBeginMethod("public " + className + "()"); //$NON-NLS-1$ //$NON-NLS-2$
		// Relies on `end` later emitting the `createPaths` method this constructor calls.
		write("super(createPaths());"); //$NON-NLS-1$
		writeEndMethod();
	}

	@Override
	public void startPath() throws IOException {
		// The pen starts at the origin for every path, so a leading relative move is measured from
		// (0,0).
		currentX = 0;
		currentY = 0;
		minX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;
		// An empty id gets a generated name, so firstToUpperCase never sees an empty string.
		// Dashes, dots and colons become underscores so the name can be part of a Java
		// identifier. For example, "my-path" becomes createMy_path.
		String pathClassName = getName(this.path.getID());
		pathClassName = firstToUpperCase(pathClassName);
		this.pathClassNames.add(pathClassName);
		writeNewLine();
		// Each path becomes its own static method; the buffer `pb` declared below receives every
		// command until `finishPath`.
		writeBeginMethod("private static Path create" + pathClassName + "()"); //$NON-NLS-1$ //$NON-NLS-2$
		write("/* Printing path '" + this.path.getID() + "' */"); //$NON-NLS-1$ //$NON-NLS-2$
		write(pathBufferClass + " pb = new " + pathBufferClass + "();"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String getName(String id) {
		if (id.isEmpty()) {
			return generateName("path"); //$NON-NLS-1$
		}
		return id.replaceAll("[-.:]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String generateName(String prefix) {
		return prefix + generatedNameCount++;
	}

	private String firstToUpperCase(String name) {
		// E.g. "logo" becomes "Logo"; `getName` guarantees a non-empty name.
		char firstChar = Character.toUpperCase(name.charAt(0));
		name = firstChar + name.substring(1);
		return name;
	}

	private void printCommand(String iFuncName, String iStrPoints) throws IOException {
		write("pb." + iFuncName + "(" + iStrPoints + ");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void updateMinMax(VGCommandBase cmd) {
		// All points of a relative command are offset by the same pen position, the one from
		// before the command, so callers must update bounds before moving the pen.
		boolean relative = cmd.isRelative();
		for (VGPoint p : cmd) {
			updateMinMax(relative, p.getX(), p.getY());
		}
	}

	private void updateMinMax(boolean relative, double x, double y) {
		// E.g. pen at (10,5) and relative point (3,-2) give absolute (13,3) for the bounds.
		if (relative) {
			x += currentX;
			y += currentY;
		}
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);
		minY = Math.min(minY, y);
		maxY = Math.max(maxY, y);
	}

	private void updateCurrent(boolean relative, double x, double y) {
		if (relative) {
			currentX += x;
			currentY += y;
		} else {
			currentX = x;
			currentY = y;
		}
	}

	@Override
	public void moveTo(VGMoveTo cmd) throws IOException {
		boolean relative = cmd.isRelative();
		String command;
		if (relative) {
			command = "moveRel"; //$NON-NLS-1$
		} else {
			command = "move"; //$NON-NLS-1$
		}
		// Bounds first, pen second: swapping them would offset relative points from the new end
		// point.
		updateMinMax(cmd);
		VGPoint point = cmd.get(0);
		updateCurrent(relative, point.getX(), point.getY());
		printCommand(command, printPoints(cmd));
	}

	@Override
	public void lineTo(VGLineTo cmd) throws IOException {
		boolean relative = cmd.isRelative();
		String command;
		if (relative) {
			command = "lineRel"; //$NON-NLS-1$
		} else {
			command = "line"; //$NON-NLS-1$
		}
		updateMinMax(cmd);
		// A line has one point, its end point, which becomes the new pen position.
		VGPoint point = cmd.get(0);
		updateCurrent(relative, point.getX(), point.getY());
		printCommand(command, printPoints(cmd));
	}

	@Override
	public void quadTo(VGQuadTo cmd) throws IOException {
		boolean relative = cmd.isRelative();
		String command;
		if (relative) {
			command = "quadRel"; //$NON-NLS-1$
		} else {
			command = "quad"; //$NON-NLS-1$
		}
		updateMinMax(cmd);
		// Index 0 is the control point and index 1 the end point, which becomes the pen.
		VGPoint point = cmd.get(1);
		updateCurrent(relative, point.getX(), point.getY());
		printCommand(command, printPoints(cmd));
	}

	@Override
	public void cubicTo(VGCubicTo cmd) throws IOException {
		boolean relative = cmd.isRelative();
		String command;
		if (relative) {
			command = "cubicRel"; //$NON-NLS-1$
		} else {
			command = "cubic"; //$NON-NLS-1$
		}
		updateMinMax(cmd);
		// Indexes 0 and 1 are control points; index 2 is the end point and becomes the pen.
		VGPoint point = cmd.get(2);
		updateCurrent(relative, point.getX(), point.getY());
		printCommand(command, printPoints(cmd));
	}

	@Override
	public void close(VGClose cmd) throws IOException {
		// The pen and bounds are left unchanged.
		printCommand("close", printPoints(cmd)); //$NON-NLS-1$
	}

	private int convertColor(SVGColor color, float opacity) {
		return convertColor(color.getColor(), opacity);
	}

	/**
	 * Packs the color as 0xAARRGGBB with alpha scaled by opacity and truncated, e.g. opaque red at
	 * opacity 0.5 gives alpha 127 and 0x7FFF0000. Alpha above 127 makes the int negative, e.g.
	 * 0xFFFF0000 is -65536, which is still a valid value in the emitted code.
	 */
	private int convertColor(Color color, float opacity) {
		int newColor = 0;
		newColor |= color.getRed() << 16;
		newColor |= color.getGreen() << 8;
		newColor |= color.getBlue() << 0;
		newColor |= ((int) (color.getAlpha() * opacity)) << 24;
		return newColor;
	}

	private String convertFillRule(boolean fillRule) {
		// True selects even-odd filling, false non-zero.
		if (fillRule) {
			return "vg_lite.VG_LITE_FILL_EVEN_ODD"; //$NON-NLS-1$
		} else {
			return "vg_lite.VG_LITE_FILL_NON_ZERO"; //$NON-NLS-1$
		}
	}

	@Override
	public void finishPath() throws IOException {
		SVGStyle style = this.path.getStyle();
		float opacity = style.getOpacity();

		SVGGradient gradient = style.getGradient();

		int fill = convertColor(style.getFill(), opacity);
		String fillRule = convertFillRule(style.getFillRule());
		writeNewLine();
		if (gradient != null) {
			// gradient
			write("float x1 = " + gradient.getX1() + "f;"); //$NON-NLS-1$ //$NON-NLS-2$
			write("float y1 = " + gradient.getY1() + "f;"); //$NON-NLS-1$ //$NON-NLS-2$
			float x1 = gradient.getX1();
			float y1 = gradient.getY1();
			float x2 = gradient.getX2();
			float y2 = gradient.getY2();
			float length = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
			// E.g. a gradient from (0,0) to (0,100) gives length 100 and angle 90 degrees.
			float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
			write("float length = " + length + "f;"); //$NON-NLS-1$ //$NON-NLS-2$
			write("float angle = " + angle + "f;"); //$NON-NLS-1$ //$NON-NLS-2$

			// The fixed name cannot clash across paths because it is a local inside each create
			// method.
			String gradientName = "mygradient"; //$NON-NLS-1$

			write("vg_lite_gradient " + gradientName + " = new vg_lite_gradient();"); //$NON-NLS-1$ //$NON-NLS-2$
			write("vg_lite_matrix matrix = " + gradientName + ".getMatrix();"); //$NON-NLS-1$ //$NON-NLS-2$
			// The emitted matrix applies scale, then rotate, then translate to each point: a
			// 256-unit span along x is resized to the gradient length, turned to its angle and
			// moved to (x1,y1).
			write("vg_lite_matrix.vg_lite_identity(matrix);"); //$NON-NLS-1$
			write("vg_lite_matrix.vg_lite_translate(x1, y1, matrix); // third transformation"); //$NON-NLS-1$
			write("vg_lite_matrix.vg_lite_rotate(angle, matrix); // second transformation"); //$NON-NLS-1$
			write("vg_lite_matrix.vg_lite_scale(length / 256, 1, matrix); // first transformation"); //$NON-NLS-1$

			SVGGradientStop[] gradientStops = gradient.getStops();
			StringBuilder colors = new StringBuilder();
			StringBuilder stops = new StringBuilder();
			for (SVGGradientStop gradientStop : gradientStops) {
				colors.append(convertColor(gradientStop.getColor(), gradientStop.getOpacity())).append(", "); //$NON-NLS-1$
				// Stop offsets from 0 to 1 are scaled to 0 to 255 and truncated, e.g. 0.5 becomes
				// 127; the trailing ", " is allowed inside a Java array initializer.
				stops.append((int) (gradientStop.getOffset() * 255)).append(", "); //$NON-NLS-1$
			}

			// Each array lists one entry per stop in the order `getStops` returns them.
			String iColors = "new int[] { " + colors + "}"; //$NON-NLS-1$ //$NON-NLS-2$
			String iStops = "new int[] { " + stops + "}"; //$NON-NLS-1$ //$NON-NLS-2$
			write("vg_lite_gradient.vg_lite_set_grad(" + gradientName + ", " + gradientStops.length + ", " + iColors + ", " + iStops + ");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			// Each min is floored, and one is added to each max truncated toward zero so it lies
			// past the last covered pixel. For example, maxX 99.6 becomes 100, and minX -0.5
			// becomes -1.
			write(String.format("return new GradientPath(pb.toVGLitePath(%d, %d, %d, %d, vg_lite_path.VG_LITE_HIGH), %s, %s);", //$NON-NLS-1$
					(int) Math.floor(minX), (int) Math.floor(minY), (int) maxX + 1, (int) maxY + 1, gradientName, fillRule));
		} else {
			// uniform fill
			write(String.format("return new ColoredPath(pb.toVGLitePath(%d, %d, %d, %d, vg_lite_path.VG_LITE_HIGH), 0x%08X, %s);", //$NON-NLS-1$
					(int) Math.floor(minX), (int) Math.floor(minY), (int) maxX + 1, (int) maxY + 1, fill, fillRule));
		}
		// Closes the create method opened in `startPath`.
		writeEndMethod();
	}

	@Override
	public void end() throws Exception {
		writeNewLine();
		writeBeginMethod("private static Path[] createPaths()"); //$NON-NLS-1$
		// With no paths started, the emitted array has length 0.
		write("Path[] paths = new Path[" + pathClassNames.size() + "];"); //$NON-NLS-1$ //$NON-NLS-2$
		writeNewLine();
		int i = 0;
		// Array index i matches the order in which `startPath` was called.
		for (String pathClassName : this.pathClassNames) {
			write("paths[" + (i++) + "] = create" + pathClassName + "();"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		write("return paths;"); //$NON-NLS-1$
		writeEndMethod();

		writeEndClass();
		// Closing the writer flushes the buffered text; without it the file may be left
		// incomplete.
		writer.close();
		System.out.println("Java class generated: " + outputFile.getAbsolutePath()); //$NON-NLS-1$
	}

}
