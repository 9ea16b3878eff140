/*
 * Prints to standard output, for each path, its id, some style values, the bounding box of its raw
 * points and that box's center. startPath resets the bounds and prints the header and style, every
 * command method widens the bounds with that command's points, and finishPath prints the results.
 * init and end do nothing. Relative points are taken as they stand, without adding any current
 * position.
 */
package com.bravetor.svg2vg.printers;

import com.bravetor.svg2vg.SVGColor;
import com.bravetor.svg2vg.SVGStyle;
import com.bravetor.svg2vg.vglite.VGClose;
import com.bravetor.svg2vg.vglite.VGCommandBase;
import com.bravetor.svg2vg.vglite.VGCubicTo;
import com.bravetor.svg2vg.vglite.VGLineTo;
import com.bravetor.svg2vg.vglite.VGMoveTo;
import com.bravetor.svg2vg.vglite.VGPoint;
import com.bravetor.svg2vg.vglite.VGQuadTo;

public class InfoPrinter extends PrinterBase {

	/**
	 * Bounds of the current path, reset at each startPath.
	 */
	private double minX = Double.MAX_VALUE;
	private double maxX = -Double.MAX_VALUE;
	private double minY = Double.MAX_VALUE;
	private double maxY = -Double.MAX_VALUE;

	@Override
	public void init(float width, float height) throws Exception {
	}

	@Override
	public void startPath() {
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
		System.out.println("Path informations:"); //$NON-NLS-1$
		System.out.println("\tID: " + path.getID()); //$NON-NLS-1$
		// A null style skips the style block; fill and stroke are printed only when they have a
		// color, and stroke width only when it is non-zero.
		SVGStyle s = path.getStyle();
		if (s != null) {
			System.out.println("\tStyle: "); //$NON-NLS-1$
			SVGColor fill = s.getFill();
			SVGColor stroke = s.getStroke();
			float sw = s.getStrokeWidth();
			if (fill != null && fill.getColor() != null)
				System.out.println("\t\tfill: " + fill.getColor()); //$NON-NLS-1$
			if (stroke != null && stroke.getColor() != null)
				System.out.println("\t\tstroke: " + stroke.getColor()); //$NON-NLS-1$
			if (0 != sw)
				System.out.println("\t\tstroke-width: " + sw); //$NON-NLS-1$
		}
	}

	/**
	 * Each coordinate is checked against both extremes independently, so a single point can set
	 * min and max at once.
	 */
	private void parsePoints(VGCommandBase cmd) {

		for (VGPoint p : cmd) {
			if (p.getX() > this.maxX)
				this.maxX = p.getX();
			if (p.getX() < this.minX)
				this.minX = p.getX();
			if (p.getY() > this.maxY)
				this.maxY = p.getY();
			if (p.getY() < this.minY)
				this.minY = p.getY();
		}

	}

	@Override
	public void moveTo(VGMoveTo cmd) {
		parsePoints(cmd);
	}

	@Override
	public void lineTo(VGLineTo cmd) {
		parsePoints(cmd);
	}

	@Override
	public void quadTo(VGQuadTo cmd) {
		parsePoints(cmd);
	}

	@Override
	public void cubicTo(VGCubicTo cmd) {
		parsePoints(cmd);
	}

	@Override
	public void close(VGClose cmd) {
		parsePoints(cmd);
	}

	@Override
	public void finishPath() {
		// For a path with no points the bounds keep their seeds, and both centers print 0.0
		// because Double.MAX_VALUE and -Double.MAX_VALUE cancel.
		System.out.println("\tminX: " + this.minX); //$NON-NLS-1$
		System.out.println("\tmaxX: " + this.maxX); //$NON-NLS-1$
		System.out.println("\tminY: " + this.minY); //$NON-NLS-1$
		System.out.println("\tmaxY: " + this.maxY); //$NON-NLS-1$
		System.out.println("\tcenterX: " + ((this.maxX + this.minX) / 2)); //$NON-NLS-1$
		System.out.println("\tcenterY: " + ((this.maxY + this.minY) / 2)); //$NON-NLS-1$
	}

	@Override
	public void end() throws Exception {
	}
}
