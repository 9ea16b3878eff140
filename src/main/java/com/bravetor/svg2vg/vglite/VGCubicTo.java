package com.bravetor.svg2vg.vglite;

/**
 * Draw a cubic Bezier curve from the current position to the end position using control and second control points.
 */
public class VGCubicTo extends VGCommandBase {

	public VGCubicTo(VGPoint control1, VGPoint control2, VGPoint end) {
		super(false);
		// Points are stored as control1, control2, end, so get(0), get(1) and get(2) return them
		// in that order.
		addPoint(control1);
		addPoint(control2);
		addPoint(end);
	}

	public VGCubicTo(VGPoint control1, VGPoint control2, VGPoint end, boolean relative) {
		super(relative);
		addPoint(control1);
		addPoint(control2);
		addPoint(end);
	}
}
