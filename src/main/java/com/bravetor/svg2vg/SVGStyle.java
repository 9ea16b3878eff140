/*
 * Carries an SVG element's paint state: fill, stroke, gradients, opacities and the stroke geometry
 * that becomes a java.awt BasicStroke. Defaults are an opaque black fill, no stroke color, width
 * 1, miter limit 4 and the nonzero fill rule. Opacity setters multiply into the current value
 * instead of replacing it, so a copy from clone() keeps the source's opacity and each further call
 * scales it. styleFromStroke moves the stroke paint into the fill fields.
 */
package com.bravetor.svg2vg;

import java.awt.BasicStroke;
import java.awt.Color;

public class SVGStyle implements Cloneable{
	
	/**
	 * The fill rule is a boolean: false means nonzero, true means even-odd.
	 */
	public static final boolean FILLRULE_NONZERO=false;
	public static final boolean FILLRULE_EVENODD=true;
	
	private static final Color DEFAULT_FILL_COLOR = Color.black;
	private static final Color DEFAULT_STROKE_COLOR = Color.black;
		
	/**
	 * Width 1, the SVG default, until a stroke width is set.
	 */
	private static final Float DEFAULT_STROKE_WIDTH = 1.0f;
	private static final Float DEFAULT_STROKE_MITERLIMIT = 4.0f;
	private static final String DEFAULT_PAINT_ORDER = "normal";

	private float opacity = 1.0f;
	private SVGColor fill = new SVGColor(DEFAULT_FILL_COLOR);
	private SVGGradient gradient = null;
	private boolean fillRule = FILLRULE_NONZERO;
	/**
	 * Stays null until setStroke is called; the fill color, in contrast, starts as black.
	 */
	private SVGColor stroke = null;
	private Float strokeWidth = DEFAULT_STROKE_WIDTH;
	private float strokeOpacity = 1.0f;
	private int strokeLinecap = BasicStroke.CAP_BUTT;
	private int strokeLinejoin = BasicStroke.JOIN_MITER;
	private float strokeMiterlimit = DEFAULT_STROKE_MITERLIMIT;
	private float[] strokeDash = null;
	private float strokeDashphase = 0.0f;
	private SVGGradient strokeGradient = null;
	private String paintOrder = DEFAULT_PAINT_ORDER;

	/**
	 * Multiplies into the current value, so two calls with 0.5 leave 0.25.
	 */
	public void setOpacity(float opacity) {
		this.opacity *= opacity;
	}

	public void setFill(SVGColor fill) {
		this.fill = fill;
	}

	public void setGradient(SVGGradient gradient) {
		this.gradient = gradient;
	}

	public void setFillRule(boolean fillRule) {
		this.fillRule = fillRule;
	}

	/**
	 * Fill opacity shares the single opacity field, so opacity 0.5 followed by fill-opacity 0.5
	 * gives 0.25.
	 */
	public void setFillOpacity(float fillOpacity) {
		setOpacity(fillOpacity);
	}

	public void setStroke(SVGColor stroke) {
		if(this.stroke==null)
			this.stroke=new SVGColor(DEFAULT_STROKE_COLOR);
		this.stroke=stroke;
	}

	public void setStrokeWidth(Float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * Multiplies like setOpacity, starting from 1.
	 */
	public void setStrokeOpacity(float strokeOpacity) {
		this.strokeOpacity *= strokeOpacity;
	}

	public void setStrokeLinecap(int strokeLinecap) {
		this.strokeLinecap = strokeLinecap;
	}

	public void setStrokeLinejoin(int strokeLinejoin) {
		this.strokeLinejoin = strokeLinejoin;
	}

	public void setStrokeMiterlimit(float strokeMiterlimit) {
		this.strokeMiterlimit = strokeMiterlimit;
	}

	public void setStrokeDash(float[] strokeDash) {
		this.strokeDash = strokeDash;
	}

	public void setStrokeDashphase(float strokeDashphase) {
		this.strokeDashphase = strokeDashphase;
	}

	public void setStrokeGradient(SVGGradient strokeGradient) {
		this.strokeGradient = strokeGradient;
	}

	public void setPaintOrder(String paintOrder) {
		this.paintOrder = paintOrder;
	}

	public float getOpacity() {
		return opacity;
	}

	public SVGColor getFill() {
		return fill;
	}

	public SVGGradient getGradient() {
		return gradient;
	}

	public boolean getFillRule() {
		return fillRule;
	}

	public SVGColor getStroke() {
		return stroke;
	}

	public Float getStrokeWidth() {
		return strokeWidth;
	}

	public float getStrokeOpacity() {
		return strokeOpacity;
	}

	public float getStrokeLinecap() {
		return strokeLinecap;
	}

	public float getStrokeLinejoin() {
		return strokeLinejoin;
	}

	public float getStrokeMiterlimit() {
		return strokeMiterlimit;
	}

	public float[] getStrokeDash() {
		return strokeDash;
	}

	public float getStrokeDashphase() {
		return strokeDashphase;
	}

	public SVGGradient getStrokeGradient() {
		return strokeGradient;
	}

	public String getPaintOrder() {
		return paintOrder;
	}

	/**
	 * Gradients are cloned, but the fill and stroke colors and the dash array are shared with the
	 * copy, so changing the array affects both. Opacities are copied, so later setter calls on the
	 * copy multiply from the source's values.
	 */
	@Override
	protected SVGStyle clone() {
		SVGStyle svgStyle = new SVGStyle();
		svgStyle.opacity = opacity;
		svgStyle.fill = fill;
		if(gradient != null)
			svgStyle.gradient = gradient.clone();
		svgStyle.fillRule = fillRule;
		svgStyle.stroke = stroke;
		svgStyle.strokeWidth = strokeWidth;
		svgStyle.strokeOpacity = strokeOpacity;
		svgStyle.strokeLinecap = strokeLinecap;
		svgStyle.strokeLinejoin = strokeLinejoin;
		svgStyle.strokeMiterlimit = strokeMiterlimit;
		svgStyle.strokeDash = strokeDash;
		svgStyle.strokeDashphase = strokeDashphase;
		if(strokeGradient != null)
			svgStyle.strokeGradient = strokeGradient.clone();
		svgStyle.paintOrder = paintOrder;
		return svgStyle;
	}

	/**
	 * The color is replaced only when a stroke is set, but opacity and gradient are always
	 * replaced, so a null stroke gradient clears the fill gradient.
	 */
	public void styleFromStroke() {
		if(stroke!=null)
			fill=stroke;
		opacity=strokeOpacity;
		gradient=strokeGradient;
	}

	/**
	 * BasicStroke throws IllegalArgumentException for a negative width, a miter limit below 1 with
	 * a miter join, a negative dash phase, or a dash array that is empty, all zero or holds a
	 * negative length.
	 */
	public BasicStroke getBasicStroke() {
		return new BasicStroke(
				strokeWidth,
				strokeLinecap,
				strokeLinejoin,
				strokeMiterlimit,
				strokeDash,
				strokeDashphase
				);
	}
}
