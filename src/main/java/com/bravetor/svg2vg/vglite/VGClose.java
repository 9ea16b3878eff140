package com.bravetor.svg2vg.vglite;

/**
 * End of the path, close the path by connecting the current position with the last move position.
 */
public class VGClose extends VGCommandBase {

	public VGClose() {
		// A close command carries no points, so it is never relative.
		super(false);
	}
}
