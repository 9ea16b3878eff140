/*
 * Immutable 2D point in double precision; add, sub and mul each build a new point and leave both
 * operands as they were.
 */
package com.bravetor.svg2vg.vglite;

/**
 * An immutable point; the arithmetic methods return new points.
 */
public class VGPoint {

	private final double x;
	private final double y;

	public VGPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public VGPoint add(VGPoint p) {
		return new VGPoint(x + p.x, y + p.y);
	}

	public VGPoint sub(VGPoint p) {
		return new VGPoint(x - p.x, y - p.y);
	}

	public VGPoint mul(double factor) {
		return new VGPoint(x * factor, y * factor);
	}
}
