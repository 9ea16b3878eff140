package com.bravetor.svg2vg.printers.immutables;

import com.bravetor.svg2vg.Format;

/**
 * Path buffer of the {@link Format#VG_LITE_S32} format: each coordinate is a signed 32-bit integer, truncated.
 */
public class PathBufferS32 extends PathBufferBase {

	public PathBufferS32() {
		super(Format.VG_LITE_S32);
	}

	@Override
	protected void writeValue(float value) {
		writeUnit((int) value);
	}
}
