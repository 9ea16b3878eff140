/*
 * Stand-in for the target device's VGLite Java API, which is not available here. It holds only the
 * members this project calls: it keeps what it is given and hands the path bytes back.
 */
package com.verisilicon.vivante;

/**
 * A VGLite path: its bounding box, quality, data format and path bytes.
 */
public class VGLitePath {

	private final float left;
	private final float top;
	private final float right;
	private final float bottom;
	private final int quality;
	private final int format;
	private final byte[] path;

	public VGLitePath(float left, float top, float right, float bottom, int quality, int format, byte[] path) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.quality = quality;
		this.format = format;
		this.path = path;
	}

	public byte[] getPath() {
		return path;
	}
}
