/*
 * Stand-in for the phone's built-in MascotCapsule Micro3D v3 renderer, which no registry serves:
 * only what MapCanvas calls; it keeps what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Figure {
	private Texture texture;

	/** Opens the model resource; a missing one throws, as on the phone. */
	public Figure(String name) throws IOException {
		InputStream in = Figure.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException(name);
		in.close();
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public void dispose() {
		texture = null;
	}
}
