/*
 * Tests SVGParser end to end: each case wraps a body in an SVG root, writes it to a temporary file
 * with MainTest.svg and reads back the resulting paths in document order. The helpers reduce a
 * path to its first point, so a test can check where a shape lands after its enclosing group
 * transforms, alongside the style, stroke paths, gradients and document size the parser derives.
 */
package com.bravetor.svg2vg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetor.svg2vg.vglite.VGCommandBase;
import com.bravetor.svg2vg.vglite.VGPath;
import com.bravetor.svg2vg.vglite.VGPoint;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SVGParserTest {

	@TempDir
	Path dir;

	/**
	 * The XLink namespace is declared so bodies can use xlink:href; size holds the root's own
	 * attributes.
	 */
	SVGParser parse(String size, String body) throws Exception {
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" " + size + ">" + body + "</svg>";
		return new SVGParser(MainTest.svg(dir, svg).toString(), false);
	}

	static List<VGPath> paths(SVGParser parser) {
		List<VGPath> paths = new ArrayList<>();
		parser.getPaths().forEach(paths::add);
		return paths;
	}

	/**
	 * Takes the first point of the first command, which the tests treat as the start of the shape.
	 */
	static VGPoint first(VGPath path) {
		VGCommandBase move = path.iterator().next();
		return move.get(0);
	}

	@Test
	void shapesInNestedGroupsAreReadInDocumentCoordinates() throws Exception {
		// Both groups map a local point p to 2p + 5: rect x 10 gives 25, and the circle and
		// ellipse starts 27 and 29 imply local x 11 and 12, the centre plus the x radius. The
		// hidden rect yields no path, leaving seven, and the text becomes the seventh with the
		// generated ID shapepath6.
		List<VGPath> paths = paths(parse("width=\"200\" height=\"200\"",
				"<g transform=\"translate(5,5)\"><g transform=\"scale(2)\">"
				+ "<rect x=\"10\" y=\"10\" width=\"5\" height=\"5\"/><circle cx=\"10\" cy=\"10\" r=\"1\"/>"
				+ "<ellipse cx=\"10\" cy=\"10\" rx=\"2\" ry=\"1\"/><polygon points=\"1,1 2,1 2,2\"/>"
				+ "<polyline points=\"3 3, 4 4\"/><path d=\"M 6 6 L 7 7\"/><text x=\"1\" y=\"20\" font-size=\"10\">A</text>"
				+ "<rect display=\"none\" width=\"5\" height=\"5\"/></g></g>"));
		assertEquals(7, paths.size());
		assertEquals(25.0, first(paths.get(0)).getX(), 1e-6);
		assertEquals(27.0, first(paths.get(1)).getX(), 1e-6);
		assertEquals(29.0, first(paths.get(2)).getX(), 1e-6);
		assertEquals(7.0, first(paths.get(3)).getY(), 1e-6);
		assertEquals(11.0, first(paths.get(4)).getX(), 1e-6);
		assertEquals(17.0, first(paths.get(5)).getX(), 1e-6);
		assertEquals("shapepath6", paths.get(6).getID());
	}

	@Test
	void styleComesFromClassesStyleAndPresentationAttributesInThatOrder() throws Exception {
		// Later sources win: the style attribute beats the class fill, the fill attribute beats
		// the style fill, and a class opacity survives both. A grouped selector and a class list
		// with extra spaces still match.
		List<VGPath> paths = paths(parse("width=\"50\" height=\"50\"",
				"<style>.a, .b {fill:#0f0} .o {opacity:0.5}</style>"
				+ "<rect class=\"b\" width=\"1\" height=\"1\"/>"
				+ "<rect class=\"a\" style=\"fill: #00f ; fill-rule: evenodd\" width=\"1\" height=\"1\"/>"
				+ "<rect class=\"o\" style=\"fill:#00f\" fill=\"rgb(1, 2, 3)\" width=\"1\" height=\"1\"/>"
				+ "<g fill=\"red\"><rect width=\"1\" height=\"1\"/></g><rect fill=\"#123456\" width=\"1\" height=\"1\"/>"
				+ "<rect class=\" a  o \" width=\"1\" height=\"1\"/>"));
		assertEquals(new Color(0x00ff00), paths.get(0).getStyle().getFill().getColor());
		assertEquals(new Color(0x0000ff), paths.get(1).getStyle().getFill().getColor());
		assertTrue(paths.get(1).getStyle().getFillRule());
		assertEquals(new Color(1, 2, 3), paths.get(2).getStyle().getFill().getColor());
		assertEquals(0.5f, paths.get(2).getStyle().getOpacity());
		assertEquals(Color.RED, paths.get(3).getStyle().getFill().getColor());
		assertEquals(new Color(0x123456), paths.get(4).getStyle().getFill().getColor());
		assertEquals(new Color(0x00ff00), paths.get(5).getStyle().getFill().getColor());
		assertEquals(0.5f, paths.get(5).getStyle().getOpacity());
	}

	@Test
	void strokeBecomesAnExtraPathInPaintOrder() throws Exception {
		// The four rects give seven paths: each stroke becomes an extra path filled with the
		// stroke colour, after the fill or before it with paint-order stroke, and stroke none on a
		// rect drops the group's stroke. The outline starts half the width outside the rect, so y
		// 10 with width 2 gives 9, and the last rect with no width gives 9.5.
		List<VGPath> paths = paths(parse("width=\"50\" height=\"50\"",
				"<rect style=\"fill: #00f; stroke: #000; stroke-width: 2\" x=\"10\" y=\"10\" width=\"10\" height=\"10\"/>"
				+ "<rect style=\"paint-order:stroke\" stroke=\"#f00\" stroke-width=\"4\" fill=\"#0f0\" x=\"10\" y=\"10\" width=\"10\" height=\"10\"/>"
				+ "<g stroke=\"#000\" stroke-width=\"2\"><rect stroke=\"none\" width=\"1\" height=\"1\"/></g>"
				+ "<rect stroke=\"#f00\" x=\"10\" y=\"10\" width=\"10\" height=\"10\"/>"));
		assertEquals(7, paths.size());
		assertEquals(Color.BLUE, paths.get(0).getStyle().getFill().getColor());
		assertEquals(Color.BLACK, paths.get(1).getStyle().getFill().getColor());
		assertEquals(9.0, first(paths.get(1)).getY(), 1e-6);
		assertEquals(Color.RED, paths.get(2).getStyle().getFill().getColor());
		assertEquals(Color.GREEN, paths.get(3).getStyle().getFill().getColor());
		assertEquals("shapepath5", paths.get(5).getID());
		assertEquals(Color.RED, paths.get(6).getStyle().getFill().getColor());
		assertEquals(9.5, first(paths.get(6)).getY(), 1e-6);
	}

	@Test
	void linearGradientsFollowHrefTheirTransformAndEachShape() throws Exception {
		// Gradient g runs from (0, 0) to (100, 0) and is mapped by each shape's group transform,
		// so the first circle gets (5, 5) to (105, 5) and the second (50, 60) without moving the
		// first. Gradient h copies g's vector and stops through its href and adds translate(10,
		// 0); a shape's own fill overrides a group's url fill, and an href to an undefined id
		// keeps the gradient's own single stop.
		List<VGPath> paths = paths(parse("width=\"200\" height=\"200\"",
				"<defs><linearGradient id=\"g\" x1=\"0\" y1=\"0\" x2=\"100\" y2=\"0\">"
				+ "<stop offset=\"0\" stop-color=\"#f00\"/><stop offset=\"1\" style=\"stop-color:#00f;stop-opacity:0.5\"/></linearGradient>"
				+ "<linearGradient id=\"h\" xlink:href=\"#g\" gradientTransform=\"translate(10,0)\"/></defs>"
				+ "<g transform=\"translate(5,5)\"><circle cx=\"20\" cy=\"20\" r=\"5\" fill=\"url(#g)\"/></g>"
				+ "<g transform=\"translate(50,60)\"><circle cx=\"20\" cy=\"20\" r=\"5\" fill=\"url(#g)\"/></g>"
				+ "<rect width=\"5\" height=\"5\" fill=\"url(#h)\"/><rect width=\"5\" height=\"5\" fill=\"#f00\"/>"
				+ "<g fill=\"url(#g)\"><rect width=\"5\" height=\"5\" fill=\"#00f\"/></g>"
				+ "<linearGradient id=\"i\" xlink:href=\"#later\"><stop offset=\"0\" stop-color=\"#f00\"/></linearGradient>"
				+ "<rect width=\"5\" height=\"5\" fill=\"url(#i)\"/>"));
		SVGGradient first = paths.get(0).getStyle().getGradient();
		assertEquals(5f, first.getX1());
		assertEquals(5f, first.getY1());
		assertEquals(105f, first.getX2());
		SVGGradient second = paths.get(1).getStyle().getGradient();
		assertEquals(50f, second.getX1());
		assertEquals(60f, second.getY1());
		SVGGradient inherited = paths.get(2).getStyle().getGradient();
		assertEquals(10f, inherited.getX1());
		assertEquals(110f, inherited.getX2());
		assertEquals(2, inherited.getStops().length);
		assertEquals(Color.BLUE, inherited.getStops()[1].getColor().getColor());
		assertEquals(0.5f, inherited.getStops()[1].getOpacity());
		assertNull(paths.get(3).getStyle().getGradient());
		assertNull(paths.get(4).getStyle().getGradient());
		assertEquals(1, paths.get(5).getStyle().getGradient().getStops().length);
	}

	@Test
	void sizeComesFromWidthAndHeightOrTheViewBox() throws Exception {
		// Without width and height the size is the viewBox's width and height; unit suffixes such
		// as mm are dropped, not converted.
		SVGParser fromViewBox = parse("viewBox=\"100 100 50 40\"", "");
		assertEquals(50f, fromViewBox.getSVGWidth());
		assertEquals(40f, fromViewBox.getSVGHeight());
		SVGParser withUnits = parse("width=\"210mm\" height=\"30mm\"", "");
		assertEquals(210f, withUnits.getSVGWidth());
		assertEquals(30f, withUnits.getSVGHeight());
	}
}
