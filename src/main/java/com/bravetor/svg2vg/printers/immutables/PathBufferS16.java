package com.bravetor.svg2vg.printers.immutables;

import com.bravetor.svg2vg.Format;

/**
 * Path buffer of the {@link Format#VG_LITE_S16} format: each coordinate is a signed 16-bit integer, truncated.
 */
public class PathBufferS16 extends PathBufferBase {

	public PathBufferS16() {
		super(Format.VG_LITE_S16);
	}

	@Override
	protected void writeValue(float value) {
		writeUnit((short) value);
	}
}
