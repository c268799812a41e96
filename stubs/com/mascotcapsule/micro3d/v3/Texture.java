/*
 * Stand-in for the phone's built-in MascotCapsule Micro3D v3 renderer, which no registry serves:
 * only what MapCanvas calls; it keeps what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Texture {
	private boolean forModel;

	/** Opens the bitmap resource; a missing one throws, as on the phone. */
	public Texture(String name, boolean forModel) throws IOException {
		InputStream in = Texture.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException(name);
		in.close();
		this.forModel = forModel;
	}

	public void dispose() {
	}
}
