/*
 * Immutable two-dimensional vector of doubles giving its length, its angle from the X axis through
 * atan2 (between -pi and pi) and its distance to another vector.
 */
package es.upm.dit.prog.practica3;

public class Vector {
	private double x;
	private double y;

	public Vector(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double modulo() {
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Angulo en radianes con el eje X.
	 */
	public double angulo() {
		return Math.atan2(y, x);
	}

	public double distancia(Vector v) {
		return new Vector(x - v.x, y - v.y).modulo();
	}
}
