/*
 * Stand-in for the phone's built-in MascotCapsule Micro3D v3 renderer, which no registry serves:
 * only what MapCanvas calls; it keeps what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
	private AffineTrans trans;
	private int near;
	private int far;
	private int angle;
	private int centerX;
	private int centerY;

	public void setPerspective(int near, int far, int angle) {
		this.near = near;
		this.far = far;
		this.angle = angle;
	}

	public void setCenter(int x, int y) {
		centerX = x;
		centerY = y;
	}

	public void setAffineTrans(AffineTrans trans) {
		this.trans = trans;
	}
}
