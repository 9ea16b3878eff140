package com.bravetor.svg2vg.vglite;

/**
 * Draw a line from the current position to the end position.
 */
public class VGLineTo extends VGCommandBase {

	/**
	 * Single point: get(0) is the end position, absolute by default.
	 */
	public VGLineTo(VGPoint end) {
		super(false);
		addPoint(end);
	}

	public VGLineTo(VGPoint end, boolean relative) {
		super(relative);
		addPoint(end);
	}
}
