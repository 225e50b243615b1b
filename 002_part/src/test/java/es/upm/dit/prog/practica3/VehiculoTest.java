/*
 * Checks how Vehiculo derives velocity from its two timed positions, predicts where it will be,
 * matches detections within distance 2 and finds the moment two vehicles come closest. Every case
 * is worked with small numbers so the expected values can be traced by hand.
 */
package es.upm.dit.prog.practica3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VehiculoTest {
	private static final double DELTA = 1e-9;

	@Test
	public void laVelocidadYElMovimientoSiguenLasDosPosiciones() {
		// Equal times make the velocity zero even though the two positions differ.
		Vehiculo quieto = new Vehiculo("q", new Vector(0, 0), 5, new Vector(3, 3), 5);
		assertEquals(0, quieto.getVelocidad().modulo(), DELTA);
		assertTrue(quieto.isParado());

		Vehiculo v = new Vehiculo("v", new Vector(0, 0), 0, new Vector(2, 4), 2);
		assertFalse(v.isParado());
		// Velocity is (2,4)/2 = (1,2), so at t=5 the prediction is (2,4)+(1,2)*3 = (5,10); the old
		// position (2,4) at t=2 becomes pos0 and the velocity stays (1,2).
		v.mover(5);
		assertEquals(5, v.getPos().getX(), DELTA);
		assertEquals(10, v.getPos().getY(), DELTA);
		assertEquals(2, v.getPos0().getX(), DELTA);
		assertEquals(2, v.getT0(), DELTA);
		assertEquals(5, v.getT(), DELTA);
		assertEquals(2, v.getVelocidad().getY(), DELTA);
	}

	@Test
	public void unaPosicionEsCompatibleAMenosDeDos() {
		Vehiculo v = new Vehiculo("v", new Vector(0, 0), 0, new Vector(1, 0), 1);
		// The prediction at t=3 is (1,0)+(1,0)*2 = (3,0); a point 1.9 away is compatible, a point
		// exactly 2 away is not because the test is strictly less than.
		assertTrue(v.isPosicionCompatible(new Vector(3, 1.9), 3));
		assertFalse(v.isPosicionCompatible(new Vector(3, 2), 3));
		assertFalse(v.isPosicionCompatible(new Vector(1, 0), 3));
	}

	@Test
	public void elImpactoEsElMomentoDeMayorCercania() {
		Vehiculo yo = new Vehiculo("yo", new Vector(0, 0), 0, new Vector(10, 0), 10);
		Vehiculo deFrente = new Vehiculo("f", new Vector(40, 0), 0, new Vector(30, 0), 10);
		// At t=10 the offset is (20,0) and the relative velocity (-2,0), so -(-40)/4 = 10; both
		// then meet at (20,0).
		assertEquals(10, yo.impacto(deFrente), DELTA);
		assertTrue(yo.isPeligroso(deFrente));

		Vehiculo cruzado = new Vehiculo("c", new Vector(40, 5), 0, new Vector(30, 5), 10);
		assertEquals(10, yo.impacto(cruzado), DELTA);
		// Same timing, but they pass 5 apart, which is not below 2.
		assertFalse(yo.isPeligroso(cruzado));

		Vehiculo detras = new Vehiculo("d", new Vector(0, 1), 0, new Vector(0, 1), 10);
		// The stopped vehicle gives offset (-10,1) and relative velocity (-1,0), so -(10)/1 = -10,
		// a time already past.
		assertEquals(-10, yo.impacto(detras), DELTA);
		assertFalse(yo.isPeligroso(detras));

		Vehiculo igual = new Vehiculo("i", new Vector(0, 1), 0, new Vector(10, 1), 10);
		// Equal velocities give 0; at 1 apart that counts as dangerous, at 9 apart it does not.
		assertEquals(0, yo.impacto(igual), DELTA);
		assertTrue(yo.isPeligroso(igual));
		assertFalse(yo.isPeligroso(new Vehiculo("l", new Vector(0, 9), 0, new Vector(10, 9), 10)));
	}

	@Test
	public void elAnguloYLaDistancia() {
		assertEquals(Math.PI / 2, new Vector(0, 3).angulo(), DELTA);
		// atan2 returns a negative angle in the third quadrant.
		assertEquals(-3 * Math.PI / 4, new Vector(-1, -1).angulo(), DELTA);
		assertEquals(5, new Vector(1, 1).distancia(new Vector(4, 5)), DELTA);
	}
}
