/*
 * Holds one path command as an ordered point list plus a flag marking the points as offsets from
 * the current position; subclass constructors fill it through addPoint.
 */
package com.bravetor.svg2vg.vglite;

import java.util.ArrayList;
import java.util.Iterator;

public class VGCommandBase implements Iterable<VGPoint> {

	private final ArrayList<VGPoint> points;
	private final boolean relative;

	public VGCommandBase(boolean relative) {
		super();
		this.relative = relative;
		this.points = new ArrayList<VGPoint>();
	}

	public boolean isRelative() {
		return relative;
	}

	/**
	 * Add point to the points list.
	 */
	protected void addPoint(VGPoint point) {
		points.add(point);
	}

	@Override
	public Iterator<VGPoint> iterator() {
		return points.iterator();
	}

	/**
	 * Retrieve the specified point.
	 */
	public VGPoint get(int i) {
		// Indices follow addPoint order, so a cubic curve has its end at 2; indices out of range
		// throw.
		return points.get(i);
	}

}
