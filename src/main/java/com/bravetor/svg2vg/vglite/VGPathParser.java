package com.bravetor.svg2vg.vglite;

import com.bravetor.svg2vg.SVGStyle;
import com.bravetor.svg2vg.StringExtractor;

import java.util.ArrayList;
import java.util.List;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PathHandler;
import org.apache.batik.parser.PathParser;

/**
 * Collects VGPath objects built from SVG path data, rectangles and polygons; every parse method
 * appends to the same list in call order.
 */
public class VGPathParser {

	private final PathParser pp;
	private final List<VGPath> paths;

	public VGPathParser() {
		pp = new PathParser();
		paths = new ArrayList<VGPath>();
	}

	public void addPath(VGPath path) {
		paths.add(path);
	}

	/**
	 * Parse the path, create the associated command objects and add it to the list.
	 */
	public void parsePathFromSVG(String id, String path, SVGStyle style) {
		// A fresh handler per call gives each parse its own id, style and position state, while
		// the PathParser instance is reused.
		pp.setPathHandler(new MyPathHandler(id, style));
		pp.parse(path);
	}

	/**
	 * Parse the rectangle, create the associated command objects and add it to the list.
	 */
	public void parseRectangleFromSVG(String id, double width, double height, double x, double y, SVGStyle style) {
		// Example: x=10, y=20, width=30, height=5 gives the corners (10,20), (40,20), (40,25),
		// (10,25), all absolute.
		VGPath path = new VGPath(id, style);
		// @formatter:off
		// 1. Move to the initial point(x0,y0).
		// 2. Draw a horizontal line from the point(x0,y0)to the point(x1 = x0 + width, y1 = y0).
		// 3. Draw a vertical line from the point(x1 = x0 + width, y1 = y0)to the point(x1 = x0 + width, y1 = y0 + height).
		// 4. Draw a horizontal line from the point(x1 = x0 + width, y1 = y0 + height)to the point(x1 = x0, y1 = y0 + height).
		// 5. Close the path. A segment should be created from the last point(x1 = x0, y1 = y0 + height)to the initial point(x0,y0).
		// @formatter:on

		// 1. Move to the initial point(x0,y0).
		path.add(new VGMoveTo(new VGPoint(x, y)));
		// 2. Draw a horizontal line from the point(x0,y0)to the point(x1 = x0 + width, y1 = y0).
		path.add(new VGLineTo(new VGPoint(x + width, y)));
		// 3. Draw a vertical line from the point(x1 = x0 + width, y1 = y0)to the point(x1 = x0 + width, y1 = y0 + height).
		path.add(new VGLineTo(new VGPoint(x + width, y + height)));
		// 4. Draw a horizontal line from the point(x1 = x0 + width, y1 = y0 + height)to the point(x1 = x0, y1 = y0 + height).
		path.add(new VGLineTo(new VGPoint(x, y + height)));
		// 5. Close the path. A segment should be created from the last point(x1 = x0, y1 = y0 + height)to the initial point(x0,y0).
		path.add(new VGClose());

		addPath(path);
	}

	/**
	 * Parse the polygon, create the associated command objects and add it to the list.
	 */
	public void parsePolygonFromSVG(String id, String points, SVGStyle style) {
		// @formatter:off
		//1. Move to the first point, if any, in the list.
		//2. Draw lines from the current position to subsequent points in the list.
		// A segment should be created from each point to the next point in the list.
		// Duplicate consecutive points should be treated as a single point in the list.
		//3. Close the path. A segment should be created from the last point in the list to the first point
		// (i.e., a segment should be created from the point in the path command corresponding to the largest value of the points' attribute to the point in the path command corresponding to the smallest value of the points attribute).
		//@formatter:on

		VGPath path = new VGPath(id, style);
		StringExtractor extractor = new StringExtractor(points);
		// An empty points string still yields a path holding only a close command.
		if (!extractor.done()) {
			path.add(new VGMoveTo(extractor.extractPoint()));
		}
		// Every remaining point becomes an absolute line; consecutive equal points are not merged
		// here.
		while (!extractor.done()) {
			path.add(new VGLineTo(extractor.extractPoint()));
		}
		// The close is added unconditionally and joins the last point back to the first.
		path.add(new VGClose());

		addPath(path);
	}

	public Iterable<VGPath> getPaths() {
		return paths;
	}

	/**
	 * Tracks pos, the current absolute position, and ctrl, the last absolute control point, so
	 * smooth and H/V commands can be resolved; relative input is still emitted as relative
	 * commands.
	 */
	class MyPathHandler implements PathHandler {

		private final String id;
		private final SVGStyle style;
		private VGPath currentPath;
		private VGPoint ctrl;
		private VGPoint pos;
		/**
		 * Start of the current subpath, where a close puts the position back.
		 */
		private VGPoint start;

		public MyPathHandler(String id, SVGStyle style) {
			this.id = id;
			this.style = style;
		}

		@Override
		public void startPath() throws ParseException {
			// The position restarts at the origin, so a leading relative move is taken from (0,0).
			pos = new VGPoint(0.0, 0.0);
			currentPath = new VGPath(id, style);
		}

		/**
		 * The control point that a smooth curve reflects: ctrl when the previous command is a curve
		 * of the given type, else the current position, so that the first control point falls on it.
		 */
		private VGPoint smoothCtrl(Class<? extends VGCommandBase> type) {
			return type.isInstance(currentPath.getLast()) ? ctrl : pos;
		}

		@Override
		public void endPath() throws ParseException {
			// Exactly one close is appended per path, whether or not the data contained a close;
			// closePath() adds nothing.
			currentPath.add(new VGClose());
			addPath(currentPath);
		}

		@Override
		public void arcAbs(float radiusX, float radiusY, float xAxisRotation, boolean largeArcFlag,
				boolean sweepFlag, float x, float y) throws ParseException {
			// The arc is dropped and pos is not advanced, so later relative or H/V commands
			// resolve from the point before the arc.
			System.err.println("[Warning] Unsupported absolute arc in paths. It must be converted to a curve, refer to the documentation for more information.");
		}

		@Override
		public void arcRel(float radiusX, float radiusY, float xAxisRotation, boolean largeArcFlag,
				boolean sweepFlag, float x, float y) throws ParseException {
			System.err.println("[Warning] Unsupported relative arc in paths. It must be converted to a curve, refer to the documentation for more information.");
		}

		@Override
		public void curvetoCubicAbs(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
			VGPoint c1Abs = new VGPoint(x1, y1);
			VGPoint c2Abs = new VGPoint(x2, y2);
			VGPoint dstAbs = new VGPoint(x, y);
			currentPath.add(new VGCubicTo(c1Abs, c2Abs, dstAbs, false));
			// Keep the absolute second control point for a following smooth curve.
			ctrl = c2Abs;
			pos = dstAbs;
		}

		@Override
		public void curvetoCubicRel(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
			VGPoint c1Rel = new VGPoint(x1, y1);
			VGPoint c2Rel = new VGPoint(x2, y2);
			VGPoint dstRel = new VGPoint(x, y);
			currentPath.add(new VGCubicTo(c1Rel, c2Rel, dstRel, true));
			// Control and position are tracked as absolute even though the command stays relative.
			// Example: pos (10,10), c2 (5,0), end (8,2) gives ctrl (15,10) and pos (18,12).
			ctrl = pos.add(c2Rel);
			pos = pos.add(dstRel);
		}

		@Override
		public void curvetoCubicSmoothAbs(float x2, float y2, float x, float y) throws ParseException {
			// First control is the reflection of ctrl about pos, 2*pos - ctrl. Example: pos
			// (10,10), ctrl (6,8) gives (14,12). After any command but a cubic curve it is pos.
			VGPoint c1Abs = pos.mul(2.0).sub(smoothCtrl(VGCubicTo.class));
			VGPoint c2Abs = new VGPoint(x2, y2);
			VGPoint dstAbs = new VGPoint(x, y);
			currentPath.add(new VGCubicTo(c1Abs, c2Abs, dstAbs, false));
			ctrl = c2Abs;
			pos = dstAbs;
		}

		@Override
		public void curvetoCubicSmoothRel(float x2, float y2, float x, float y) throws ParseException {
			// As a relative point, the reflection is the offset pos - ctrl. Example: pos (10,10),
			// ctrl (6,8) gives (4,2).
			VGPoint c1Rel = pos.sub(smoothCtrl(VGCubicTo.class));
			VGPoint c2Rel = new VGPoint(x2, y2);
			VGPoint dstRel = new VGPoint(x, y);
			currentPath.add(new VGCubicTo(c1Rel, c2Rel, dstRel, true));
			ctrl = pos.add(c2Rel);
			pos = pos.add(dstRel);
		}

		@Override
		public void curvetoQuadraticAbs(float x1, float y1, float x, float y) throws ParseException {
			VGPoint ctrlAbs = new VGPoint(x1, y1);
			VGPoint dstAbs = new VGPoint(x, y);
			currentPath.add(new VGQuadTo(ctrlAbs, dstAbs, false));
			ctrl = ctrlAbs;
			pos = dstAbs;
		}

		@Override
		public void curvetoQuadraticRel(float x1, float y1, float x, float y) throws ParseException {
			VGPoint ctrlRel = new VGPoint(x1, y1);
			VGPoint dstRel = new VGPoint(x, y);
			currentPath.add(new VGQuadTo(ctrlRel, dstRel, true));
			ctrl = pos.add(ctrlRel);
			pos = pos.add(dstRel);
		}

		@Override
		public void curvetoQuadraticSmoothAbs(float x, float y) throws ParseException {
			// The reflected control is stored as ctrl, so a chain of smooth quadratics keeps
			// reflecting from the latest one. After any command but a quadratic curve it is pos.
			VGPoint ctrlAbs = pos.mul(2.0).sub(smoothCtrl(VGQuadTo.class));
			VGPoint dstAbs = new VGPoint(x, y);
			currentPath.add(new VGQuadTo(ctrlAbs, dstAbs, false));
			ctrl = ctrlAbs;
			pos = dstAbs;
		}

		@Override
		public void curvetoQuadraticSmoothRel(float x, float y) throws ParseException {
			// Relative offset pos - ctrl; ctrl is then stored back as the absolute point pos +
			// offset.
			VGPoint ctrlRel = pos.sub(smoothCtrl(VGQuadTo.class));
			VGPoint dstRel = new VGPoint(x, y);
			currentPath.add(new VGQuadTo(ctrlRel, dstRel, true));
			ctrl = pos.add(ctrlRel);
			pos = pos.add(dstRel);
		}

		@Override
		public void linetoAbs(float x, float y) throws ParseException {
			VGPoint dstAbs = new VGPoint(x, y);
			currentPath.add(new VGLineTo(dstAbs, false));
			pos = dstAbs;
		}

		@Override
		public void linetoHorizontalAbs(float x) throws ParseException {
			// Horizontal line keeps the tracked y and is emitted as an absolute line.
			VGPoint dstAbs = new VGPoint(x, pos.getY());
			currentPath.add(new VGLineTo(dstAbs, false));
			pos = dstAbs;
		}

		@Override
		public void linetoHorizontalRel(float x) throws ParseException {
			// A relative horizontal line is the offset (x, 0).
			VGPoint dstRel = new VGPoint(x, 0.0);
			currentPath.add(new VGLineTo(dstRel, true));
			pos = pos.add(dstRel);
		}

		@Override
		public void linetoRel(float x, float y) throws ParseException {
			VGPoint dstRel = new VGPoint(x, y);
			currentPath.add(new VGLineTo(dstRel, true));
			pos = pos.add(dstRel);
		}

		@Override
		public void linetoVerticalAbs(float y) throws ParseException {
			// Vertical line keeps the tracked x and is emitted as an absolute line.
			VGPoint dstAbs = new VGPoint(pos.getX(), y);
			currentPath.add(new VGLineTo(dstAbs, false));
			pos = dstAbs;
		}

		@Override
		public void linetoVerticalRel(float y) throws ParseException {
			VGPoint dstRel = new VGPoint(0.0, y);
			currentPath.add(new VGLineTo(dstRel, true));
			pos = pos.add(dstRel);
		}

		@Override
		public void movetoAbs(float x, float y) throws ParseException {
			// An absolute move resets pos but leaves ctrl as it was.
			pos = new VGPoint(x, y);
			start = pos;
			currentPath.add(new VGMoveTo(pos, false));
		}

		@Override
		public void movetoRel(float x, float y) throws ParseException {
			VGPoint dstRel = new VGPoint(x, y);
			currentPath.add(new VGMoveTo(dstRel, true));
			// A relative move offsets from pos, which is (0,0) at the start of a path.
			pos = pos.add(dstRel);
			start = pos;
		}

		@Override
		public void closePath() throws ParseException {
			// The close command is added in endPath(); the position goes back to the subpath start,
			// and a smooth curve that follows takes it as its first control point.
			pos = start;
			ctrl = start;
		}
	}
}
