/*
 * Stand-in for the phone's built-in MascotCapsule Micro3D v3 renderer, which no registry serves:
 * only what MapCanvas calls; it keeps what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	private Graphics target;

	public void bind(Graphics g) {
		target = g;
	}

	/**
	 * Draws nothing, unlike the real renderer.
	 */
	public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
	}

	public void flush() {
	}

	public void release(Graphics g) {
		target = null;
	}
}
