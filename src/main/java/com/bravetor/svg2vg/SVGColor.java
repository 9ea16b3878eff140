package com.bravetor.svg2vg;

import java.awt.Color;
import java.lang.reflect.Field;

/**
 * SVG color.
 *
 */
public class SVGColor {

	private Color color ;

	/**
	 * Parse the color from the given {@link String}.
	 * 
	 * @param colorString the color {@link String}
	 * @throws RuntimeException if the {@link String} format does not match
	 */
	public SVGColor(String colorString) {
		color = new Color(0);
		if ('#' == colorString.charAt(0)) {
			// Short form is expanded by doubling each digit: "#abc" becomes "#aabbcc".
			if (4 == colorString.length()) { // #rgb -> #rrggbb
				colorString = colorString.substring(0, 2) +
						colorString.substring(1, 2) +
						colorString.substring(2, 3) +
						colorString.substring(2, 3) +
						colorString.substring(3, 4) +
						colorString.substring(3, 4);
			}
			// Parsed as 0xRRGGBB. Color(int) sets alpha to 255, so the result is opaque.
			color = new Color(Integer.parseInt(colorString.substring(1), 16));
		} else if (colorString.startsWith("rgb")) {
			// "rgb(255, 0, 10)" becomes "255,0,10". Non-integer parts throw NumberFormatException.
			colorString = colorString.replace("rgb", "").replace(" ", "").replace("(", "").replace(")", "");
			String[] rgb = colorString.split(",");
			color = new Color(Integer.parseInt(rgb[0], 10), Integer.parseInt(rgb[1], 10), Integer.parseInt(rgb[2], 10));
		} else {
			//try to get named color
			try {
				// JavaFX is looked up by reflection, so it is needed only when a named color
				// appears. The name is matched as an uppercase static field, and its "0xrrggbbaa"
				// text keeps only the rrggbb digits.
				Class<?> colorClass = Class.forName("javafx.scene.paint.Color");
				Field field = colorClass.getField(colorString.toUpperCase());
				Object object = field.get(null);
				color = new Color(Integer.parseInt(object.toString().substring(2,8), 16));
			}
			catch(Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Unexpected color format: " + colorString);
			}
		}
	}

	public SVGColor(Color color) {
		this.color = color;
	}

	/**
	 * Returns null for null, empty or "none", meaning no paint.
	 */
	public static SVGColor createColor(final String color) {
		if (color != null && !color.isEmpty() && !color.equals("none")) {
			return new SVGColor(color);
		}
		return null;
	}

	public Color getColor() {
		return color;
	}

}
