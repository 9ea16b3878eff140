package com.bravetor.svg2vg;

import com.bravetor.svg2vg.vglite.VGPath;
import com.bravetor.svg2vg.vglite.VGPathParser;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.anim.dom.SVGOMCircleElement;
import org.apache.batik.anim.dom.SVGOMElement;
import org.apache.batik.anim.dom.SVGOMEllipseElement;
import org.apache.batik.anim.dom.SVGOMPathElement;
import org.apache.batik.anim.dom.SVGOMPolygonElement;
import org.apache.batik.anim.dom.SVGOMPolylineElement;
import org.apache.batik.anim.dom.SVGOMRectElement;
import org.apache.batik.anim.dom.SVGOMStyleElement;
import org.apache.batik.anim.dom.SVGOMTextElement;
import org.apache.batik.anim.dom.SVGStylableElement;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

/**
 * Reads an SVG file with Batik, walks the element tree, and hands each drawable element's outline,
 * as an SVG path string in document coordinates, to a VGPathParser. Gradients and style classes
 * are registered as they are met, so they must come before the shapes that use them.
 */
public class SVGParser {

	// Warning messages
	public final static String SVG_UNKNOWN_ERROR = "[Warning] Unknown %s '%s' (ignored).";
	public final static String SVG_UNSUPPORTED_ERROR = "[Warning] Unsupported %s '%s'.";
	public final static String SVG_TSPAN_WARNING = "[Warning] text tspan detected for text %s. tspan supported if tspan colors are identical.";

	// SVG names
	private static final String SVG_ROOT_NODE_NAME = "svg";
	private static final String SVG_ROOT_NODE_NAME_ERROR = "Expecting xml node 'svg'";
	private static final String SVG_METADATA_ELEMENT_NAME = "metadata";
	private static final String SVG_DEFS_ELEMENT_NAME = "defs";
	private static final String SVG_SODIPODI_NAMEDVIEW_ELEMENT_NAME = "sodipodi:namedview";
	private static final String SVG_STYLE_ELEMENT_NAME = "style";
	private static final String SVG_LINEAR_GRADIENT_ELEMENT_NAME = "linearGradient";
	private static final String SVG_STOP_ELEMENT_NAME = "stop";
	private static final String SVG_PATH_ELEMENT_NAME = "path";
	private static final String SVG_GROUP_ELEMENT_NAME = "g";
	private static final String SVG_POLYGON_ELEMENT_NAME = "polygon";
	private static final String SVG_RECTANGLE_ELEMENT_NAME = "rect";
	private static final String SVG_CIRCLE_ELEMENT_NAME = "circle";
	private static final String SVG_ELLIPSE_ELEMENT_NAME = "ellipse";
	private static final String SVG_TEXT_ELEMENT_NAME = "text";
	private static final String SVG_POLYLINE_ELEMENT_NAME = "polyline";
	private static final String SVG_TSPAN_ELEMENT_NAME = "tspan";

	private static final String SVG_STYLE_ATTRIBUTE_NAME = "style";
	private static final String SVG_FILL_ATTRIBUTE_NAME = "fill";
	private static final String SVG_FILL_RULE_ATTRIBUTE_NAME = "fill-rule";
	private static final String SVG_OPACITY_ATTRIBUTE_NAME = "opacity";
	private static final String SVG_FILL_OPACITY_ATTRIBUTE_NAME = "fill-opacity";
	private static final String SVG_STROKE_ATTRIBUTE_NAME = "stroke";
	private static final String SVG_STROKE_WIDTH_ATTRIBUTE_NAME = "stroke-width";
	private static final String SVG_STROKE_OPACITY_ATTRIBUTE_NAME = "stroke-opacity";
	private static final String SVG_STROKE_LINECAP_ATTRIBUTE_NAME = "stroke-linecap";
	private static final String SVG_STROKE_LINEJOIN_ATTRIBUTE_NAME = "stroke-linejoin";
	private static final String SVG_STROKE_MITERLIMIT_ATTRIBUTE_NAME = "stroke-miterlimit";
	private static final String SVG_STROKE_DASHARRAY_ATTRIBUTE_NAME = "stroke-dasharray";
	private static final String SVG_STROKE_DASHOFFSET_ATTRIBUTE_NAME = "stroke-dashoffset";
	private static final String SVG_PAINT_ORDER_ATTRIBUTE_NAME = "paint-order";
	private static final String SVG_FONT_STYLE_PREFIX = "font-";

	private static final String SVG_CLASS_ATTRIBUTE_NAME = "class";
	private static final String SVG_ID_ATTRIBUTE_NAME = "id";
	private static final String SVG_PATH_ATTRIBUTE_NAME = "d";
	private static final String SVG_POINTS_ATTRIBUTE_NAME = "points";
	private static final String SVG_WIDTH_ATTRIBUTE_NAME = "width";
	private static final String SVG_HEIGHT_ATTRIBUTE_NAME = "height";
	private static final String SVG_X_ATTRIBUTE_NAME = "x";
	private static final String SVG_Y_ATTRIBUTE_NAME = "y";
	private static final String SVG_X1_ATTRIBUTE_NAME = "x1";
	private static final String SVG_Y1_ATTRIBUTE_NAME = "y1";
	private static final String SVG_X2_ATTRIBUTE_NAME = "x2";
	private static final String SVG_Y2_ATTRIBUTE_NAME = "y2";
	private static final String SVG_CENTERX_ATTRIBUTE_NAME = "cx";
	private static final String SVG_CENTERY_ATTRIBUTE_NAME = "cy";
	private static final String SVG_RADIUS_ATTRIBUTE_NAME = "r";
	private static final String SVG_RADIUSX_ATTRIBUTE_NAME = "rx";
	private static final String SVG_RADIUSY_ATTRIBUTE_NAME = "ry";

	private static final String SVG_XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";
	private static final String SVG_XLINK_HREF_ATTRIBUTE_NAME = "href";
	private static final String SVG_OFFSET_ATTRIBUTE_NAME = "offset";
	private static final String SVG_STOP_COLOR_ATTRIBUTE_NAME = "stop-color";
	private static final String SVG_STOP_OPACITY_ATTRIBUTE_NAME = "stop-opacity";

	private static final String SVG_TRANSFORM_ATTRIBUTE_NAME = "transform";
	private static final String SVG_GRADIENTTRANSFORM_ATTRIBUTE_NAME = "gradientTransform";

	private static final String SVG_STROKE_LINECAP_BUTT = "butt";
	private static final String SVG_STROKE_LINECAP_ROUND = "round";
	private static final String SVG_STROKE_LINECAP_SQUARE = "square";
	private static final String SVG_STROKE_LINEJOIN_BEVEL = "bevel";
	private static final String SVG_STROKE_LINEJOIN_MITER = "miter";
	private static final String SVG_STROKE_LINEJOIN_ROUND = "round";

	// Verbosity
	private final boolean verbose;

	// SVG parser specific objects
	private final VGPathParser pathParser;
	/**
	 * Keyed by gradient id without the leading '#'.
	 */
	private final Map<String, SVGGradient> gradients = new HashMap<String, SVGGradient>();
	/**
	 * Keyed by class name without the leading '.'; values are declaration bodies, joined when a
	 * class is declared more than once.
	 */
	private final Map<String, String> classes = new HashMap<String, String>();

	// Current shape number (used to generate an unique shape identifier each
	// time a shape is parsed).
	private int shapeNum = 0;

	// Bridge context
	private final BridgeContext ctx;

	// SVG size
	private String svgWidth;
	private String svgHeight;

	/**
	 * @param inFilePath Input svg files path
	 */
	public SVGParser(String inFilePath, boolean verbose) throws FileNotFoundException, IOException {
		this.verbose = verbose;
		pathParser = new VGPathParser();

		String parserClassName = XMLResourceDescriptor.getXMLParserClassName();
		SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parserClassName);
		SVGDocument doc;
		try (FileInputStream in = new FileInputStream(inFilePath)) {
			doc = factory.createSVGDocument(null, in);
		}

		// Parse svg size
		parseSVGSize(doc);

		// Parse svg document with BridgeContext and GVTBuilder
		UserAgentAdapter userAgent = new UserAgentAdapter();
		DocumentLoader loader = new DocumentLoader(userAgent);
		ctx = new BridgeContext(userAgent, loader);
		// The DYNAMIC state makes the bridge context keep the link from each DOM element to its
		// graphics node, which getPathFromElement later looks up through ctx.getGraphicsNode; the
		// GVT tree must therefore be built before any element is parsed.
		ctx.setDynamicState(BridgeContext.DYNAMIC);

		GVTBuilder builder = new GVTBuilder();
		builder.build(ctx, doc);

		// Parse all elements
		Element root = doc.getDocumentElement();
		if (root.getNodeName() != SVG_ROOT_NODE_NAME) {
			throw new RuntimeException(SVG_ROOT_NODE_NAME_ERROR);
		}
		parseSVGElement(root);
	}

	/**
	 * Parse the XML root element Call corresponding function for each child
	 *
	 * @param group Input group element
	 */
	public void parseSVGElement(Element group) {
		// Only direct children of the root are visited. Each unhandled child starts from a fresh
		// default style, so style attributes on the root element itself are not applied.
		NodeList list = group.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {

			Node node = list.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType()) {
				Element element = (Element) node;
				String elementName = element.getNodeName();

				boolean handled = false;
				switch (elementName) {
				case SVG_METADATA_ELEMENT_NAME:
				case SVG_SODIPODI_NAMEDVIEW_ELEMENT_NAME:
					// No need to parse metadata or sodipodi elements.
					if (verbose) {
						System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "XML element", elementName));
					}
					handled = true;
					break;

				case SVG_DEFS_ELEMENT_NAME:
					parseDefs(element);
					handled = true;
					break;

				case SVG_STYLE_ELEMENT_NAME:
					parseStyle((SVGOMStyleElement) element);
					handled = true;
					break;

				case SVG_LINEAR_GRADIENT_ELEMENT_NAME:
					// Sometimes, linear gradient definitions
					// are outside the defs tag !
					parseLinearGradient(element);
					handled = true;
					break;

				default:
					break;
				}

				if (!handled) {
					// Parse node.
					parseGroupChildren(new SVGStyle(), node);
				}
			}
		}
	}

	/**
	 * Parse the defs element
	 *
	 * @param defs Input defs element
	 */
	private void parseDefs(Element defs) {
		// Only gradients and style sheets are read from defs; any other element is reported even
		// when verbose is off.
		NodeList list = defs.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType()) {
				Element element = (Element) node;
				String elementName = element.getNodeName();
				switch (elementName) {
				case SVG_LINEAR_GRADIENT_ELEMENT_NAME:
					parseLinearGradient(element);
					break;
				case SVG_STYLE_ELEMENT_NAME:
					parseStyle((SVGOMStyleElement) element);
					break;
				default:
					// Ignore other markers
					System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "XML element in <defs>", elementName));
				}
			}
		}
	}

	/**
	 * Parse the linearGradient element
	 *
	 * @param linearGradient Input linearGradient element
	 */
	private void parseLinearGradient(Element linearGradient) {

		SVGGradient gradient = new SVGGradient();

		// Handle gradient inheritance
		if (linearGradient.hasAttributeNS(SVG_XLINK_NAMESPACE, SVG_XLINK_HREF_ATTRIBUTE_NAME)) {
			String xlink = linearGradient.getAttributeNS(SVG_XLINK_NAMESPACE, SVG_XLINK_HREF_ATTRIBUTE_NAME);
			SVGGradient hrefGradient = gradients.get(xlink.substring(1));
			// Only a gradient registered earlier in the file can be inherited from.
			if (hrefGradient == null) {
				System.err.println(String.format(SVG_UNKNOWN_ERROR, "xlink:href", xlink));
			} else {
				gradient.setX1(hrefGradient.getX1());
				gradient.setY1(hrefGradient.getY1());
				gradient.setX2(hrefGradient.getX2());
				gradient.setY2(hrefGradient.getY2());
				gradient.setStops(hrefGradient.getStops());
			}
		}

		String id = linearGradient.getAttribute(SVG_ID_ATTRIBUTE_NAME);

		if (linearGradient.hasAttribute(SVG_X1_ATTRIBUTE_NAME)) {
			String attribute = linearGradient.getAttribute(SVG_X1_ATTRIBUTE_NAME);
			// Percentages are reported and skipped, leaving the default or inherited value. Any
			// other unit makes Float.parseFloat throw NumberFormatException.
			if (attribute.endsWith("%")) {
				System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "% in attribute value", attribute));
			} else {
				gradient.setX1(Float.parseFloat(attribute));
			}
		}

		if (linearGradient.hasAttribute(SVG_Y1_ATTRIBUTE_NAME)) {
			String attribute = linearGradient.getAttribute(SVG_Y1_ATTRIBUTE_NAME);
			if (attribute.endsWith("%")) {
				System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "% in attribute value", attribute));
			} else {
				gradient.setY1(Float.parseFloat(attribute));
			}
		}

		if (linearGradient.hasAttribute(SVG_X2_ATTRIBUTE_NAME)) {
			String attribute = linearGradient.getAttribute(SVG_X2_ATTRIBUTE_NAME);
			if (attribute.endsWith("%")) {
				System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "% in attribute value", attribute));
			} else {
				gradient.setX2(Float.parseFloat(attribute));
			}
		}

		if (linearGradient.hasAttribute(SVG_Y2_ATTRIBUTE_NAME)) {
			String attribute = linearGradient.getAttribute(SVG_Y2_ATTRIBUTE_NAME);
			if (attribute.endsWith("%")) {
				System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "% in attribute value", attribute));
			} else {
				gradient.setY2(Float.parseFloat(attribute));
			}
		}

		if (linearGradient.hasAttribute(SVG_GRADIENTTRANSFORM_ATTRIBUTE_NAME)) {
			String attribute = linearGradient.getAttribute(SVG_GRADIENTTRANSFORM_ATTRIBUTE_NAME);
			gradient.addTransform(attribute);
		}

		List<SVGGradientStop> stopsList = new ArrayList<SVGGradientStop>();
		// Parse linearGradient children
		NodeList list = linearGradient.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType()) {
				Element element = (Element) node;
				String elementName = element.getNodeName();
				switch (elementName) {
				case SVG_STOP_ELEMENT_NAME:
					SVGGradientStop gradientStop = new SVGGradientStop();
					if (element.hasAttribute(SVG_OFFSET_ATTRIBUTE_NAME)) {
						String offsetAttribute = element.getAttribute(SVG_OFFSET_ATTRIBUTE_NAME);
						if (offsetAttribute.endsWith("%")) {
							System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "% in attribute value",
									offsetAttribute));
						} else {
							gradientStop.setOffset(Float.parseFloat(offsetAttribute));
						}
					}
					if (element.hasAttribute(SVG_STYLE_ATTRIBUTE_NAME)) {
						String style = element.getAttribute(SVG_STYLE_ATTRIBUTE_NAME);
						for (String styleElements : style.split(";")) {
							String[] styleElement = styleElements.split(":");
							switch (styleElement[0]) {
							case SVG_STOP_COLOR_ATTRIBUTE_NAME:
								gradientStop.setColor(SVGColor.createColor(styleElement[1]));
								break;
							case SVG_STOP_OPACITY_ATTRIBUTE_NAME:
								gradientStop.setOpacity(Float.parseFloat(styleElement[1]));
								break;
							default:
								System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "style", styleElement[0]));
							}
						}
					}
					// Presentation attributes are read after the style attribute, so they win when
					// both set the same property.
					if (element.hasAttribute(SVG_STOP_COLOR_ATTRIBUTE_NAME)) {
						gradientStop.setColor(SVGColor.createColor(element.getAttribute(SVG_STOP_COLOR_ATTRIBUTE_NAME)));
					}
					if (element.hasAttribute(SVG_STOP_OPACITY_ATTRIBUTE_NAME)) {
						gradientStop.setOpacity(Float.parseFloat(element.getAttribute(SVG_STOP_OPACITY_ATTRIBUTE_NAME)));
					}
					stopsList.add(gradientStop);
					break;
				default:
					System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "XML element", elementName));
				}
			}
		}
		// With no stop children, the stops taken from the referenced gradient are kept.
		if (!stopsList.isEmpty()) {
			gradient.setStops(stopsList.toArray(new SVGGradientStop[stopsList.size()]));
		}
		// A later gradient with the same id replaces the earlier one.
		gradients.put(id, gradient);

	}

	/**
	 * Parse the style element
	 *
	 * @param styleElement Input style element
	 */
	private void parseStyle(SVGOMStyleElement styleElement) {
		String styleString = styleElement.getTextContent();

		// Regex to extract class declarations from the style string.
		Pattern pattern = Pattern.compile("(\\..*?)\\{(.*?)\\}");
		Matcher matcher = pattern.matcher(styleString);
		while (matcher.find()) { // Locate every class declaration.
			// Selectors are split on ',' and trimmed before the dot is dropped, so ".a, .b" yields
			// "a" and "b".
			String[] keys = matcher.group(1).split(",");
			for (String key : keys) {
				key = key.trim().substring(1); // Get rid of the initial dot.
				String value = matcher.group(2);
				if (classes.containsKey(key)) {
					// Key already registered, append value.
					value = classes.get(key) + value;
				}
				classes.put(key, value);
			}
		}
	}

	/**
	 * Update the style from a style string
	 *
	 * @param style Style of the parent element
	 */
	public void updateStyle(SVGStyle style, String styleString) {
		// Entries are "name:value" with name and value trimmed, so " fill: red" sets the fill. An
		// empty trailing entry after the last ';' is dropped by split.
		for (String strStyleElement : styleString.split(";")) {
			String[] styleElement = strStyleElement.split(":");
			for (int i = 0; i < styleElement.length; i++) {
				styleElement[i] = styleElement[i].trim();
			}
			switch (styleElement[0]) {
			case SVG_STROKE_ATTRIBUTE_NAME:
				updateStroke(style, styleElement[1]);
				break;
			case SVG_STROKE_LINECAP_ATTRIBUTE_NAME:
				updateStrokeLinecap(style, styleElement[1]);
				break;
			case SVG_STROKE_LINEJOIN_ATTRIBUTE_NAME:
				updateStrokeLinejoin(style, styleElement[1]);
				break;
			case SVG_STROKE_WIDTH_ATTRIBUTE_NAME:
				updateStrokeWidth(style, styleElement[1]);
				break;
			case SVG_STROKE_MITERLIMIT_ATTRIBUTE_NAME:
				updateStrokeMiterlimit(style, styleElement[1]);
				break;
			case SVG_STROKE_DASHARRAY_ATTRIBUTE_NAME:
				updateStrokeDasharray(style, styleElement[1]);
				break;
			case SVG_STROKE_DASHOFFSET_ATTRIBUTE_NAME:
				updateStrokeDashoffset(style, styleElement[1]);
				break;
			case SVG_FILL_ATTRIBUTE_NAME:
				updateFill(style, styleElement[1]);
				break;
			case SVG_FILL_RULE_ATTRIBUTE_NAME:
				updateFillRule(style, styleElement[1]);
				break;
			case SVG_OPACITY_ATTRIBUTE_NAME:
				updateOpacity(style, styleElement[1]);
				break;
			case SVG_FILL_OPACITY_ATTRIBUTE_NAME:
				updateFillOpacity(style, styleElement[1]);
				break;
			case SVG_STROKE_OPACITY_ATTRIBUTE_NAME:
				updateStrokeOpacity(style, styleElement[1]);
				break;
			case SVG_PAINT_ORDER_ATTRIBUTE_NAME:
				updatePaintOrder(style, styleElement[1]);
				break;
			default:
				// Font styles are ignored silently.
				if (!styleElement[0].startsWith(SVG_FONT_STYLE_PREFIX)) {
					System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "style", styleElement[0]));
				}
			}
		}
	}

	/**
	 * Update the style from a stylable element
	 *
	 * @param style Style of the parent element
	 */
	public SVGStyle updateStyle(SVGStyle style, Element element) {
		if (element.hasAttribute(SVG_CLASS_ATTRIBUTE_NAME)) {
			// Order matters: class declarations first, then the style attribute, then presentation
			// attributes, so a presentation attribute wins over the same property in style or
			// class. Only the attributes read below are taken from attributes; other stroke
			// properties come only from style or class.
			// A class attribute may list several space-separated classes, each looked up alone.
			for (String c : element.getAttribute(SVG_CLASS_ATTRIBUTE_NAME).trim().split("\\s+")) {
				updateStyleFromClass(style, (SVGStylableElement) element, c);
			}
		}

		if (element.hasAttribute(SVG_STYLE_ATTRIBUTE_NAME)) {
			updateStyle(style, element.getAttribute(SVG_STYLE_ATTRIBUTE_NAME));
		}
		if (element.hasAttribute(SVG_OPACITY_ATTRIBUTE_NAME)) {
			updateOpacity(style, element.getAttribute(SVG_OPACITY_ATTRIBUTE_NAME));
		}
		if (element.hasAttribute(SVG_FILL_ATTRIBUTE_NAME)) {
			updateFill(style, element.getAttribute(SVG_FILL_ATTRIBUTE_NAME));
		}
		if (element.hasAttribute(SVG_FILL_RULE_ATTRIBUTE_NAME)) {
			updateFillRule(style, element.getAttribute(SVG_FILL_RULE_ATTRIBUTE_NAME));
		}
		if (element.hasAttribute(SVG_FILL_OPACITY_ATTRIBUTE_NAME)) {
			updateFillOpacity(style, element.getAttribute(SVG_FILL_OPACITY_ATTRIBUTE_NAME));
		}
		if (element.hasAttribute(SVG_STROKE_ATTRIBUTE_NAME)) {
			updateStroke(style, element.getAttribute(SVG_STROKE_ATTRIBUTE_NAME));
		}
		if (element.hasAttribute(SVG_STROKE_WIDTH_ATTRIBUTE_NAME)) {
			updateStrokeWidth(style, element.getAttribute(SVG_STROKE_WIDTH_ATTRIBUTE_NAME));
		}
		return style;
	}

	/**
	 * Update the style from a style class
	 *
	 * @param style Style of the parent element
	 */
	public SVGStyle updateStyleFromClass(SVGStyle style, SVGStylableElement element, String c) {
		if (!classes.containsKey(c)) {
			System.err.println(String.format(SVG_UNKNOWN_ERROR, "class in style", c));
		} else {
			updateStyle(style, classes.get(c));
		}
		return style;
	}

	/**
	 * Update the opacity
	 *
	 * @param style   Style
	 * @param opacity Opacity
	 */
	private void updateOpacity(SVGStyle style, String opacity) {
		if (opacity != null) {
			float svgOpacity = Float.parseFloat(opacity);
			style.setOpacity(svgOpacity);
		}
	}

	/**
	 * Update the fill
	 *
	 * @param style Style
	 * @param fill  Fill
	 */
	private void updateFill(SVGStyle style, String fill) {
		if (fill != null) {
			if (fill.startsWith("url")) {
				// substring(5, length - 1) strips "url(#" and ")": "url(#g1)" gives "g1". Quoted
				// or space-padded forms do not resolve to a registered id.
				String url = fill.substring(5, fill.length() - 1);
				SVGGradient svgGradient = gradients.get(url);
				if (svgGradient != null) {
					style.setGradient(svgGradient);
				} else {
					System.err.println(String.format(SVG_UNKNOWN_ERROR, "url", url));
				}
			} else {
				// A colour or "none" replaces a gradient inherited from a parent group. "none" hides
				// the fill by setting fill opacity to 0; the colour lookup still runs afterwards.
				style.setGradient(null);
				if (fill.equals("none")) {
					style.setFillOpacity(0.0f);
				}
				SVGColor svgFill = SVGColor.createColor(fill);
				if (svgFill != null) {
					style.setFill(svgFill);
				}
			}
		}
	}

	/**
	 * Update the fill rule
	 *
	 * @param style    Style
	 * @param fillRule fill-rule
	 */
	private void updateFillRule(SVGStyle style, String fillRule) {
		if (fillRule != null) {
			boolean svgFillRule = SVGParser.getFillRule(fillRule);
			style.setFillRule(svgFillRule);
		}
	}

	/**
	 * Update the fill opacity
	 *
	 * @param style       Style
	 * @param fillOpacity fill-opacity
	 */
	private void updateFillOpacity(SVGStyle style, String fillOpacity) {
		if (fillOpacity != null) {
			float svgFillOpacity = Float.parseFloat(fillOpacity);
			style.setFillOpacity(svgFillOpacity);
		}
	}

	/**
	 * Update the stroke
	 *
	 * @param style  Style
	 * @param stroke stroke
	 */
	private void updateStroke(SVGStyle style, String stroke) {
		if (stroke != null) {
			if (stroke.startsWith("url")) {
				String url = stroke.substring(5, stroke.length() - 1);
				SVGGradient svgGradient = gradients.get(url);
				if (svgGradient != null) {
					style.setStrokeGradient(svgGradient);
				} else {
					System.err.println(String.format(SVG_UNKNOWN_ERROR, "url", url));
				}
			} else if (!stroke.equals("none")) {
				SVGColor svgStroke = SVGColor.createColor(stroke);
				if (svgStroke != null) {
					style.setStroke(svgStroke);
					style.setStrokeGradient(null);
				}
			} else {
				// "none" drops a stroke inherited from a parent group.
				style.setStroke(null);
				style.setStrokeGradient(null);
			}
		}
	}

	/**
	 * Update the stroke width
	 *
	 * @param style       Style
	 * @param strokeWidth stroke-width
	 */
	private void updateStrokeWidth(SVGStyle style, String strokeWidth) {
		if (strokeWidth != null) {
			// Only a "px" suffix is removed; any other unit makes Float.parseFloat throw
			// NumberFormatException.
			strokeWidth = strokeWidth.replace("px", "");
			Float svgStrokeWidth = Float.parseFloat(strokeWidth);
			style.setStrokeWidth(svgStrokeWidth);
		}
	}

	/**
	 * Update the stroke opacity
	 *
	 * @param style         Style
	 * @param strokeOpacity stroke-opacity
	 */
	private void updateStrokeOpacity(SVGStyle style, String strokeOpacity) {
		if (strokeOpacity != null) {
			Float svgStrokeOpacity = Float.parseFloat(strokeOpacity);
			style.setStrokeOpacity(svgStrokeOpacity);
		}
	}

	/**
	 * Update the stroke linecap
	 *
	 * @param style         Style
	 * @param strokeLinecap stroke-linecap
	 */
	private void updateStrokeLinecap(SVGStyle style, String strokeLinecap) {
		if (strokeLinecap != null) {
			switch (strokeLinecap) {
			case SVG_STROKE_LINECAP_BUTT:
				style.setStrokeLinecap(BasicStroke.CAP_BUTT);
				break;
			case SVG_STROKE_LINECAP_ROUND:
				style.setStrokeLinecap(BasicStroke.CAP_ROUND);
				break;
			case SVG_STROKE_LINECAP_SQUARE:
				style.setStrokeLinecap(BasicStroke.CAP_SQUARE);
				break;
			default:
				System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "stroke-linecap", strokeLinecap));
			}
		}
	}

	/**
	 * Update the stroke linejoin
	 *
	 * @param style          Style
	 * @param strokeLinejoin stroke-linejoin
	 */
	private void updateStrokeLinejoin(SVGStyle style, String strokeLinejoin) {
		if (strokeLinejoin != null) {
			switch (strokeLinejoin) {
			case SVG_STROKE_LINEJOIN_ROUND:
				style.setStrokeLinejoin(BasicStroke.JOIN_ROUND);
				break;
			case SVG_STROKE_LINEJOIN_BEVEL:
				style.setStrokeLinejoin(BasicStroke.JOIN_BEVEL);
				break;
			case SVG_STROKE_LINEJOIN_MITER:
				style.setStrokeLinejoin(BasicStroke.JOIN_MITER);
				break;
			default:
				System.err.println(String.format(SVG_UNSUPPORTED_ERROR, "stroke-linejoin", strokeLinejoin));
			}
		}
	}

	/**
	 * Update the stroke miterlimit
	 *
	 * @param style            Style
	 * @param strokeMiterlimit stroke-miterlimit
	 */
	private void updateStrokeMiterlimit(SVGStyle style, String strokeMiterlimit) {
		if (strokeMiterlimit != null) {
			Float svgStrokeMiterlimit = Float.parseFloat(strokeMiterlimit);
			style.setStrokeMiterlimit(svgStrokeMiterlimit);
		}
	}

	/**
	 * Update the stroke dasharray
	 *
	 * @param style           Style
	 * @param strokeDasharray stroke-dasharray
	 */
	private void updateStrokeDasharray(SVGStyle style, String strokeDasharray) {
		if (strokeDasharray == null || strokeDasharray.equals("none")) {
			return;
		}

		// Values are split on ',' only: "5,3" gives {5, 3}, while a space-separated list like "5
		// 3" makes Float.parseFloat throw. Adding to the zero-filled array amounts to assignment.
		String[] strokeDasharrayElements = strokeDasharray.split(",");
		float[] svgStrokeDasharray = new float[strokeDasharrayElements.length];
		for (int i = 0; i < strokeDasharrayElements.length; i++) {
			svgStrokeDasharray[i] += Float.parseFloat(strokeDasharrayElements[i]);
		}
		style.setStrokeDash(svgStrokeDasharray);
	}

	/**
	 * Update the stroke dashoffset
	 *
	 * @param style            Style
	 * @param strokeDashoffset stroke-dashoffset
	 */
	private void updateStrokeDashoffset(SVGStyle style, String strokeDashoffset) {
		if (strokeDashoffset != null) {
			Float svgStrokeDashoffset = Float.parseFloat(strokeDashoffset);
			style.setStrokeDashphase(svgStrokeDashoffset);
		}
	}

	private void updatePaintOrder(SVGStyle style, String paintOrder) {
		if (paintOrder != null) {
			style.setPaintOrder(paintOrder);
		}
	}

	private static boolean getFillRule(String fillRule) {
		// true selects even-odd filling; "nonzero" and any unknown value select nonzero.
		switch (fillRule) {
		case "evenodd":
			return true;
		case "nonzero":
		default:
			return false;
		}
	}

	/**
	 * Parse the g element
	 *
	 * @param group Input g element
	 * @param style Style of the parent element
	 */
	public void parseGroupElement(Element group, SVGStyle style) {
		// The style passed in is already a copy made by the caller, so the group's own attributes
		// can be applied to it without affecting its parent.
		NodeList list = group.getChildNodes();

		// Update style
		updateStyle(style, group);

		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType()) {
				parseGroupChildren(style, node);
			}
		}
	}

	private void parseGroupChildren(SVGStyle style, Node node) {
		Element element = (Element) node;
		String elementName = element.getNodeName();
		// Every child gets its own clone of the style, so attributes applied by one sibling never
		// reach another sibling or the parent.
		switch (elementName) {
		case SVG_PATH_ELEMENT_NAME:
			SVGOMPathElement path = (SVGOMPathElement) element;
			parsePathElement(path, style.clone());
			break;
		case SVG_GROUP_ELEMENT_NAME:
			parseGroupElement(element, style.clone());
			break;
		case SVG_POLYGON_ELEMENT_NAME:
			SVGOMPolygonElement polygon = (SVGOMPolygonElement) element;
			parsePolygonElement(polygon, style.clone());
			break;
		case SVG_RECTANGLE_ELEMENT_NAME:
			SVGOMRectElement rect = (SVGOMRectElement) element;
			parseRectElement(rect, style.clone());
			break;
		case SVG_CIRCLE_ELEMENT_NAME:
			SVGOMCircleElement circle = (SVGOMCircleElement) element;
			parseCircleElement(circle, style.clone());
			break;
		case SVG_ELLIPSE_ELEMENT_NAME:
			SVGOMEllipseElement ellipse = (SVGOMEllipseElement) element;
			parseEllipseElement(ellipse, style.clone());
			break;
		case SVG_TEXT_ELEMENT_NAME:
			SVGOMTextElement text = (SVGOMTextElement) element;
			parseTextElement(text, style.clone());
			break;
		case SVG_POLYLINE_ELEMENT_NAME:
			SVGOMPolylineElement poly = (SVGOMPolylineElement) element;
			parsePolylineElement(poly, style.clone());
			break;

		default:
			// Ignore other markers
			System.err.println(String.format(SVG_UNKNOWN_ERROR, "XML element", elementName));
		}
	}

	/**
	 * Parse the path element
	 *
	 * @param path  Input path element
	 * @param style Style
	 */
	private void parsePathElement(SVGOMPathElement path, SVGStyle style) {
		// Check supported attributes
		checkSupportedAttributes(path, SVG_PATH_ATTRIBUTE_NAME);

		// Update style
		updateStyle(style, path);

		getPathFromElement(path, style);
	}

	/**
	 * Parse the polygon element
	 *
	 * @param polygon Input polygon element
	 * @param style   Style
	 */
	private void parsePolygonElement(SVGOMPolygonElement polygon, SVGStyle style) {
		// Check supported attributes
		checkSupportedAttributes(polygon, SVG_POINTS_ATTRIBUTE_NAME);

		// Update style
		updateStyle(style, polygon);

		getPathFromElement(polygon, style);
	}

	/**
	 * Parse the rect element
	 *
	 * @param rect  Input rect element
	 * @param style Style
	 */
	private void parseRectElement(SVGOMRectElement rect, SVGStyle style) {
		// Check supported attributes
		checkSupportedAttributes(rect, SVG_X_ATTRIBUTE_NAME, SVG_Y_ATTRIBUTE_NAME, SVG_WIDTH_ATTRIBUTE_NAME,
				SVG_HEIGHT_ATTRIBUTE_NAME);

		// Update style
		updateStyle(style, rect);

		getPathFromElement(rect, style);
	}

	/**
	 * Parse the circle element
	 *
	 * @param circle Input circle element
	 * @param style  Style
	 */
	private void parseCircleElement(SVGOMCircleElement circle, SVGStyle style) {
		// Check supported attributes
		checkSupportedAttributes(circle, SVG_CENTERX_ATTRIBUTE_NAME, SVG_CENTERY_ATTRIBUTE_NAME, SVG_RADIUS_ATTRIBUTE_NAME);

		// Update style
		updateStyle(style, circle);

		getPathFromElement(circle, style);
	}

	/**
	 * Parse the ellipse element
	 *
	 * @param ellipse ellipse
	 * @param style   Style
	 */
	private void parseEllipseElement(SVGOMEllipseElement ellipse, SVGStyle style) {
		// Check supported attributes
		checkSupportedAttributes(ellipse, SVG_CENTERX_ATTRIBUTE_NAME, SVG_CENTERY_ATTRIBUTE_NAME, SVG_RADIUSX_ATTRIBUTE_NAME,
				SVG_RADIUSY_ATTRIBUTE_NAME);

		// Update style
		updateStyle(style, ellipse);

		getPathFromElement(ellipse, style);
	}

	/**
	 * Parse the text element
	 *
	 * @param text  Input text element
	 * @param style Style
	 */
	private void parseTextElement(SVGOMTextElement text, SVGStyle style) {
		if (text.hasChildNodes()) {
			NodeList list = text.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				// tspan content is not handled separately; only a warning is printed, whatever the
				// verbose setting.
				if (node.getNodeName() == SVG_TSPAN_ELEMENT_NAME) {
					System.err.println(String.format(SVG_TSPAN_WARNING, node.getTextContent()));
				}
			}

		}
		// Check supported attributes
		checkSupportedAttributes(text, SVG_X_ATTRIBUTE_NAME, SVG_Y_ATTRIBUTE_NAME);

		// Update style
		updateStyle(style, text);

		getPathFromElement(text, style);
	}

	/**
	 * Parse the polyline element
	 *
	 * @param polyline Input polyline element
	 * @param style    Style
	 */
	private void parsePolylineElement(SVGOMPolylineElement polyline, SVGStyle style) {
		// Update style
		updateStyle(style, polyline);

		getPathFromElement(polyline, style);
	}

	/**
	 * Parse a shape from an SVG element
	 */
	private void getPathFromElement(SVGOMElement e, SVGStyle style) {
		if (verbose) {
			System.out.println(
					"------------------------ getPathFromElement --------------------------------------------------");
		}
		// Get graphics node from SVGElement
		GraphicsNode gvtNode = ctx.getGraphicsNode(e);
		// An element that is not rendered, such as one with display="none", has no graphics node.
		if (gvtNode == null) {
			return;
		}

		// Get local Shape outline
		Shape shape = gvtNode.getOutline();

		// Get shape global transform
		AffineTransform at = gvtNode.getGlobalTransform();

		// Deep copy style
		SVGStyle pathStyle = style.clone();

		// Shape's specific gradient transform
		SVGGradient styleGradient = pathStyle.getGradient();
		if (styleGradient != null) {
			// The element's global transform is added to the gradient held by this copy of the
			// style, so the gradient coordinates follow the shape into document space.
			styleGradient.addTransform(at);
		}

		// If paint order is fill, create the path corresponding to the Fill
		if ((pathStyle.getPaintOrder().startsWith("fill") == true)
				|| (pathStyle.getPaintOrder().startsWith("normal") == true)) {
			// Get path string from shape
			getPathFromShape(shape, at, pathStyle);
		}

		// Get stroke path if it exists
		if (((style.getStroke() != null) || (style.getStrokeGradient() != null))
				&& (style.getStrokeWidth().floatValue() != 0)) {
			if (verbose) {
				System.out.println("Stroke path ->");
			}
			// Deep copy style
			SVGStyle strokeStyle = style.clone();
			strokeStyle.styleFromStroke();
			// The stroke outline is built from the untransformed shape and transformed afterwards,
			// so the stroke width scales with the element's transform along with the geometry.
			Shape strokeShape = strokeStyle.getBasicStroke().createStrokedShape(shape);

			SVGGradient strokeStyleGradient = strokeStyle.getGradient();
			if (strokeStyleGradient != null) {
				strokeStyleGradient.addTransform(at);
			}
			getPathFromShape(strokeShape, at, strokeStyle);
		}

		// If paint order is stroke, create the fill path after the stroke
		if ((pathStyle.getPaintOrder().startsWith("stroke") == true)
				|| (pathStyle.getPaintOrder().startsWith("markers") == true)) {
			// Get path string from shape
			getPathFromShape(shape, at, pathStyle);
		}
	}

	/**
	 * @param s     Input shape
	 * @param at    Input transformation matrix
	 * @param style Shape style
	 */
	private void getPathFromShape(Shape s, AffineTransform at, SVGStyle style) {

		String pathString = "";

		// Passing the global transform to the iterator yields coordinates already in document
		// space, so the emitted path needs no transform of its own.
		PathIterator iterator = s.getPathIterator(at);
		double[] coords = new double[6];

		while (iterator.isDone() != true) {
			int segmentType = iterator.currentSegment(coords);
			if (segmentType == PathIterator.SEG_CLOSE) {
				pathString += String.format(" Z");
			} else if (segmentType == PathIterator.SEG_CUBICTO) {
				// Locale.US keeps '.' as the decimal separator whatever the default locale is. %f
				// prints six decimals, e.g. " L 10.500000 20.000000".
				pathString += String.format(Locale.US, " C %f %f %f %f %f %f", coords[0], coords[1], coords[2], coords[3],
						coords[4], coords[5]);
			} else if (segmentType == PathIterator.SEG_QUADTO) {
				pathString += String.format(Locale.US, " Q %f %f %f %f", coords[0], coords[1], coords[2], coords[3]);
			} else if (segmentType == PathIterator.SEG_LINETO) {
				pathString += String.format(Locale.US, " L %f %f", coords[0], coords[1]);
			} else if (segmentType == PathIterator.SEG_MOVETO) {
				pathString += String.format(Locale.US, " M %f %f", coords[0], coords[1]);
			} else {
				throw new RuntimeException("unexpected segment type (" + segmentType + ")");
			}

			iterator.next();
		}

		// Ids are "shapepath0", "shapepath1", and so on, counted per parser instance, so each
		// emitted path, including a stroke path, gets its own id.
		String idString = "shapepath" + shapeNum;
		shapeNum++;
		if (verbose) {
			System.out.println("PathFromShape " + style.getFill().getColor() + " " + idString + ":" + pathString);
		}
		// Pass the path string to the VGLite path parser
		pathParser.parsePathFromSVG(idString, pathString, style);
	}

	/**
	 * Check supported svg node attributes
	 *
	 * @param element Element whose attributes are checked
	 */
	private void checkSupportedAttributes(SVGElement element, String... supportedAttributes) {
		// class, id, style, transform and the common fill and stroke attributes are always
		// accepted. Others are checked against the element's list and only reported, never
		// rejected.
		NamedNodeMap attributes = element.getAttributes();
		int length = attributes.getLength();
		for (int i = 0; i < length; i++) {
			Node item = attributes.item(i);
			String nodeName = item.getNodeName();
			switch (nodeName) {
			case SVG_CLASS_ATTRIBUTE_NAME:
			case SVG_ID_ATTRIBUTE_NAME:
			case SVG_STYLE_ATTRIBUTE_NAME:
			case SVG_TRANSFORM_ATTRIBUTE_NAME:
			case SVG_STROKE_WIDTH_ATTRIBUTE_NAME:
			case SVG_FILL_ATTRIBUTE_NAME:
			case SVG_FILL_RULE_ATTRIBUTE_NAME:
			case SVG_STROKE_ATTRIBUTE_NAME:
			case SVG_OPACITY_ATTRIBUTE_NAME:
			case SVG_FILL_OPACITY_ATTRIBUTE_NAME:
				break;
			default:
				if (!isSupported(nodeName, supportedAttributes)) {
					System.err.println(String.format(SVG_UNKNOWN_ERROR, "XML attribute", nodeName));
				}
			}
		}
	}

	/**
	 * Parse the svg size (width, height and viewBox)
	 *
	 * @param doc Input document
	 */
	private void parseSVGSize(SVGDocument doc) {
		SVGElement root = doc.getRootElement();
		String width = root.getAttributeNS(null, "width");
		String height = root.getAttributeNS(null, "height");
		String viewbox = root.getAttributeNS(null, "viewBox");
		String[] viewboxFields = viewbox.split(" ");

		if (width.isEmpty()) {
			// A missing size is taken from the space-separated viewBox "min-x min-y width height" as
			// field 2 (and field 3 for height); "100 100 50 40" gives 50.0 and 40.0.
			float newWidth = Float.parseFloat(viewboxFields[2]);
			root.setAttribute("width", String.valueOf(newWidth));
		}
		if (height.isEmpty()) {
			float newHeight = Float.parseFloat(viewboxFields[3]);
			root.setAttribute("height", String.valueOf(newHeight));
		}

		String[] unsupportedUnits = { "em", "ex", "pt", "pc", "cm", "mm", "in" };

		for (String unit : unsupportedUnits) {
			// A listed unit is stripped and read as pixels, and viewBox is reset to "0 0 w h" to
			// match: "210mm" becomes "210" with viewBox "0 0 210 …".
			if (width.endsWith(unit) || height.endsWith(unit)) {
				System.err.println(
						String.format(SVG_UNSUPPORTED_ERROR, "units for svg width and height - units will be considered as pixels", unit));
				width = width.replace(unit, "");
				height = height.replace(unit, "");
				viewbox = String.format("0 0 %s %s", width, height);
				root.setAttribute("width", width);
				root.setAttribute("height", height);
				root.setAttribute("viewBox", viewbox);
			}
		}
		// Sizes are stored as strings with "px" removed and parsed only by the getters.
		this.svgWidth = root.getAttributeNS(null, "width").replace("px", "");
		this.svgHeight = root.getAttributeNS(null, "height").replace("px", "");

		if (verbose) {
			viewbox = root.getAttributeNS(null, "viewBox");
			System.out.println("W:" + width + " H:" + height + " VB:" + viewbox);
		}
	}

	private boolean isSupported(String nodeName, String... supportedAttributes) {
		for (String supported : supportedAttributes) {
			if (supported.equals(nodeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Paths come back in the order the shapes were parsed, which is the drawing order.
	 */
	public Iterable<VGPath> getPaths() {
		return pathParser.getPaths();
	}

	/**
	 * @return svg width
	 */
	public float getSVGWidth() {
		// Parsed on every call; a unit left in the stored string, such as "%", makes this throw
		// NumberFormatException.
		return Float.parseFloat(svgWidth);
	}

	/**
	 * @return svg height
	 */
	public float getSVGHeight() {
		return Float.parseFloat(svgHeight);
	}
}
