/*
 * Generates a Java source file that rebuilds SVG paths as vg_lite paths and draws them on a
 * GraphicsContext. init opens the output file and writes the header, the class opening and two
 * draw methods. Each PrinterBase.print call then runs startPath, one handler per command and
 * finishPath, which together emit a private create method holding the path's FP32 byte stream,
 * integer bounds, color and fill rule. end writes createPaths, which calls those methods in print
 * order, adds the ColoredPath holder class, and closes the braces and the writer. The writer, the
 * indent level, the recorded names and the per-path fields are shared across these calls, so init
 * must come first and end last.
 */
package com.bravetor.svg2vg.printers;

import com.bravetor.svg2vg.SVGStyle;
import com.bravetor.svg2vg.printers.immutables.PathBufferFP32;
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

/**
 * Creates a Java class to draw paths.
 * This class uses PathBufferFP32 to write an FP32 stream of path commands.
 */
public class JavaPrinter2 extends PrinterBase {
	private final String outputFile;
	private final String className;
	private final String packageArg;

	private BufferedWriter writer;

	private int indent = 0;
	private String indentStr;

	/**
	 * Names are kept in print order, and end emits the create calls in that order, so the
	 * generated draw order matches the print order.
	 */
	private final List<String> pathClassNames;
	/**
	 * Only ids that are empty use this counter, and it is never reset, so generated names stay
	 * unique within one output file.
	 */
	private int generatedNameCount;
	/**
	 * Current point in source coordinates, used to turn relative points into absolute ones for the
	 * bounds.
	 */
	private double currentX;
	private double currentY;
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	/**
	 * Replaced at each startPath, so bytes from one path never carry into the next.
	 */
	private PathBufferFP32 pb;

	/**
	 * Create a {@link JavaPrinter2}.
	 * @param outputPath the folder to save the file
	 * @param outputClass the full name of generated class
	 */
	public JavaPrinter2(String outputPath, String outputClass) {
		// Sets indentStr to the empty string before anything is written.
		genIndentString();
		// "com.x.Icon" gives class "Icon" and package "com.x". With no dot the index is -1, so
		// substring(0) keeps the whole name.
		int lastIndexOfDot = outputClass.lastIndexOf('.');
		this.className = outputClass.substring(lastIndexOfDot + 1);
		// no package when the class name has no dot
		this.packageArg = lastIndexOfDot < 0 ? null : outputClass.substring(0, lastIndexOfDot);
		if (outputPath == null) {
			outputPath = System.getProperty("user.dir");
		}
		// With outputPath "out" and class "com.x.Icon" this gives out/com/x/Icon.java.
		outputFile = outputPath + File.separatorChar + outputClass.replace(".", File.separator) + ".java";
		this.pathClassNames = new ArrayList<String>();
	}

	/**
	 * Builds "x1f, y1f, x2f, y2f" from the command's points as float literals.
	 */
	private String printPoints(VGCommandBase cmd) {
		String pointsStr = "";
		String sep = "";
		for (VGPoint p : cmd) {
			pointsStr += sep;
			pointsStr += p.getX() + "f";
			sep = ", ";
			pointsStr += sep + p.getY() + "f";
		}
		return pointsStr;
	}

	private void write(String text) throws IOException {
		// Every line gets the current indent, so blank lines from writeNewLine also carry tabs.
		writer.append(indentStr + text + "\n");
	}

	private void writeNewLine() throws IOException {
		write("");
	}

	private void genIndentString() {
		// A char array of length indent holds only '\0', and each one becomes a tab. Begin and end
		// calls must pair, because a negative indent makes the array size invalid.
		this.indentStr = (new String(new char[indent])).replace("\0", "\t");
	}

	private void incrementIndent() {
		indent++;
		genIndentString();
	}

	private void decrementIndent() {
		indent--;
		genIndentString();
	}

	private void writeBeginClass(String className, String modifier) throws IOException {
		String beginClassStr = modifier + " class " + className;
		write(beginClassStr + " {");
		incrementIndent();
	}

	private void writeBeginMethod(String methodSignature) throws IOException {
		write(methodSignature + " {");
		incrementIndent();
	}

	private void writeEndMethod() throws IOException {
		decrementIndent();
		write("}");
	}

	private void writeEndClass() throws IOException {
		decrementIndent();
		write("}");
	}

	@Override
	public void init(float width, float height) throws Exception {
		File file = new File(outputFile);
		File parentFolder = file.getParentFile();
		if (!parentFolder.exists()) {
			if (!parentFolder.mkdirs()) {
				// A failed directory creation stops the printer before any file is opened.
				throw new RuntimeException("Cannot create " + outputFile);
			}
		}
		// The false flag overwrites any existing file instead of appending.
		this.writer = new BufferedWriter(new FileWriter(file, false));
		if (packageArg != null) {
			write("package " + packageArg + ";");
			writeNewLine();
		}

		write("import com.bravetor.vivante.utils.PathBufferFP32;");
		write("import com.verisilicon.vivante.vg_lite;");
		write("import com.verisilicon.vivante.vg_lite_matrix;");
		write("import com.verisilicon.vivante.vg_lite_path;");
		writeNewLine();

		write("import ej.microui.display.GraphicsContext;");
		writeNewLine();

		writeBeginClass(this.className, "public");
		writeNewLine();

		// The generated field calls createPaths, which end writes after every path is known.
		write("private final ColoredPath[] paths = createPaths();");
		writeNewLine();

		write("/**");
		write(" * Draws the paths with an identity matrix, {@link vg_lite#VG_LITE_FILL_EVEN_ODD} and {@link vg_lite#VG_LITE_BLEND_NONE}.");
		write(" * Warning: this method is compatible with com.bravetor.api#vivante-vglite-0.5.0 or later (new matrix is an identity matrix).");
		write(" * @param g the graphics context to draw on.");
		write(" */");
		writeBeginMethod("public void draw(GraphicsContext g)");
		write("vg_lite_matrix matrix = new vg_lite_matrix();");
		write("for (ColoredPath cp : this.paths) {");
		write("	vg_lite.vg_lite_draw_path(g, cp.path, cp.fillRule, matrix, vg_lite.VG_LITE_BLEND_SRC_OVER, cp.color);");
		write("}");
		writeEndMethod();
		writeNewLine();

		write("/**");
		write(" * Draws the paths with the given parameters.");
		write(" * @param g the graphics context to draw on.");
		write(" * @param matrix the matrix to apply on the paths.");
		write(" */");
		writeBeginMethod("public void draw(GraphicsContext g, vg_lite_matrix matrix)");
		write("for (ColoredPath cp : this.paths) {");
		write("	vg_lite.vg_lite_draw_path(g, cp.path, cp.fillRule, matrix, vg_lite.VG_LITE_BLEND_SRC_OVER, cp.color);");
		write("}");
		writeEndMethod();
	}

	@Override
	public void startPath() throws IOException {
		// Bounds start at int extremes, so the first point of the path replaces them.
		currentX = 0;
		currentY = 0;
		minX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;

		// An empty id becomes "path0", "path1", and so on. Dashes, dots and colons become
		// underscores, so "my-icon" gives the method createMy_icon.
		String pathClassName = getName(path.getID());
		// getName never returns an empty string, so charAt(0) is valid here.
		pathClassName = firstToUpperCase(pathClassName);
		pathClassNames.add(pathClassName);

		writeNewLine();
		writeBeginMethod("private ColoredPath create" + pathClassName + "()");
		write("/* Printing path '" + path.getID() + "' */");

		pb = new PathBufferFP32();
	}

	private String getName(String id) {
		if (id.isEmpty()) {
			return generateName("path");
		}
		return id.replaceAll("[-.:]", "_");
	}

	private String generateName(String prefix) {
		return prefix + (generatedNameCount++);
	}

	private String firstToUpperCase(String name) {
		char firstChar = Character.toUpperCase(name.charAt(0));
		name = firstChar + name.substring(1);
		return name;
	}

	private void updateMinMax(VGCommandBase cmd) {
		boolean relative = cmd.isRelative();
		for (VGPoint vgPoint : cmd) {
			updateMinMax(relative, vgPoint.getX(), vgPoint.getY());
		}
	}

	/**
	 * Relative points are offset by the point before the command is applied. With current (10,5)
	 * and relative (2,3), the bounds see (12,8).
	 */
	private void updateMinMax(boolean relative, double x, double y) {
		if (relative) {
			x += currentX;
			y += currentY;
		}

		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);

		minY = Math.min(minY, y);
		maxY = Math.max(maxY, y);
	}

	/**
	 * Relative moves add to the current point, while absolute ones replace it.
	 */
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
		// Bounds are updated before the current point moves, because every relative point in the
		// command is measured from the old current point.
		updateMinMax(cmd);

		VGPoint vgPoint = cmd.get(0);
		updateCurrent(relative, vgPoint.getX(), vgPoint.getY());

		if (relative) {
			pb.moveRel((float) vgPoint.getX(), (float) vgPoint.getY());
		} else {
			pb.move((float) vgPoint.getX(), (float) vgPoint.getY());
		}
	}

	@Override
	public void lineTo(VGLineTo cmd) throws IOException {
		boolean relative = cmd.isRelative();
		updateMinMax(cmd);

		VGPoint vgPoint = cmd.get(0);
		updateCurrent(relative, vgPoint.getX(), vgPoint.getY());

		if (relative) {
			pb.lineRel((float) vgPoint.getX(), (float) vgPoint.getY());
		} else {
			pb.line((float) vgPoint.getX(), (float) vgPoint.getY());
		}
	}

	@Override
	public void quadTo(VGQuadTo cmd) throws IOException {
		boolean relative = cmd.isRelative();
		updateMinMax(cmd);

		// Index 1 is the end point and index 0 the control point. Only the end point becomes the
		// new current point.
		VGPoint vgPoint = cmd.get(1);
		updateCurrent(relative, vgPoint.getX(), vgPoint.getY());

		VGPoint vgControl = cmd.get(0);
		if (relative) {
			pb.quadRel((float) vgControl.getX(), (float) vgControl.getY(), (float) vgPoint.getX(),
					(float) vgPoint.getY());
		} else {
			pb.quad((float) vgControl.getX(), (float) vgControl.getY(), (float) vgPoint.getX(),
					(float) vgPoint.getY());
		}
	}

	@Override
	public void cubicTo(VGCubicTo cmd) throws IOException {
		boolean relative = cmd.isRelative();
		updateMinMax(cmd);

		// Index 2 is the end point. Indices 0 and 1 are the two control points.
		VGPoint vgPoint = cmd.get(2);
		updateCurrent(relative, vgPoint.getX(), vgPoint.getY());

		VGPoint vgControl1 = cmd.get(0);
		VGPoint vgControl2 = cmd.get(1);
		if (relative) {
			pb.cubicRel((float) vgControl1.getX(), (float) vgControl1.getY(), (float) vgControl2.getX(),
					(float) vgControl2.getY(), (float) vgPoint.getX(), (float) vgPoint.getY());
		} else {
			pb.cubic((float) vgControl1.getX(), (float) vgControl1.getY(), (float) vgControl2.getX(),
					(float) vgControl2.getY(), (float) vgPoint.getX(), (float) vgPoint.getY());
		}
	}

	@Override
	public void close(VGClose cmd) throws IOException {
		pb.close();
	}

	/**
	 * Packs ARGB with alpha in the top byte. Red 255 with alpha 255 and opacity 0.5 gives (int)
	 * 127.5 = 127, so the result is 0x7FFF0000.
	 */
	private int convertColor(Color color, float opacity) {
		int newColor = 0x00000000;
		newColor |= color.getRed() << 16;
		newColor |= color.getGreen() << 8;
		newColor |= color.getBlue() << 0;
		newColor |= ((int) (color.getAlpha() * opacity)) << 24;
		return newColor;
	}

	/**
	 * Returns source text for the generated file: true selects even-odd and false selects
	 * non-zero.
	 */
	private String convertFillRule(boolean fillRule) {
		if (fillRule) {
			return "vg_lite.VG_LITE_FILL_EVEN_ODD";
		} else {
			return "vg_lite.VG_LITE_FILL_NON_ZERO";
		}
	}

	@Override
	public void finishPath() throws IOException {
		// The style is read from the VGPath field before the local byte array named path hides it.
		SVGStyle style = path.getStyle();
		float opacity = style.getOpacity();
		int fill = convertColor(style.getFill().getColor(), opacity);
		String fillRule = convertFillRule(style.getFillRule());

		byte[] path = pb.getPath();
		write("byte[] path = new byte[] {");
		// Only the first getLength() bytes of the array are emitted, each as a signed decimal from
		// -128 to 127.
		int length = pb.getLength();
		for (int i = 0; i < length; i++) {
			byte b = path[i];
			write(b + ", ");
		}
		write("};");
		// The min is floored, and the max truncated to int gets +1, so that a fractional edge stays
		// inside. For example, minX -0.5 becomes -1 and maxX 10.4 becomes 11.
		write(String.format(
				"vg_lite_path vgpath = new vg_lite_path(%d, %d, %d, %d, vg_lite_path.VG_LITE_HIGH, vg_lite_path.VG_LITE_FP32, path);",
				(int) Math.floor(minX), (int) Math.floor(minY), (int) maxX + 1, (int) maxY + 1));
		// %08X keeps leading zeros, so a zero alpha still prints eight digits, as in 0x0000FF00.
		write(String.format("return new ColoredPath(vgpath, 0x%08X, %s);", fill, fillRule));

		// Closes the create method that startPath opened.
		writeEndMethod();
	}

	@Override
	public void end() throws Exception {

		writeNewLine();
		writeBeginMethod("private ColoredPath[] createPaths()");
		// The array size equals the number of paths printed, one slot for each create method.
		write("ColoredPath[] paths = new ColoredPath[" + pathClassNames.size() + "];");
		writeNewLine();

		int i = 0;
		for (String pathClassName : pathClassNames) {
			// The post-increment numbers the slots from 0.
			write("paths[" + i++ + "] = create" + pathClassName + "();");
		}
		write("return paths;");
		writeEndMethod();
		writeNewLine();

		// ColoredPath is nested inside the generated class, so it is opened one indent deeper.
		writeBeginClass("ColoredPath", "private");
		write("public vg_lite_path path;");
		write("public int color;");
		write("public int fillRule;");
		writeBeginMethod("private ColoredPath(vg_lite_path path, int color, int fillRule)");
		write("this.path = path;");
		write("this.color = color;");
		write("this.fillRule = fillRule;");
		writeEndMethod();
		writeEndClass();

		// Closes the outer class opened in init.
		writeEndClass();

		// Closing flushes the buffer. Without it the tail of the generated file may never reach
		// disk.
		writer.close();
		System.out.println("Java class generated: " + outputFile);
	}
}
