package es.upm.dit.prog.practica3;

/**
 * Un vehiculo que estaba en pos0 en el instante t0 y esta en pos en el instante t.
 */
public class Vehiculo {
	/**
	 * Distancia por debajo de la cual dos posiciones coinciden.
	 */
	private static final double DISTANCIA_MINIMA = 2;
	private String id;
	private Vector pos0;
	private double t0;
	private Vector pos;
	private double t;

	public Vehiculo(String id, Vector pos0, double t0, Vector pos, double t) {
		this.id = id;
		this.pos0 = pos0;
		this.t0 = t0;
		this.pos = pos;
		this.t = t;
	}

	public Vector getPos() {
		return pos;
	}

	public void setPos(Vector pos) {
		this.pos = pos;
	}

	public Vector getPos0() {
		return pos0;
	}

	public double getT() {
		return t;
	}

	public void setT(double t) {
		this.t = t;
	}

	public double getT0() {
		return t0;
	}

	public Vector getVelocidad() {
		// Both times are equal, for example for a vehicle just added by the detector, so the speed
		// is 0 instead of a division by zero.
		if (t == t0) {
			return new Vector(0, 0);
		}
		// This is the mean speed over the last step; from (0,0) at 0 to (2,4) at 2 it gives (1,2).
		return new Vector((pos.getX() - pos0.getX()) / (t - t0), (pos.getY() - pos0.getY()) / (t - t0));
	}

	public boolean isParado() {
		return getVelocidad().modulo() == 0;
	}

	/**
	 * Posicion prevista en el instante t si sigue con su velocidad.
	 */
	private Vector posicion(double t) {
		Vector velocidad = getVelocidad();
		// Linear extrapolation from the current position; a time before this.t gives a past
		// position.
		return new Vector(pos.getX() + velocidad.getX() * (t - this.t), pos.getY() + velocidad.getY() * (t - this.t));
	}

	public void mover(Vector p, double t) {
		// The current state becomes the previous one, so the speed is then measured over the step
		// just made.
		pos0 = pos;
		t0 = this.t;
		pos = p;
		this.t = t;
	}

	public void mover(double t) {
		mover(posicion(t), t);
	}

	public boolean isPosicionCompatible(Vector p, double t) {
		// The distance must be strictly below 2, so a position exactly 2 away is not compatible.
		return posicion(t).distancia(p) < DISTANCIA_MINIMA;
	}

	/**
	 * Tiempo desde t hasta que los dos vehiculos estan mas cerca; negativo si ya paso, 0 si se
	 * mueven igual.
	 */
	public double impacto(Vehiculo v) {
		Vector vel = getVelocidad();
		Vector velV = v.getVelocidad();
		// The other vehicle is first brought to this vehicle's time t, so both are compared at the
		// same instant.
		Vector posV = v.posicion(t);
		double dx = posV.getX() - pos.getX();
		double dy = posV.getY() - pos.getY();
		double wx = velV.getX() - vel.getX();
		double wy = velV.getY() - vel.getY();
		if (wx == 0 && wy == 0) {
			return 0;
		}
		// The time s that minimises |d + w·s|. Head-on example: d=(20,0) and w=(-2,0) give s =
		// 40/4 = 10.
		return -(dx * wx + dy * wy) / (wx * wx + wy * wy);
	}

	public boolean isPeligroso(Vehiculo v) {
		double impacto = impacto(v);
		// A closest approach in the past never counts; otherwise the predicted positions at
		// t+impacto must be under 2 apart.
		return impacto >= 0 && posicion(t + impacto).distancia(v.posicion(t + impacto)) < DISTANCIA_MINIMA;
	}

	@Override
	public boolean equals(Object o) {
		// Identity is the id alone, whatever the position or time.
		return o instanceof Vehiculo && id.equals(((Vehiculo) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id + " (" + pos.getX() + ", " + pos.getY() + ") t=" + t;
	}
}
