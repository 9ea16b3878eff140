package com.bravetor.svg2vg;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Linear gradient: the vector from (x1, y1) to (x2, y2) and its stops. Each added transform maps
 * the two end points, so the getters give them in the coordinates the paths are printed in.
 */
public class SVGGradient implements Cloneable {

	private float x1;
	private float y1;
	private float x2;
	private float y2;
	private SVGGradientStop[] stops = new SVGGradientStop[0];

	public float getX1() {
		return x1;
	}

	public void setX1(float x1) {
		this.x1 = x1;
	}

	public float getY1() {
		return y1;
	}

	public void setY1(float y1) {
		this.y1 = y1;
	}

	public float getX2() {
		return x2;
	}

	public void setX2(float x2) {
		this.x2 = x2;
	}

	public float getY2() {
		return y2;
	}

	public void setY2(float y2) {
		this.y2 = y2;
	}

	public SVGGradientStop[] getStops() {
		return stops;
	}

	public void setStops(SVGGradientStop[] stops) {
		this.stops = stops;
	}

	/**
	 * Applies an SVG transform list, such as a gradientTransform attribute.
	 */
	public void addTransform(String transform) {
		addTransform(SVGAffineTransformParser.getAffineTransform(transform));
	}

	/**
	 * Maps both end points through the transform.
	 */
	public void addTransform(AffineTransform at) {
		Point2D p1 = at.transform(new Point2D.Float(x1, y1), null);
		Point2D p2 = at.transform(new Point2D.Float(x2, y2), null);
		x1 = (float) p1.getX();
		y1 = (float) p1.getY();
		x2 = (float) p2.getX();
		y2 = (float) p2.getY();
	}

	/**
	 * The copy shares the stops array, which is never changed in place.
	 */
	@Override
	public SVGGradient clone() {
		try {
			return (SVGGradient) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
