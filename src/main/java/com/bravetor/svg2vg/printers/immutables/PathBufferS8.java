package com.bravetor.svg2vg.printers.immutables;

import com.bravetor.svg2vg.Format;

/**
 * Path buffer of the {@link Format#VG_LITE_S8} format: each coordinate is a signed byte, truncated.
 */
public class PathBufferS8 extends PathBufferBase {

	public PathBufferS8() {
		super(Format.VG_LITE_S8);
	}

	@Override
	protected void writeValue(float value) {
		writeUnit((byte) value);
	}
}
