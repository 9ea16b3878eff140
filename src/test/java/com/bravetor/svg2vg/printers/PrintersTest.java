/*
 * Tests two printers by feeding them paths from VGPathParser and comparing the files they write
 * into a temporary directory. printAll follows the call order init with the canvas size, print for
 * each path, then end.
 */
package com.bravetor.svg2vg.printers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetor.svg2vg.SVGColor;
import com.bravetor.svg2vg.SVGStyle;
import com.bravetor.svg2vg.vglite.VGLineTo;
import com.bravetor.svg2vg.vglite.VGMoveTo;
import com.bravetor.svg2vg.vglite.VGPath;
import com.bravetor.svg2vg.vglite.VGPathParser;
import com.bravetor.svg2vg.vglite.VGPoint;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The printers that are used through their API.
 */
class PrintersTest {

	@TempDir
	Path dir;

	static void printAll(PrinterBase printer, VGPathParser parser) throws Exception {
		printer.init(50, 50);
		for (VGPath path : parser.getPaths()) {
			printer.print(path);
		}
		printer.end();
	}

	@Test
	void binaryPrinterWritesEachPathAs16BitBytesBackToBack() throws Exception {
		VGPathParser parser = new VGPathParser();
		parser.parseRectangleFromSVG("r", 30, 20, 10, 10, null);
		parser.parsePathFromSVG("p", "M 300 -1 l 2.7 -2.7 Q 1 2 3 4 c 1 2 3 4 5 6", null);
		printAll(new BinaryPrinter(dir.toString(), "out.bin"), parser);
		assertArrayEquals(new byte[] {
				2, 0, 10, 0, 10, 0, 4, 0, 40, 0, 10, 0, 4, 0, 40, 0, 30, 0, 4, 0, 10, 0, 30, 0, 0, 0,
				2, 0, 0x2C, 1, -1, -1, 5, 0, 2, 0, -2, -1, 6, 0, 1, 0, 2, 0, 3, 0, 4, 0,
				9, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 0, 0 },
				Files.readAllBytes(dir.resolve("out.bin")));

		VGPath open = new VGPath("o", null);
		open.add(new VGMoveTo(new VGPoint(1, 1)));
		open.add(new VGLineTo(new VGPoint(10, 0)));
		parser = new VGPathParser();
		parser.addPath(open);
		printAll(new BinaryPrinter(dir.toString(), "open.bin"), parser);
		// The open path gets the same single zero word after its last line, so the end word does
		// not depend on a close command.
		assertArrayEquals(new byte[] { 2, 0, 1, 0, 1, 0, 4, 0, 10, 0, 0, 0, 0, 0 }, Files.readAllBytes(dir.resolve("open.bin")));
	}

	@Test
	void javaPrinter2WritesFP32BytesColourAndFillRule() throws Exception {
		SVGStyle style = new SVGStyle();
		style.setFill(new SVGColor("#f00"));
		style.setFillRule(SVGStyle.FILLRULE_EVENODD);
		VGPathParser parser = new VGPathParser();
		parser.parseRectangleFromSVG("my-rect", 30, 20, 10, 10, style);
		parser.parseRectangleFromSVG("icon.a:b", 1, 1, 0, 0, style);
		printAll(new JavaPrinter2(dir.toString(), "my.pkg.Image"), parser);
		String java = Files.readString(dir.resolve("my/pkg/Image.java"));
		assertTrue(java.startsWith("package my.pkg;\n"), java);
		// In FP32 the move command 2 takes four bytes and x 10.0f is 0x41200000, written as 0, 0,
		// 32, 65.
		assertTrue(java.contains("private ColoredPath createMy_rect() {\n\t\t/* Printing path 'my-rect' */\n"
				+ "\t\tbyte[] path = new byte[] {\n\t\t2, \n\t\t0, \n\t\t0, \n\t\t0, \n\t\t0, \n\t\t0, \n\t\t32, \n\t\t65, \n"), java);
		// The rect spanning 10 to 40 by 10 to 30 is expected to get bounds 10, 10, 41, 31; red
		// comes out as ARGB 0xFFFF0000.
		assertTrue(java.contains("\t\t0, \n\t\t0, \n\t\t0, \n\t\t0, \n\t\t};\n"
				+ "\t\tvg_lite_path vgpath = new vg_lite_path(10, 10, 41, 31, vg_lite_path.VG_LITE_HIGH, vg_lite_path.VG_LITE_FP32, path);\n"
				+ "\t\treturn new ColoredPath(vgpath, 0xFFFF0000, vg_lite.VG_LITE_FILL_EVEN_ODD);"), java);
		// Method names capitalise the ID and turn characters not allowed in Java names into
		// underscores; the paths array follows print order.
		assertTrue(java.contains("paths[0] = createMy_rect();\n\t\tpaths[1] = createIcon_a_b();"), java);
		assertTrue(java.contains("public void draw(GraphicsContext g) {") && java.contains("public void draw(GraphicsContext g, vg_lite_matrix matrix) {"), java);
	}
}
