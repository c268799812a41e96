/*
 * Stand-in for the phone's built-in MascotCapsule Micro3D v3 renderer, which no registry serves:
 * only what MapCanvas calls; it keeps what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
	private Vector3D direction;
	private int intensity;
	private int ambient;

	public Light(Vector3D direction, int intensity, int ambient) {
		this.direction = direction;
		this.intensity = intensity;
		this.ambient = ambient;
	}
}
