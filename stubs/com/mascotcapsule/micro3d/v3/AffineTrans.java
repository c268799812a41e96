/*
 * Stand-in for the phone's built-in MascotCapsule Micro3D v3 renderer, which no registry serves:
 * only what MapCanvas calls; it keeps what it is given and draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

/** No 3D math: every operation leaves the transform as it is. */
public class AffineTrans {
	/**
	 * A no-op, unlike the real class.
	 */
	public void setIdentity() {
	}

	public void rotationX(int angle) {
	}

	public void rotationY(int angle) {
	}

	public void rotationZ(int angle) {
	}

	public void mul(AffineTrans right) {
	}

	public void mul(AffineTrans left, AffineTrans right) {
	}

	public void lookAt(Vector3D position, Vector3D look, Vector3D up) {
	}
}
