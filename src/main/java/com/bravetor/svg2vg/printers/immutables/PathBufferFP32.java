package com.bravetor.svg2vg.printers.immutables;

import com.bravetor.svg2vg.Format;

/**
 * Path buffer of the {@link Format#VG_LITE_FP32} format: each coordinate is an IEEE-754 float.
 */
public class PathBufferFP32 extends PathBufferBase {

	public PathBufferFP32() {
		super(Format.VG_LITE_FP32);
	}

	@Override
	protected void writeValue(float value) {
		writeUnit(Float.floatToIntBits(value));
	}
}
