/*
 * Tests VGPathParser on SVG path data, rectangles and polygons. The helpers flatten a path into
 * its command list and compare a command's class, relative flag and every point's x and y in
 * order, so each expected command fits on one line.
 */
package com.bravetor.svg2vg.vglite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class VGPathParserTest {

	static List<VGCommandBase> commands(VGPath path) {
		List<VGCommandBase> commands = new ArrayList<>();
		path.forEach(commands::add);
		return commands;
	}

	static void assertCommand(VGCommandBase cmd, Class<?> type, boolean relative, double... coordinates) {
		assertEquals(type, cmd.getClass());
		assertEquals(relative, cmd.isRelative());
		List<Double> actual = new ArrayList<>();
		for (VGPoint p : cmd) {
			actual.add(p.getX());
			actual.add(p.getY());
		}
		List<Double> expected = new ArrayList<>();
		for (double c : coordinates) {
			expected.add(c);
		}
		assertEquals(expected, actual);
	}

	@Test
	void pathCommandsResolveSmoothCurvesAndLinesAndDropArcs() {
		VGPathParser parser = new VGPathParser();
		// S reflects the previous cubic's second control (6, 8) about (10, 10) to (14, 12), and T
		// reflects (40, 40) about (50, 30) to (60, 20). H and V become lines keeping the current
		// point's other coordinate, tracked through relative moves: y goes from 30 by 1, 2, 0 and
		// 4 to 37. The arc is dropped, leaving 17 commands.
		parser.parsePathFromSVG("p", "M 10 10 C 0 0 6 8 10 10 S 20 20 30 30 Q 40 40 50 30 T 60 30 "
				+ "m 1 1 l 2 2 h 3 v 4 H 5 V 6 c 1 1 2 2 3 3 s 1 1 2 2 q 1 1 2 2 t 1 1 A 1 1 0 0 0 5 5 L 0 0 Z", null);
		List<VGCommandBase> c = commands(parser.getPaths().iterator().next());
		assertEquals(17, c.size());
		assertCommand(c.get(0), VGMoveTo.class, false, 10, 10);
		assertCommand(c.get(1), VGCubicTo.class, false, 0, 0, 6, 8, 10, 10);
		assertCommand(c.get(2), VGCubicTo.class, false, 14, 12, 20, 20, 30, 30);
		assertCommand(c.get(3), VGQuadTo.class, false, 40, 40, 50, 30);
		assertCommand(c.get(4), VGQuadTo.class, false, 60, 20, 60, 30);
		assertCommand(c.get(5), VGMoveTo.class, true, 1, 1);
		assertCommand(c.get(6), VGLineTo.class, true, 2, 2);
		assertCommand(c.get(7), VGLineTo.class, true, 3, 0);
		assertCommand(c.get(8), VGLineTo.class, true, 0, 4);
		assertCommand(c.get(9), VGLineTo.class, false, 5, 37);
		assertCommand(c.get(10), VGLineTo.class, false, 5, 6);
		assertCommand(c.get(11), VGCubicTo.class, true, 1, 1, 2, 2, 3, 3);
		// In relative form s and t reflect within the previous segment: c's second control (2, 2)
		// and end (3, 3) give first control (1, 1), and q gives (1, 1) likewise.
		assertCommand(c.get(12), VGCubicTo.class, true, 1, 1, 1, 1, 2, 2);
		assertCommand(c.get(13), VGQuadTo.class, true, 1, 1, 2, 2);
		assertCommand(c.get(14), VGQuadTo.class, true, 1, 1, 1, 1);
		assertCommand(c.get(15), VGLineTo.class, false, 0, 0);
		assertCommand(c.get(16), VGClose.class, false);
	}

	@Test
	void smoothCurvesAfterOtherCommandsAndCommandsAfterACloseStartFromTheCurrentPoint() {
		VGPathParser parser = new VGPathParser();
		// After a command that is not a matching curve, S and T take the current point as first
		// control: (0, 0) after M, (20, 0) after Q and (40, 0) after L. After Z the current point
		// returns to the subpath start (10, 10), so V 30 gives (10, 30) and s starts with relative
		// control (0, 0).
		parser.parsePathFromSVG("p", "M 0 0 S 5 5 10 0 Q 15 5 20 0 S 25 5 30 0 L 40 0 T 50 0 "
				+ "M 10 10 H 20 V 20 Z V 30 C 0 0 0 0 5 5 Z s 1 1 2 2", null);
		List<VGCommandBase> c = commands(parser.getPaths().iterator().next());
		assertEquals(13, c.size());
		assertCommand(c.get(1), VGCubicTo.class, false, 0, 0, 5, 5, 10, 0);
		assertCommand(c.get(3), VGCubicTo.class, false, 20, 0, 25, 5, 30, 0);
		assertCommand(c.get(5), VGQuadTo.class, false, 40, 0, 50, 0);
		assertCommand(c.get(9), VGLineTo.class, false, 10, 30);
		assertCommand(c.get(11), VGCubicTo.class, true, 0, 0, 1, 1, 2, 2);
	}

	@Test
	void rectanglesAndPolygonsAreKeptInOrder() {
		VGPathParser parser = new VGPathParser();
		// The arguments are width, height, x and y: 30 by 5 at (10, 20) gives corners up to (40,
		// 25).
		parser.parseRectangleFromSVG("r", 30, 5, 10, 20, null);
		// Points may be split by commas, spaces or both, and a second decimal point starts a new
		// number, so 1.5.5 reads as 1.5 and 0.5; the empty list still yields a path holding only a
		// close with no points.
		parser.parsePolygonFromSVG("p", " 0,0 10.5,-1 , 10 10 1.5.5", null);
		parser.parsePolygonFromSVG("e", "", null);
		List<VGPath> paths = new ArrayList<>();
		parser.getPaths().forEach(paths::add);
		assertEquals(3, paths.size());
		List<VGCommandBase> rect = commands(paths.get(0));
		assertEquals("r", paths.get(0).getID());
		assertCommand(rect.get(0), VGMoveTo.class, false, 10, 20);
		assertCommand(rect.get(1), VGLineTo.class, false, 40, 20);
		assertCommand(rect.get(2), VGLineTo.class, false, 40, 25);
		assertCommand(rect.get(3), VGLineTo.class, false, 10, 25);
		assertCommand(rect.get(4), VGClose.class, false);
		List<VGCommandBase> polygon = commands(paths.get(1));
		assertEquals(5, polygon.size());
		assertCommand(polygon.get(0), VGMoveTo.class, false, 0, 0);
		assertCommand(polygon.get(1), VGLineTo.class, false, 10.5, -1);
		assertCommand(polygon.get(2), VGLineTo.class, false, 10, 10);
		assertCommand(polygon.get(3), VGLineTo.class, false, 1.5, 0.5);
		assertCommand(polygon.get(4), VGClose.class, false);
		List<VGCommandBase> empty = commands(paths.get(2));
		assertEquals(1, empty.size());
		assertTrue(empty.get(0) instanceof VGClose);
		assertFalse(empty.get(0).iterator().hasNext());
	}
}
