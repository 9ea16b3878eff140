package com.bravetor.svg2vg.vglite;

import com.bravetor.svg2vg.SVGStyle;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Vector Graphic path: an identified, styled list of commands.
 */
public class VGPath implements Iterable<VGCommandBase> {

	/**
	 * Commands keep insertion order and the iterator returns them as added, so the move that
	 * starts a path has to be added before its segments.
	 */
	private final ArrayList<VGCommandBase> commands;
	private final String id;
	private final SVGStyle style;

	/**
	 * Create a new empty path with the provided ID and style.
	 */
	public VGPath(String id, SVGStyle style) {
		this.id = id;
		this.style = style;
		commands = new ArrayList<VGCommandBase>();
	}

	/**
	 * Add a new command to the path.
	 */
	public void add(VGCommandBase cmd) {
		// No checks here: null and repeated commands are stored as given.
		commands.add(cmd);
	}

	@Override
	public Iterator<VGCommandBase> iterator() {
		return commands.iterator();
	}

	/**
	 * Retrieve the last command added, or null when the path is empty.
	 */
	public VGCommandBase getLast() {
		return commands.isEmpty() ? null : commands.get(commands.size() - 1);
	}

	/**
	 * Retrieve the path ID.
	 */
	public String getID() {
		return id;
	}

	public SVGStyle getStyle() {
		return style;
	}
}
