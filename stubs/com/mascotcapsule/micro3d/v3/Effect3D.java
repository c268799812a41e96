/*
 * Stand-in for the phone's built-in MascotCapsule Micro3D v3 renderer, which no registry serves:
 * only what MapCanvas calls; it keeps what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
	private int shadingType;
	private Light light;

	public void setShadingType(int shadingType) {
		this.shadingType = shadingType;
	}

	public void setLight(Light light) {
		this.light = light;
	}
}
