/*
 * Serializes each path into VGLite path data and appends its bytes to one output file. init opens
 * the file, replacing any existing content. startPath creates a fresh 16-bit path buffer, the
 * move, line, quad, cubic and close calls record commands into it, and finishPath converts the
 * buffer and writes its bytes. end closes the stream, and because the buffer and stream are shared
 * fields the calls must come in that order. Paths follow one another in the file with no separator
 * written by this class.
 */
package com.bravetor.svg2vg.printers;

import com.bravetor.svg2vg.vglite.VGClose;
import com.bravetor.svg2vg.vglite.VGCubicTo;
import com.bravetor.svg2vg.vglite.VGLineTo;
import com.bravetor.svg2vg.vglite.VGMoveTo;
import com.bravetor.svg2vg.vglite.VGPoint;
import com.bravetor.svg2vg.vglite.VGQuadTo;
import com.bravetor.verisilicon.vivante.PathBuffer16;
import com.verisilicon.vivante.VGLitePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BinaryPrinter extends PrinterBase {

	private FileOutputStream fos;
	private PathBuffer16 pb;
	private final String outputFilePath;
	private float width;
	private float height;

	/**
	 * A null output folder falls back to the JVM working directory ("user.dir"), and the file name
	 * is joined to it with the platform separator.
	 */
	public BinaryPrinter(String outputPath, String outputFileName) {
		if (outputPath == null) {
			outputPath = System.getProperty("user.dir");
		}
		this.outputFilePath = outputPath + File.separator + outputFileName;
	}

	@Override
	public void init(float width, float height) throws Exception {
		this.width = width;
		this.height = height;
		fos = new FileOutputStream(new File(outputFilePath), false); //$NON-NLS-1$
	}

	@Override
	public void startPath() {
		pb = new PathBuffer16();
	}

	@Override
	public void moveTo(VGMoveTo cmd) {
		// Coordinates are cast to int, which truncates toward zero, so 12.7 becomes 12 and -3.4
		// becomes -3; the same loss of the fraction applies in every command method here.
		VGPoint p = cmd.get(0);
		if (cmd.isRelative()) {
			pb.moveRel((int) p.getX(), (int) p.getY());
		} else {
			pb.move((int) p.getX(), (int) p.getY());
		}
	}

	@Override
	public void lineTo(VGLineTo cmd) {
		VGPoint p = cmd.get(0);
		if (cmd.isRelative()) {
			pb.lineRel((int) p.getX(), (int) p.getY());
		} else {
			pb.line((int) p.getX(), (int) p.getY());
		}
	}

	@Override
	public void quadTo(VGQuadTo cmd) {
		VGPoint c = cmd.get(0);
		VGPoint e = cmd.get(1);
		if (cmd.isRelative()) {
			pb.quadRel((int) c.getX(), (int) c.getY(), (int) e.getX(), (int) e.getY());
		} else {
			pb.quad((int) c.getX(), (int) c.getY(), (int) e.getX(), (int) e.getY());
		}
	}

	@Override
	public void cubicTo(VGCubicTo cmd) {
		VGPoint c1 = cmd.get(0);
		VGPoint c2 = cmd.get(1);
		VGPoint e = cmd.get(2);
		if (cmd.isRelative()) {
			pb.cubicRel((int) c1.getX(), (int) c1.getY(), (int) c2.getX(), (int) c2.getY(), (int) e.getX(), (int) e.getY());
		} else {
			pb.cubic((int) c1.getX(), (int) c1.getY(), (int) c2.getX(), (int) c2.getY(), (int) e.getX(), (int) e.getY());
		}
	}

	@Override
	public void close(VGClose cmd) {
		pb.close();
	}

	@Override
	public void finishPath() throws IOException {
		// X, Y: FP32
		VGLitePath path = pb.toVGLitePath(0, 0, width, height, 0);
		fos.write(path.getPath());
	}

	@Override
	public void end() throws Exception {
		fos.close();
		System.out.println("Binary generated: " + outputFilePath); //$NON-NLS-1$
	}
}
