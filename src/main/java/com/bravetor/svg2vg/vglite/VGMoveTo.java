package com.bravetor.svg2vg.vglite;

/**
 * Move the current position to new position without drawing.
 */
public class VGMoveTo extends VGCommandBase {

	/**
	 * Single point: get(0) is the new position, absolute by default.
	 */
	public VGMoveTo(VGPoint newPosition) {
		super(false);
		addPoint(newPosition);
	}

	public VGMoveTo(VGPoint newPosition, boolean relative) {
		super(relative);
		addPoint(newPosition);
	}
}
