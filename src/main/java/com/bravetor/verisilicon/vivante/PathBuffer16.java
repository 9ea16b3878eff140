package com.bravetor.verisilicon.vivante;

import com.verisilicon.vivante.VGLitePath;

/**
 * Growable byte buffer of path data: each command is a 16-bit little-endian word followed by its
 * coordinates as 16-bit little-endian words, and a (0,0) word marks the end.
 */
public class PathBuffer16 {

	/**
	 * Growth step in bytes; extend() adds exactly this much each time.
	 */
	public static final int CHUNK_SIZE = 20;

	public static final int CMD_MOVE = 2;
	public static final int CMD_MOVE_REL = 3;
	public static final int CMD_LINE = 4;
	public static final int CMD_LINE_REL = 5;
	public static final int CMD_QUAD = 6;
	public static final int CMD_QUAD_REL = 7;
	public static final int CMD_CUBIC = 8;
	public static final int CMD_CUBIC_REL = 9;

	/* Path data buffer, terminated with a (0,0) word couple. */
	int index;
	byte[] path = new byte[CHUNK_SIZE];
	/* Index just past the end word written by close(), or -1. */
	private int closedIndex = -1;

	public PathBuffer16() {
		index = 0;
	}

	/**
	 * Increase the path buffer allocated space.
	 *
	 * @return the newly allocated path buffer.
	 */
	private byte[] extend() {
		int length = path.length;
		byte[] tmp = new byte[length + CHUNK_SIZE];
		// Only the bytes written so far are copied; the rest of the new array is zero.
		System.arraycopy(path, 0, tmp, 0, index);
		path = tmp;
		return tmp;
	}

	/**
	 * Add a new coordinate to the path buffer.
	 *
	 * @param cmd
	 *            The path command.
	 * @param x
	 *            The X position.
	 * @param y
	 *            The Y position.
	 */
	public void command(int cmd, int x, int y) {
		byte[] p = path;
		int i = index;

		// Make sure we have space for the next coordinate.
		if (p.length - i < 2 * 3) {
			p = extend();
		}

		// Command in the low byte and zero in the high byte form one 16-bit little-endian word.
		p[i++] = (byte) cmd;
		p[i++] = 0;
		// Coordinates are cut to 16 bits, low byte first. Example: x = 300 (0x12C) is written as
		// 0x2C, 0x01, and -1 as 0xFF, 0xFF.
		p[i++] = (byte) x;
		p[i++] = (byte) (x >> 8);
		p[i++] = (byte) y;
		p[i++] = (byte) (y >> 8);
		index = i;
	}

	/**
	 * Add a new coordinate (2 points) to the path buffer.
	 *
	 * @param cmd
	 *            The path command.
	 * @param x1
	 *            The X1 position.
	 * @param y1
	 *            The Y1 position.
	 * @param x2
	 *            The X2 position.
	 * @param y2
	 *            The Y2 position.
	 */
	public void command(int cmd, int x1, int y1, int x2, int y2) {
		byte[] p = path;
		int i = index;

		// Make sure we have space for the next coordinate.
		if (p.length - i < 2 * 7) {
			p = extend();
		}

		p[i++] = (byte) cmd;
		p[i++] = 0;
		p[i++] = (byte) x1;
		p[i++] = (byte) (x1 >> 8);
		p[i++] = (byte) y1;
		p[i++] = (byte) (y1 >> 8);
		p[i++] = (byte) x2;
		p[i++] = (byte) (x2 >> 8);
		p[i++] = (byte) y2;
		p[i++] = (byte) (y2 >> 8);
		index = i;
	}

	/**
	 * Add a new coordinate (3 points) to the path buffer.
	 *
	 * @param cmd
	 *            The path command.
	 * @param x1
	 *            The X1 position.
	 * @param y1
	 *            The Y1 position.
	 * @param x2
	 *            The X2 position.
	 * @param y2
	 *            The Y2 position.
	 * @param x3
	 *            The X3 position.
	 * @param y3
	 *            The Y3 position.
	 */
	public void command(int cmd, int x1, int y1, int x2, int y2, int x3, int y3) {
		byte[] p = path;
		int i = index;

		// Make sure we have space for the next coordinate.
		if (p.length - i < 2 * 7) {
			p = extend();
		}

		p[i++] = (byte) cmd;
		p[i++] = 0;
		p[i++] = (byte) x1;
		p[i++] = (byte) (x1 >> 8);
		p[i++] = (byte) y1;
		p[i++] = (byte) (y1 >> 8);
		p[i++] = (byte) x2;
		p[i++] = (byte) (x2 >> 8);
		p[i++] = (byte) y2;
		p[i++] = (byte) (y2 >> 8);
		p[i++] = (byte) x3;
		p[i++] = (byte) (x3 >> 8);
		p[i++] = (byte) y3;
		p[i++] = (byte) (y3 >> 8);
		index = i;
	}

	/**
	 * Move the path.
	 *
	 * @param x
	 *            The x position to move.
	 * @param y
	 *            The y position to move.
	 */
	public void move(int x, int y) {
		command(CMD_MOVE, x, y);
	}

	/**
	 * Add an increment of coordinates to the path.
	 *
	 * @param x
	 *            The x position increment.
	 * @param y
	 *            The y position increment.
	 */
	public void moveRel(int x, int y) {
		command(CMD_MOVE_REL, x, y);
	}

	/**
	 * Draw a line to the path.
	 *
	 * @param x
	 *            The x position at the end of the line.
	 * @param y
	 *            The y position at the end of the line.
	 */
	public void line(int x, int y) {
		command(CMD_LINE, x, y);
	}

	/**
	 * Draw a line from the current position by an increment.
	 *
	 * @param x
	 *            The x position increment at the end of the line.
	 * @param y
	 *            The y position increment at the end of the line.
	 */
	public void lineRel(int x, int y) {
		command(CMD_LINE_REL, x, y);
	}

	/**
	 * Draw a quadratic Bezier curve from the current move to position using a control point.
	 *
	 * @param cx
	 *            The X position of the curve control point.
	 * @param cy
	 *            The Y position of the curve control point.
	 * @param x
	 *            The X position of the curve end point.
	 * @param y
	 *            The Y position of the curve end point.
	 */
	public void quad(int cx, int cy, int x, int y) {
		command(CMD_QUAD, cx, cy, x, y);
	}

	/**
	 * Draw a quadratic Bezier curve from the current move to position using a control point.
	 *
	 * @param cx
	 *            The X position of the curve control point.
	 * @param cy
	 *            The Y position of the curve control point.
	 * @param x
	 *            The X position of the curve end point.
	 * @param y
	 *            The Y position of the curve end point.
	 */
	public void quadRel(int cx, int cy, int x, int y) {
		command(CMD_QUAD_REL, cx, cy, x, y);
	}

	/**
	 * Draw a cubic Bezier curve from the current move to position using control points.
	 *
	 * @param cx1
	 *            The X position of the curve first control point.
	 * @param cy1
	 *            The Y position of the curve first control point.
	 * @param cx2
	 *            The X position of the curve second control point.
	 * @param cy2
	 *            The Y position of the curve second control point.
	 * @param x
	 *            The X position of the curve end point.
	 * @param y
	 *            The Y position of the curve end point.
	 */
	public void cubic(int cx1, int cy1, int cx2, int cy2, int x, int y) {
		command(CMD_CUBIC, cx1, cy1, cx2, cy2, x, y);
	}

	/**
	 * Draw a cubic Bezier curve from the current move to position using control points.
	 *
	 * @param cx1
	 *            The X position of the curve first control point.
	 * @param cy1
	 *            The Y position of the curve first control point.
	 * @param cx2
	 *            The X position of the curve second control point.
	 * @param cy2
	 *            The Y position of the curve second control point.
	 * @param x
	 *            The X position of the curve end point.
	 * @param y
	 *            The Y position of the curve end point.
	 */
	public void cubicRel(int cx1, int cy1, int cx2, int cy2, int x, int y) {
		command(CMD_CUBIC_REL, cx1, cy1, cx2, cy2, x, y);
	}

	/**
	 * Close the path by adding two zeroed bytes.
	 */
	public void close() {
		byte[] p = path;

		// Make sure we have space for the next coordinate.
		if (p.length - index < 2 * 1) {
			p = extend();
		}
		p[index++] = 0;
		p[index++] = 0;
		closedIndex = index;
	}

	/**
	 * Check if the path is already closed: the last two bytes are the end word written by close(),
	 * not a zero coordinate.
	 *
	 * @return <code>true</code> if the path is already closed.
	 */
	public boolean isClosed() {
		// closedIndex is -1 until close() runs, so an empty buffer never counts as closed.
		if (closedIndex == index) {
			return true;
		}

		return false;
	}

	/**
	 * Reset path.
	 */
	public void reset() {
		// The allocated array is kept; later commands overwrite the old bytes from the start.
		index = 0;
		closedIndex = -1;
	}

	/**
	 * Create a new path from a {@link PathBuffer16}.
	 *
	 * @param left
	 *            The left value of the bounding box.
	 * @param top
	 *            The top value of the bounding box.
	 * @param right
	 *            The right value of the bounding box.
	 * @param bottom
	 *            The bottom value of the bounding box.
	 * @param quality
	 *            Path quality, indicating precision of the conversion.
	 * @return the newly created path.
	 */
	public VGLitePath toVGLitePath(float left, float top, float right, float bottom, int quality) {
		// The end word is appended before export so the data handed on is terminated.
		if (!isClosed()) {
			close();
		}
		// Trimmed to exactly index bytes so no spare capacity is passed on.
		final byte[] finalPath = new byte[index];
		System.arraycopy(path, 0, finalPath, 0, index);
		// data format of the path buffer
		return new VGLitePath(left, top, right, bottom, quality, 1, finalPath);
	}
}
