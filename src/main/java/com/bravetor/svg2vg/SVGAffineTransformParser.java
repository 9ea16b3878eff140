/*
 * Turns an SVG transform attribute string into one AffineTransform. A fresh handler collects
 * Batik's callbacks, one per transform in the list, into a single matrix. Each callback
 * post-multiplies, so transforms act on points right to left: with "translate(10) scale(2)", (1,0)
 * becomes (2,0) and then (12,0).
 */
package com.bravetor.svg2vg;

import java.awt.geom.AffineTransform;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.TransformListHandler;
import org.apache.batik.parser.TransformListParser;

public class SVGAffineTransformParser implements TransformListHandler {

	private final AffineTransform at = new AffineTransform();

	/**
	 * A syntax error in s surfaces as Batik's ParseException.
	 */
	public static AffineTransform getAffineTransform(String s) throws ParseException {
		TransformListParser p = new TransformListParser();
		SVGAffineTransformParser th = new SVGAffineTransformParser();
		p.setTransformListHandler(th);
		p.parse(s);
		return th.getAffineTransform();
	}

	private AffineTransform getAffineTransform() {
		return at;
	}

	@Override
	public void endTransformList() throws ParseException { // do nothing
	}

	@Override
	public void matrix(float a, float b, float c, float d, float e, float f) throws ParseException {
		at.concatenate(new AffineTransform(a, b, c, d, e, f));
	}

	@Override
	public void rotate(float theta) throws ParseException {
		// SVG angles are in degrees, while AffineTransform expects radians.
		at.rotate(Math.toRadians(theta));
	}

	@Override
	public void rotate(float theta, float cx, float cy) throws ParseException {
		at.rotate(Math.toRadians(theta), cx, cy);
	}

	@Override
	public void scale(float sx) throws ParseException {
		at.scale(sx, sx);
	}

	@Override
	public void scale(float sx, float sy) throws ParseException {
		at.scale(sx, sy);
	}

	@Override
	public void skewX(float skx) throws ParseException {
		// The tangent goes in the x-by-y slot, so 45 degrees maps (0,1) to (1,1).
		matrix(1, 0, (float) Math.tan(Math.toRadians(skx)), 1, 0, 0);
	}

	@Override
	public void skewY(float sky) throws ParseException {
		matrix(1, (float) Math.tan(Math.toRadians(sky)), 0, 1, 0, 0);
	}

	@Override
	public void startTransformList() throws ParseException { // does nothing
	}

	@Override
	public void translate(float tx) throws ParseException {
		at.translate(tx, 0);
	}

	@Override
	public void translate(float tx, float ty) throws ParseException {
		at.translate(tx, ty);
	}
}
