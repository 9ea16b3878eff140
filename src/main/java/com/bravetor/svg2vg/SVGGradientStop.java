/*
 * Mutable gradient stop holding offset, color and opacity; it starts at offset 0 as opaque black.
 */
package com.bravetor.svg2vg;

import java.awt.Color;

public class SVGGradientStop {
	private float offset = 0.0f;
	private SVGColor color = new SVGColor(Color.BLACK);
	private float opacity = 1.0f;

	public float getOpacity() {
		return opacity;
	}

	/**
	 * Unlike the opacity setters in SVGStyle, this replaces the value instead of multiplying it.
	 */
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public float getOffset() {
		return offset;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public SVGColor getColor() {
		return color;
	}

	public void setColor(SVGColor color) {
		this.color = color;
	}
}
