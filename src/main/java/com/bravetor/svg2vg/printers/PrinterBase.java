package com.bravetor.svg2vg.printers;

import com.bravetor.svg2vg.vglite.VGClose;
import com.bravetor.svg2vg.vglite.VGCommandBase;
import com.bravetor.svg2vg.vglite.VGCubicTo;
import com.bravetor.svg2vg.vglite.VGLineTo;
import com.bravetor.svg2vg.vglite.VGMoveTo;
import com.bravetor.svg2vg.vglite.VGPath;
import com.bravetor.svg2vg.vglite.VGQuadTo;

/**
 * Implements basic support for printing VG
 * Commands can be printed as is without any structuration.
 */
public abstract class PrinterBase {
	/**
	 * Set by print before startPath. Subclasses read it in startPath and finishPath.
	 */
	protected VGPath path;

	/**
	 * Initializes the printer.
	 *
	 * @param width SVG width
	 * @param height SVG height
	 * @throws Exception if the printer initialization failed.
	 */
	public abstract void init(float width, float height) throws Exception;

	/**
	 * Start a command block.
	 *
	 * @throws Exception if the command block writing failed
	 */
	protected abstract void startPath() throws Exception;

	/**
	 * Outputs the given {@link VGMoveTo} command.
	 *
	 * @param cmd the command
	 * @throws Exception if the command writing failed.
	 */
	public abstract void moveTo(VGMoveTo cmd) throws Exception;

	/**
	 * Outputs the given {@link VGLineTo} command.
	 *
	 * @param cmd the command
	 * @throws Exception if the command writing failed.
	 */
	public abstract void lineTo(VGLineTo cmd) throws Exception;

	/**
	 * Outputs the given {@link VGQuadTo} command.
	 *
	 * @param cmd the command
	 * @throws Exception if the command writing failed.
	 */
	public abstract void quadTo(VGQuadTo cmd) throws Exception;

	/**
	 * Outputs the given {@link VGCubicTo} command.
	 *
	 * @param cmd the command
	 * @throws Exception if the command writing failed.
	 */
	public abstract void cubicTo(VGCubicTo cmd) throws Exception;

	/**
	 * Outputs the given {@link VGClose} command.
	 *
	 * @param cmd the command
	 * @throws Exception if the command writing failed.
	 */
	public abstract void close(VGClose cmd) throws Exception;

	/**
	 * End a command block.
	 *
	 * @throws Exception if the command block writing failed
	 */
	protected abstract void finishPath() throws Exception;

	/**
	 * Finishes the printer.
	 *
	 * @throws Exception if the printer finish failed.
	 */
	public abstract void end() throws Exception;

	/**
	 * Generate code from the given path.
	 *
	 * @param path The path to output.
	 * @throws Exception if the output process failed.
	 */
	public void print(VGPath path) throws Exception {
		// Order per path: startPath, each command in sequence, then finishPath. Callers call init
		// once before any print and end once after all of them.
		this.path = path;
		startPath();
		for (VGCommandBase cmd : path) {
			if (cmd instanceof VGMoveTo) {
				moveTo(((VGMoveTo) cmd));
			}
			else if (cmd instanceof VGLineTo) {
				lineTo(((VGLineTo) cmd));
			}
			else if (cmd instanceof VGQuadTo) {
				quadTo(((VGQuadTo) cmd));
			}
			else if (cmd instanceof VGCubicTo) {
				cubicTo(((VGCubicTo) cmd));
			}
			else if (cmd instanceof VGClose) {
				close(((VGClose) cmd));
			}
			else {
				// Aborts the whole path. finishPath is not called, so a printer may be left with a
				// block still open.
				throw new Exception("[Warning] Unsupported command: " + cmd);
			}
		}
		finishPath();
	}
}
