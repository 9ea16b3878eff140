package com.bravetor.svg2vg.vglite;

/**
 * Draw a quadratic Bezier curve from the current position to the end position using a control point.
 */
public class VGQuadTo extends VGCommandBase {

	public VGQuadTo(VGPoint control, VGPoint end) {
		super(false);
		// Points are stored as control then end, so get(0) is the control.
		addPoint(control);
		addPoint(end);
	}

	public VGQuadTo(VGPoint control, VGPoint end, boolean relative) {
		super(relative);
		addPoint(control);
		addPoint(end);
	}
}
