/*
 * Builds an XML document that describes an image as a graph of named objects and arrays, then
 * writes it to a file together with a small list file. init creates the root and the image object,
 * and each startPath resets the current point and bounds and picks a path buffer for the output
 * format. The command methods feed that buffer while tracking absolute bounds, and finishPath
 * emits the path's byte array, its vg_lite_path object and a colored or gradient object. Nodes
 * refer to one another by id, and end adds the array listing every path before serializing.
 */
package com.bravetor.svg2vg.printers;

import com.bravetor.svg2vg.Format;
import com.bravetor.svg2vg.InvalidOutputException;
import com.bravetor.svg2vg.SVGColor;
import com.bravetor.svg2vg.SVGGradient;
import com.bravetor.svg2vg.SVGGradientStop;
import com.bravetor.svg2vg.SVGStyle;
import com.bravetor.svg2vg.printers.immutables.PathBufferBase;
import com.bravetor.svg2vg.printers.immutables.PathBufferFP32;
import com.bravetor.svg2vg.printers.immutables.PathBufferS16;
import com.bravetor.svg2vg.printers.immutables.PathBufferS32;
import com.bravetor.svg2vg.printers.immutables.PathBufferS8;
import com.bravetor.svg2vg.vglite.VGClose;
import com.bravetor.svg2vg.vglite.VGCommandBase;
import com.bravetor.svg2vg.vglite.VGCubicTo;
import com.bravetor.svg2vg.vglite.VGLineTo;
import com.bravetor.svg2vg.vglite.VGMoveTo;
import com.bravetor.svg2vg.vglite.VGPoint;
import com.bravetor.svg2vg.vglite.VGQuadTo;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImmutablesPrinter extends PrinterBase {

	private static final String ID = "id"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String PRIVATE = "private"; //$NON-NLS-1$
	private static final String ARRAY_NODE = "array"; //$NON-NLS-1$
	private static final String OBJECT_NODE = "object"; //$NON-NLS-1$
	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	private static final String VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$
	private static final String REF_ATTRIBUTE = "ref"; //$NON-NLS-1$
	private static final String REFELEM_NODE = "refElem"; //$NON-NLS-1$
	private static final String FIELD = "field"; //$NON-NLS-1$
	private static final String REFFIELD_NODE = "refField"; //$NON-NLS-1$

	/**
	 * Fill-rule values written into the fillRule fields; convertFillRule chooses between them.
	 */
	private static final int VG_LITE_FILL_NON_ZERO = 0;
	private static final int VG_LITE_FILL_EVEN_ODD = 1;
	
	/**
	 * Quality values; VG_LITE_HIGH is the one written as the quality of every vg_lite_path.
	 */
	private static final int VG_LITE_HIGH = 0;
	private static final int VG_LITE_UPPER = 1;
	private static final int VG_LITE_MEDIUM = 2;
	private static final int VG_LITE_LOW = 3;

	private final String imageName;
	private final File outputFile;
	private final String outputName;
	private final Format format;
	/**
	 * Ids of the path objects in the order their paths were finished; end turns them into the
	 * image's path array.
	 */
	private final List<String> pathNames;
	
	/**
	 * Counter for names of paths without an id; it is never reset, so generated names keep
	 * counting across all paths of one printer.
	 */
	private int generatedNameCount;
	/**
	 * Current pen position in absolute coordinates, used to turn relative points into absolute
	 * ones for the bounds.
	 */
	private double currentX;
	private double currentY;
	
	/**
	 * Bounding box of the current path in absolute coordinates, seeded in startPath so that the
	 * first point sets both min and max.
	 */
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	private PathBufferBase pb;
	private Document doc;
	private Element rootElement;
	
	
	/**
	 * Resolves the output file and creates its parent folders if needed; if they are missing and
	 * cannot be created, the constructor throws InvalidOutputException instead of failing later in
	 * end.
	 */
	public ImmutablesPrinter(String outputFolder, String outputName, String imageName, Format format) {
		this.outputName = outputName;
		this.imageName = imageName;
		this.format = format;
		this.outputFile = getOutputFile(outputFolder, outputName);
		File parentFolder = outputFile.getParentFile();
		if (!parentFolder.exists() && !parentFolder.mkdirs()) {
			throw new InvalidOutputException("Invalid output parameters for immutables. " + this.outputFile.getAbsolutePath() + " cannot be written."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		pathNames = new ArrayList<>();
	}

	private static File getOutputFile(String outputFolder, String outputName) {
		if (outputFolder == null) {
			outputFolder = System.getProperty("user.dir"); //$NON-NLS-1$
		}
		// A null folder is replaced by the working directory; for example folder "out" and name
		// "logo.xml" give "out/logo.xml" where the separator is "/".
		final String path = outputFolder + File.separatorChar + outputName;
		return new File(path);
	}
	
	
	private PathBufferBase getPathBufferBase() {
		// S8, S16 and S32 get the matching integer buffer; every other format value gets the FP32
		// buffer.
		switch (format) {
		case VG_LITE_S8 :
			return new PathBufferS8();
		case VG_LITE_S16 :
			return new PathBufferS16();
		case VG_LITE_S32 :
			return new PathBufferS32();
		default:
			return new PathBufferFP32();
		}
	}
	
	@Override
	public void init(float width, float height) throws ParserConfigurationException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		// root elements
		doc = docBuilder.newDocument();
		rootElement = doc.createElement("immutables"); //$NON-NLS-1$
		doc.appendChild(rootElement);
		// System.getProperty returns null when "svg2mvg.version" is unset, and string
		// concatenation then writes "null" into the comment.
		Comment comment = doc.createComment(" Generated by SVG tool " + System.getProperty("svg2mvg.version") + " from \"" + imageName + "\" with " + format + " format. ");
		rootElement.appendChild(comment);
		// Image level
		Element imageNode = createNode(OBJECT_NODE, imageName, "com.bravetor.vivante.utils.SvgImage", false); //$NON-NLS-1$
		// The image object is the only node created with private set to false. Its paths field
		// names the array that end creates, so it refers to a node that does not exist yet at this
		// point.
		addRefField("paths", getImageArrayName(), imageNode); //$NON-NLS-1$
		addField("width",  width, imageNode); //$NON-NLS-1$
		addField("height",  height, imageNode); //$NON-NLS-1$
	}

	@Override
	public void startPath() throws IOException {
		// Every path starts at (0, 0) for relative tracking, and the bounds start at the opposite
		// int extremes, so a path with no points ends with left and top at Integer.MAX_VALUE and
		// right and bottom at Integer.MIN_VALUE + 1.
		currentX = 0;
		currentY = 0;
		minX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;
		pb = getPathBufferBase();
	}

	/**
	 * Empty ids get a generated "Path" name, and other ids have hyphens replaced by underscores
	 * and their first character upper-cased, then the image name is prefixed. For image "logo", id
	 * "main-shape" gives "logoMain_shape", and the first empty id gives "logoPath0". Two paths
	 * with the same id get the same name.
	 */
	private String getName(String id) {
		String name;
		if (id.isEmpty()) {
			name = generateName("Path"); //$NON-NLS-1$
		} else {
			name = firstToUpperCase(id.replaceAll("-", "_")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return imageName + name;
	}

	private String generateName(String prefix) {
		return prefix + generatedNameCount++;
	}
	
	private String firstToUpperCase(String name) {
		char firstChar = Character.toUpperCase(name.charAt(0));
		name = firstChar + name.substring(1);
		return name;
	}

	private void updateMinMax(VGCommandBase cmd) {
		// Each point of a relative command is offset by the current point as it was before the
		// command, which is why callers run this before updateCurrent; control points and end
		// point share that base. For current (10, 5), a relative line to (3, -2) adds (13, 3) to
		// the bounds.
		boolean relative = cmd.isRelative();
		for (VGPoint vgPoint : cmd) {
			updateMinMax(relative, vgPoint.getX(), vgPoint.getY());
		}
	}

	private void updateMinMax(boolean relative, double x, double y) {
		if (relative) {
			x += currentX;
			y += currentY;
		}
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);
		minY = Math.min(minY, y);
		maxY  = Math.max(maxY, y);
	}

	private void updateCurrent(boolean relative, double x, double y) {
		if (relative) {
			currentX += x;
			currentY += y;
		} else {
			currentX = x;
			currentY = y;
		}
	}

	@Override
	public void moveTo(VGMoveTo cmd) throws IOException {
		boolean relative = cmd.isRelative();
		updateMinMax(cmd);
		
		final VGPoint vgPoint = cmd.get(0);
		updateCurrent(relative, vgPoint.getX(), vgPoint.getY());
		
		if (relative) {
			pb.moveRel((float)vgPoint.getX(), (float)vgPoint.getY());
		} else {
			pb.move((float)vgPoint.getX(), (float)vgPoint.getY());
		}
	}

	@Override
	public void lineTo(VGLineTo cmd) throws IOException {
		boolean relative = cmd.isRelative();
		updateMinMax(cmd);
		
		final VGPoint vgPoint = cmd.get(0);
		updateCurrent(relative, vgPoint.getX(), vgPoint.getY());
		
		if (relative) {
			pb.lineRel((float)vgPoint.getX(), (float)vgPoint.getY());
		} else {
			pb.line((float)vgPoint.getX(), (float)vgPoint.getY());
		}
	}

	@Override
	public void quadTo(VGQuadTo cmd) throws IOException {
		boolean relative = cmd.isRelative();
		updateMinMax(cmd);
		
		// Only the end point (index 1 here, index 2 for cubics) moves the current point; control
		// points affect the bounds only.
		final VGPoint vgPoint = cmd.get(1);
		updateCurrent(relative, vgPoint.getX(), vgPoint.getY());
		
		final VGPoint vgControl = cmd.get(0);
		if (relative) {
			pb.quadRel((float)vgControl.getX(), (float)vgControl.getY(), (float)vgPoint.getX(), (float)vgPoint.getY());
		} else {
			pb.quad((float)vgControl.getX(), (float)vgControl.getY(), (float)vgPoint.getX(), (float)vgPoint.getY());
		}
	}

	@Override
	public void cubicTo(VGCubicTo cmd) throws IOException {
		boolean relative = cmd.isRelative();
		updateMinMax(cmd);
		
		final VGPoint vgPoint = cmd.get(2);
		updateCurrent(relative, vgPoint.getX(), vgPoint.getY());
		
		final VGPoint vgControl1 = cmd.get(0);
		final VGPoint vgControl2 = cmd.get(1);
		if (relative) {
			pb.cubicRel((float)vgControl1.getX(), (float)vgControl1.getY(), (float)vgControl2.getX(), (float)vgControl2.getY(), (float)vgPoint.getX(), (float)vgPoint.getY());
		} else {
			pb.cubic((float)vgControl1.getX(), (float)vgControl1.getY(), (float)vgControl2.getX(), (float)vgControl2.getY(), (float)vgPoint.getX(), (float)vgPoint.getY());
		}
	}

	@Override
	public void close(VGClose cmd) throws IOException {
		pb.close();
	}
	
	private int convertColor(SVGColor color, float opacity) {
		return convertColor(color.getColor(), opacity);
	}

	/**
	 * Packs the color as ARGB in one int, with alpha scaled by opacity and truncated. For red
	 * 0x12, green 0x34, blue 0x56, alpha 255 and opacity 0.5, alpha becomes 127 and the result is
	 * 0x7F123456; an alpha of 128 or more makes the int negative.
	 */
	private int convertColor(Color color, float opacity) {
		int newColor = 0;
		newColor |= color.getRed() << 16;
		newColor |= color.getGreen() << 8;
		newColor |= color.getBlue() << 0;
		newColor |= (int) (color.getAlpha() * opacity) << 24;
		return newColor;
	}

	/**
	 * true selects even-odd (1) and false non-zero (0).
	 */
	private int convertFillRule(boolean fillRule) {
		if (fillRule) {
			return VG_LITE_FILL_EVEN_ODD;
		} else {
			return VG_LITE_FILL_NON_ZERO;
		}
	}
	
	
	@Override
	public void finishPath() throws IOException {
		// Nodes are appended to the root as they are created, so each finished path adds its byte
		// array, then its vg_lite_path object, then for gradients its colors and stops arrays, and
		// last the object named in pathNames.
		String pathID = getName(path.getID());
		pathNames.add(pathID);

		// byte array
		String pathArrayName = pathID + "Bytes"; //$NON-NLS-1$
		Element pathArrayNode = createNode(ARRAY_NODE, pathArrayName, "byte[]", true); //$NON-NLS-1$
		// Only the first getLength() bytes of the buffer are written, each as a signed decimal, so
		// bytes above 0x7F appear as negative numbers.
		byte[] pathArray = pb.getPath();
		int pathLength = pb.getLength();
		for (int i = 0; i < pathLength; i++) {
			byte b = pathArray[i];
			Element pathArrayByteElement = doc.createElement("elem"); //$NON-NLS-1$
			pathArrayNode.appendChild(pathArrayByteElement);
			pathArrayByteElement.setAttribute(VALUE_ATTRIBUTE, Byte.toString(b));
		}
		
		// vg_lite_path
		String pathName = pathID + "Path";  //$NON-NLS-1$
		Element pathNode = createNode(OBJECT_NODE, pathName, "com.verisilicon.vivante.vg_lite_path", true); //$NON-NLS-1$
		// The mins are floored; the max casts truncate toward zero and bind before the +1. For
		// example, minX -0.5 gives left -1, and maxX 99.2 gives right 100.
		addField("left", (int) Math.floor(minX), pathNode); //$NON-NLS-1$
		addField("top", (int) Math.floor(minY), pathNode); //$NON-NLS-1$
		addField("right", (int)  maxX + 1, pathNode); //$NON-NLS-1$
		addField("bottom", (int)  maxY + 1, pathNode); //$NON-NLS-1$
		addField("quality", VG_LITE_HIGH, pathNode); //$NON-NLS-1$
		// The format field stores the enum ordinal, so reordering the Format constants changes the
		// value written.
		addField("format", format.ordinal(), pathNode); //$NON-NLS-1$
		addRefField("path", pathArrayName, pathNode); //$NON-NLS-1$
		addField("pathOffset", 0, pathNode); //$NON-NLS-1$
		addField("pathLength", pathLength, pathNode); //$NON-NLS-1$
		
		// colored or gradient path
		SVGStyle style = path.getStyle();
		SVGGradient svgGradient = style.getGradient();
		// The style opacity is applied only to a plain fill; gradient stops use their own opacity
		// instead.
		float opacity = style.getOpacity();
		int fillRule = convertFillRule(style.getFillRule());
		if (svgGradient != null) {
			// we don't manage the gradient transform
			final float x1 = svgGradient.getX1();
			final float y1 = svgGradient.getY1();
			final float x2 = svgGradient.getX2();
			final float y2 = svgGradient.getY2();
			// For (x1, y1) = (0, 0) and (x2, y2) = (3, 4), length is 5 and angle is about 53.13
			// degrees; atan2 keeps the angle between -180 and 180 degrees.
			final float length = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
			final float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
			
			// DynamicGradient path
			SVGGradientStop[] gradientStops = svgGradient.getStops();

			// colors and stops arrays
			String colorsName = pathID + "colors";  //$NON-NLS-1$
			Element colors = createNode(ARRAY_NODE, colorsName, "int[]", true); //$NON-NLS-1$
			String stopsName = pathID + "stops";  //$NON-NLS-1$
			Element stops = createNode(ARRAY_NODE, stopsName, "int[]", true); //$NON-NLS-1$
			for (SVGGradientStop gradientStop : gradientStops) {
				// color
				Element colorElement = doc.createElement("elem"); //$NON-NLS-1$
				colors.appendChild(colorElement);
				// Stop colors are written with Integer.toString, so an opaque black stop,
				// 0xFF000000, appears as -16777216, unlike the hexadecimal plain fill.
				colorElement.setAttribute(VALUE_ATTRIBUTE, Integer.toString(convertColor(gradientStop.getColor(),gradientStop.getOpacity())));
				
				// stop
				Element stopElement = doc.createElement("elem"); //$NON-NLS-1$
				stops.appendChild(stopElement);
				// Offsets are scaled to 0..255 and truncated, so 0.5 becomes 127 and 1.0 becomes
				// 255.
				int stopValue = (int) (gradientStop.getOffset() * 255f);
				stopElement.setAttribute(VALUE_ATTRIBUTE, Integer.toString(stopValue));
			}

			Element gradientPathNode = createNode(OBJECT_NODE, pathID, "com.bravetor.vivante.utils.DynamicGradientPath", true); //$NON-NLS-1$
			addRefField("path", pathName, gradientPathNode); //$NON-NLS-1$
			addField("x1", x1, gradientPathNode); //$NON-NLS-1$
			addField("y1", y1, gradientPathNode); //$NON-NLS-1$
			addField("length", length, gradientPathNode); //$NON-NLS-1$
			addField("angle", angle, gradientPathNode); //$NON-NLS-1$
			addRefField("colors", colorsName, gradientPathNode); //$NON-NLS-1$
			addRefField("stops", stopsName, gradientPathNode); //$NON-NLS-1$
			addField("fillRule", fillRule, gradientPathNode); //$NON-NLS-1$
		} else {
			int fill = convertColor(style.getFill().getColor(), opacity);
			Element coloredPathNode = createNode(OBJECT_NODE, pathID, "com.bravetor.vivante.utils.ColoredPath", true); //$NON-NLS-1$
			addRefField("path", pathName, coloredPathNode); //$NON-NLS-1$
			// Integer.toHexString prints the int as unsigned without leading zeros, so an opaque
			// color gives "0xff123456" and transparent black gives "0x0".
			addField("color", getHexa(fill), coloredPathNode); //$NON-NLS-1$
			addField("fillRule", fillRule, coloredPathNode); //$NON-NLS-1$
		}
	}

	private String getHexa(int fill) {
		return "0x"+Integer.toHexString(fill); //$NON-NLS-1$
	}

	/**
	 * Every node is a direct child of the root carrying its id, type and private flag, and is
	 * returned so fields can be appended to it.
	 */
	private Element createNode(String elementName, String id, String type, boolean isPrivate) {
		Element node = doc.createElement(elementName);
		rootElement.appendChild(node);
		node.setAttribute(ID, id);
		node.setAttribute(TYPE, type);
		node.setAttribute(PRIVATE, Boolean.toString(isPrivate));
		return node;
	}

	private void addField(String name, int value, Element parent) {
		addField(name, Integer.toString(value), parent);		
	}
	
	private void addField(String name, float value, Element parent) {
		addField(name, Float.toString(value), parent);		
	}

	/**
	 * Plain fields carry a literal value, while addRefField instead puts another node's id in a
	 * ref attribute.
	 */
	private void addField(String name, String value, Element parent) {
		Element element = doc.createElement(FIELD);
		parent.appendChild(element);
		element.setAttribute(NAME_ATTRIBUTE, name);
		element.setAttribute(VALUE_ATTRIBUTE, value);
	}
	
	private void addRefField(String name, String reference, Element parent) {
		Element element = doc.createElement(REFFIELD_NODE);
		parent.appendChild(element);
		element.setAttribute(NAME_ATTRIBUTE, name);
		element.setAttribute(REF_ATTRIBUTE, reference);
	}
	
	private String getImageArrayName() {
		return imageName + "Array";  //$NON-NLS-1$
	}

	@Override
	public void end() throws Exception {
		String imageArrayName = getImageArrayName();
		// Built only now, once all paths are known, and listed in finishing order; this is the
		// array the image object's paths field refers to.
		Element imageArrayNode = createNode(ARRAY_NODE, imageArrayName, "com.bravetor.vivante.utils.Path[]", true); //$NON-NLS-1$
		for (String pathName : pathNames) {
			Element pathElement = doc.createElement(REFELEM_NODE);
			imageArrayNode.appendChild(pathElement);
			pathElement.setAttribute(REF_ATTRIBUTE, pathName);			
		}
		
		// write the content into xml file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		// The indent amount is set through the Apache xslt property key, giving two spaces per
		// level, because OutputKeys has no standard key for it.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(outputFile.getPath());
		transformer.transform(source, result);
		
		// Generate list file
		File listFile = new File(outputFile.getAbsolutePath() + ".immutables.list"); //$NON-NLS-1$
		try (BufferedWriter listWriter = new BufferedWriter(new FileWriter(listFile, false))) {
			listWriter.append("# Generated by svg2mvg tool.\n"); //$NON-NLS-1$
			listWriter.append("# Make the image immutables available at runtime.\n"); //$NON-NLS-1$
			listWriter.append("/" + outputName + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			listWriter.flush();
		}
		System.out.println("Immutables file generated: " + outputFile.getAbsolutePath()); //$NON-NLS-1$
	}
	
}
