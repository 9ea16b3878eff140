package com.bravetor.svg2vg;

/**
 * Supported formats.
 */
public enum Format {
	
	/**
	 * Unit size is bytes per coordinate value, so S32 and FP32 both take 4.
	 */
	VG_LITE_S8(1),
	VG_LITE_S16(2),
	VG_LITE_S32(4),
	VG_LITE_FP32(4);
	
	int unitSize;

	Format(int unitSize) {
		this.unitSize = unitSize;
	}
	
	/**
	 * Gets format's size in <code>byte</code>.
	 * 
	 * @return the unit size
	 */
	public int getUnitSize() {
		return unitSize;
	}

	/**
	 * Gets the format matching the given name.
	 * 
	 * @param formatValue the format expressed as a {@link String}
	 * @return the parsed format, or <code>null</code> if the name is unknown
	 */
	public static Format parse(String formatValue) {
		// Names match case-sensitively. A null name throws NullPointerException from the switch,
		// so callers check for null first.
		switch (formatValue) {
		case "S32":
			return VG_LITE_S32;
		case "S16":
			return VG_LITE_S16;
		case "S8":
			return VG_LITE_S8;
		case "FP32":
			return VG_LITE_FP32;
		}
		return null;
	}
	
}
