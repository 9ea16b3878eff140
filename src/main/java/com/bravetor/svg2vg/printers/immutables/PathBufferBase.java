package com.bravetor.svg2vg.printers.immutables;

import com.bravetor.svg2vg.Format;
import com.bravetor.verisilicon.vivante.PathBuffer16;

/**
 * Growable buffer of VGLite path data in one format: each command is a little-endian word of the
 * format's unit size holding the {@link PathBuffer16} command code, followed by its coordinates,
 * each one unit written by the subclass. A zero word closes the path.
 */
public abstract class PathBufferBase {

	private final int unitSize;
	private byte[] path = new byte[PathBuffer16.CHUNK_SIZE];
	private int index;

	protected PathBufferBase(Format format) {
		this.unitSize = format.getUnitSize();
	}

	/**
	 * Writes one coordinate as a unit of the format.
	 */
	protected abstract void writeValue(float value);

	/**
	 * Writes the low bytes of the given bits as one little-endian unit.
	 */
	protected void writeUnit(int bits) {
		for (int i = 0; i < unitSize; i++) {
			path[index++] = (byte) (bits >> (8 * i));
		}
	}

	private void command(int cmd, float... coordinates) {
		int needed = index + unitSize * (1 + coordinates.length);
		if (needed > path.length) {
			byte[] tmp = new byte[needed + PathBuffer16.CHUNK_SIZE];
			System.arraycopy(path, 0, tmp, 0, index);
			path = tmp;
		}
		writeUnit(cmd);
		for (float coordinate : coordinates) {
			writeValue(coordinate);
		}
	}

	public void move(float x, float y) {
		command(PathBuffer16.CMD_MOVE, x, y);
	}

	public void moveRel(float x, float y) {
		command(PathBuffer16.CMD_MOVE_REL, x, y);
	}

	public void line(float x, float y) {
		command(PathBuffer16.CMD_LINE, x, y);
	}

	public void lineRel(float x, float y) {
		command(PathBuffer16.CMD_LINE_REL, x, y);
	}

	public void quad(float cx, float cy, float x, float y) {
		command(PathBuffer16.CMD_QUAD, cx, cy, x, y);
	}

	public void quadRel(float cx, float cy, float x, float y) {
		command(PathBuffer16.CMD_QUAD_REL, cx, cy, x, y);
	}

	public void cubic(float cx1, float cy1, float cx2, float cy2, float x, float y) {
		command(PathBuffer16.CMD_CUBIC, cx1, cy1, cx2, cy2, x, y);
	}

	public void cubicRel(float cx1, float cy1, float cx2, float cy2, float x, float y) {
		command(PathBuffer16.CMD_CUBIC_REL, cx1, cy1, cx2, cy2, x, y);
	}

	/**
	 * Ends the path with a zero word.
	 */
	public void close() {
		command(0);
	}

	/**
	 * The array may be longer than the data: only the first {@link #getLength()} bytes are valid.
	 */
	public byte[] getPath() {
		return path;
	}

	public int getLength() {
		return index;
	}
}
