package es.upm.dit.prog.practica3;

import java.util.Arrays;

/**
 * Detector que lleva el vehiculo v; guarda los diez ultimos vehiculos detectados.
 */
public class DetectorVehiculos {
	private static final int MAX_VEHICULOS = 10;
	private Vehiculo v;
	private Vehiculo[] detectados = new Vehiculo[MAX_VEHICULOS];
	private int nDetectados = 0;
	private int nAutos = 0;

	public DetectorVehiculos(Vehiculo v) {
		this.v = v;
	}

	public Vehiculo getV() {
		return v;
	}

	public Vehiculo[] getDetectados() {
		return detectados;
	}

	/**
	 * Llena los huecos en orden; con todos llenos, sobrescribe desde el hueco 0.
	 */
	public void addVehiculo(Vehiculo v) {
		// The index wraps at 10, so the 11th vehicle goes into slot 0 and overwrites the first.
		detectados[nDetectados % detectados.length] = v;
		nDetectados++;
	}

	public Vehiculo buscaVehiculo(Vehiculo v) {
		for (Vehiculo detectado : getVehiculos()) {
			// Matches by id only, as defined by Vehiculo.equals.
			if (detectado.equals(v)) {
				return detectado;
			}
		}
		return null;
	}

	public Vehiculo[] getVehiculos() {
		// Only the filled slots, at most 10; once slots are overwritten, this order is by slot,
		// not by age.
		return Arrays.copyOf(detectados, Math.min(nDetectados, detectados.length));
	}

	public Vehiculo[] getVehiculosPeligrosos() {
		// Danger is judged from the point of view of this detector's own vehicle.
		return Arrays.stream(getVehiculos()).filter(x -> v.isPeligroso(x)).toArray(Vehiculo[]::new);
	}

	public Vehiculo[] getVehiculosCompatibles(Vector p, double t) {
		return Arrays.stream(getVehiculos()).filter(x -> x.isPosicionCompatible(p, t)).toArray(Vehiculo[]::new);
	}

	/**
	 * Mueve a p el primer vehiculo compatible o, si no hay ninguno, anade uno nuevo en p.
	 */
	public void addDeteccion(Vector p, double t) {
		Vehiculo[] compatibles = getVehiculosCompatibles(p, t);
		if (compatibles.length > 0) {
			compatibles[0].mover(p, t);
		} else {
			// The ids run AUTO0, AUTO1 and so on; pos0 equals pos and t0 equals t, so the new
			// vehicle starts with speed 0.
			addVehiculo(new Vehiculo("AUTO" + nAutos++, p, t, p, t));
		}
	}
}
