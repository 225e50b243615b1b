/*
 * JUnit 4 tests for DetectorVehiculos, plus a reflection check of the Vector, Vehiculo and
 * DetectorVehiculos signatures. Each test builds its own detector around an own vehicle "yo". It
 * feeds that detector Vehiculo objects through addVehiculo or addDeteccion, then asserts on the
 * arrays or lookups it returns. The expected arrays assume room for ten vehicles: after twelve
 * additions, the eleventh and twelfth take the slots of the first two. setUp runs before every
 * test and reads the static flag Practica3Entrega.apiOk, so that flag must be set before the tests
 * start.
 */
import es.upm.dit.prog.practica3.DetectorVehiculos;
import es.upm.dit.prog.practica3.Vector;
import es.upm.dit.prog.practica3.Vehiculo;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class DetectorVehiculosTest {
	/**
	 * Tolerance used when comparing coordinates with assertEquals.
	 */
	private static final double DELTA = 0.1;
	/**
	 * Capacity the tests assume; testGetVehiculosCompatibles adds LIMIT-2, that is 8, vehicles so
	 * that none is overwritten.
	 */
	private static final int LIMIT = 10;
	private static final double FACTOR = 2;

	public DetectorVehiculosTest() {
	}

	@Before
	public void setUp() {
		// Sin una API valida no tiene sentido ejecutar las pruebas
		if (!Practica3Entrega.apiOk) {
			// Ends the whole JVM, so no later test runs or reports a result.
			System.exit(-1);
		}
	}

	@After
	public void tearDown() {
	}

	/**
	 * Metodo addVehiculo
	 */
	
	@Test(timeout=500)
	public void testAddVehiculo() {
		// Only Exception is caught. A failed assertion is an AssertionError, so it passes through
		// with its own message, while any thrown exception turns into the generic failure below.
		try {
			Vehiculo yo = new Vehiculo("000", new Vector(0, 0), 0, new Vector(10,10), 10);
			DetectorVehiculos detector = new DetectorVehiculos(yo);
			Vehiculo [] vs = new Vehiculo[12];
			for (int i=0; i<vs.length; i++) {
				// Constructor arguments as used throughout: id, a position and time, then a later
				// position and time; vehicle i stays at (i,i) from time i to i+1.
				vs[i] = new Vehiculo("id"+i, new Vector(i,i), i, new Vector(i,i), i+1);
			}
			for (int i=0; i<vs.length; i++) {
				detector.addVehiculo(vs[i]);
			}
			// Twelve additions into ten slots: vs[10] and vs[11] replace vs[0] and vs[1] where
			// they stood, and the rest keep insertion order.
			Assert.assertArrayEquals(new Vehiculo[] {vs[10], vs[11], vs[2], vs[3], vs[4], vs[5], vs[6], vs[7], vs[8], vs[9]}, detector.getDetectados());
		}
		catch (Exception e) {
			Assert.fail("<p>Fallo en DetectorVehiculo.addVehiculo. </p>");
		}
	}

	/**
	 * Pruebas de buscaVehiculo
	 */

	@Test(timeout=500)
	public void testBuscaVehiculoAusente() {
		try {
			Vehiculo yo = new Vehiculo("000", new Vector(0, 0), 0, new Vector(10,10), 10);
			DetectorVehiculos detector = new DetectorVehiculos(yo);
			Vehiculo [] vs = new Vehiculo[12];
			for (int i=0; i<vs.length; i++) {
				vs[i] = new Vehiculo("id"+i, new Vector(i,i), i, new Vector(i,i), i+1);
			}
			for (int i=0; i<vs.length; i++) {
				detector.addVehiculo(vs[i]);
			}
			// vs[0] and vs[1] were overwritten by the wrap-around, so both lookups must return
			// null rather than throw.
			Assert.assertNull(detector.buscaVehiculo(vs[0]));
			Assert.assertNull(detector.buscaVehiculo(vs[1]));
		}
		catch (Exception e) {
			Assert.fail("<p>Fallo en DetectorVehiculo.buscaVehiculo. </p>");
		}
	}

	@Test(timeout=500)
	public void testBuscaVehiculoPresente() {
		try {
			Vehiculo yo = new Vehiculo("000", new Vector(0, 0), 0, new Vector(10,10), 10);
			DetectorVehiculos detector = new DetectorVehiculos(yo);
			Vehiculo [] vs = new Vehiculo[12];
			for (int i=0; i<vs.length; i++) {
				vs[i] = new Vehiculo("id"+i, new Vector(i,i), i, new Vector(i,i), i+1);
			}
			for (int i=0; i<vs.length; i++) {
				detector.addVehiculo(vs[i]);
			}
			// vs[11] sits in a reused slot and vs[2] in an untouched one, so both cases are
			// covered.
			Assert.assertEquals(vs[11], detector.buscaVehiculo(vs[11]));
			Assert.assertEquals(vs[2], detector.buscaVehiculo(vs[2]));
		}
		catch (Exception e) {
			Assert.fail("<p>Fallo en DetectorVehiculo.buscaVehiculo. </p>");
		}
	}

	
	@Test(timeout=500)
	public void testGetVehiculosVacio() {
		try {
			Vehiculo yo = new Vehiculo("000", new Vector(0, 0), 0, new Vector(10,10), 10);
			DetectorVehiculos detector = new DetectorVehiculos(yo);
			// An empty detector must give a zero-length array, not null and not ten null slots.
			Assert.assertArrayEquals(new Vehiculo[] {}, detector.getVehiculos());
			Vehiculo [] vs = new Vehiculo[4];
			for (int i=0; i<vs.length; i++) {
				vs[i] = new Vehiculo("id"+i, new Vector(i,i), i, new Vector(i,i), i+1);
			}
			for (int i=0; i<4; i++) {
				detector.addVehiculo(vs[i]);
			}
			// With four vehicles the result has length four, in insertion order.
			Assert.assertArrayEquals(vs, detector.getVehiculos());
		}
		catch (Exception e) {
			Assert.fail("<p>Fallo en DetectorVehiculo.getVehiculos. </p>");
		}
	}

	@Test(timeout=500)
	public void testGetVehiculosLimite() {
		try {
			Vehiculo yo = new Vehiculo("000", new Vector(0, 0), 0, new Vector(10,10), 10);
			DetectorVehiculos detector = new DetectorVehiculos(yo);
			Assert.assertArrayEquals(new Vehiculo[] {}, detector.getVehiculos());
			Vehiculo [] vs = new Vehiculo[4];
			for (int i=0; i<vs.length; i++) {
				vs[i] = new Vehiculo("id"+i, new Vector(i,i), i, new Vector(i,i), i+1);
			}
			for (int i=0; i<4; i++) {
				detector.addVehiculo(vs[i]);
			}
			Assert.assertArrayEquals(vs, detector.getVehiculos());
			
			// A fresh detector, so the wrap-around below is checked apart from the four vehicles
			// above.
			DetectorVehiculos detector2 = new DetectorVehiculos(yo);
			Vehiculo [] vs2 = new Vehiculo[12];
			for (int i=0; i<vs2.length; i++) {
				vs2[i] = new Vehiculo("id"+i, new Vector(i,i), i, new Vector(i,i), i+1);
			}
			for (int i=0; i<vs2.length; i++) {
				detector2.addVehiculo(vs2[i]);
			}
			// getVehiculos must give the same wrapped order as getDetectados once all ten slots
			// are in use.
			Assert.assertArrayEquals(new Vehiculo[] {vs2[10], vs2[11], vs2[2], vs2[3], vs2[4], vs2[5], vs2[6], vs2[7], vs2[8], vs2[9]}, detector2.getVehiculos());
		}
		catch (Exception e) {
			Assert.fail("<p>Fallo en DetectorVehiculo.getVehiculos. </p>");
		}
	}

	/**
	 * Métodos especificos de esta clase
	 */

	@Test(timeout=500)
	public void testGetVehiculosPeligrosos() {
		try {
			Vehiculo yo = new Vehiculo("000", new Vector(0, 0), 0, new Vector(10,10), 10);
			DetectorVehiculos d = new DetectorVehiculos(yo);
			Vehiculo [] vPeligrosos = new Vehiculo[5];
			// pel0 follows exactly the same positions and times as yo.
			vPeligrosos[0] = new Vehiculo("pel0", new Vector(0,0), 0, new Vector(10,10), 10);
			// pel1 goes from (40,0) to (30,10) over the same ten time units.
			vPeligrosos[1] = new Vehiculo("pel1", new Vector(40,0), 0, new Vector(30,10), 10);
			d.addVehiculo(vPeligrosos[0]);
			d.addVehiculo(vPeligrosos[1]);
			Vehiculo [] vs = new Vehiculo[4];
			for (int i=0; i<vs.length; i++) {
				vs[i] = new Vehiculo("id"+i, new Vector(i,i), i, new Vector(i,i), i+1);
			}
			for (int i=0; i<vs.length; i++) {
				d.addVehiculo(vs[i]);
			}
			// The four idi vehicles do not change position, and only pel0 and pel1 are expected,
			// in the order they were added.
			Assert.assertArrayEquals(new Vehiculo[] {vPeligrosos[0], vPeligrosos[1]}, d.getVehiculosPeligrosos());
		}
		catch (Exception e) {
			Assert.fail("<p>Fallo en DetectorVehiculo.getVehiculosPeligrosos. </p>");
		}
	}
	@Test(timeout=500)
	public void testGetVehiculosCompatibles() {
		try {
			Vehiculo yo = new Vehiculo("000", new Vector(0, 0), 0, new Vector(10,10), 10);
			DetectorVehiculos d = new DetectorVehiculos(yo);
			Vehiculo [] vs = new Vehiculo[LIMIT-2];
			for (int i=0; i<vs.length; i++) {
				// Each comp i moves by (10,10) in 10 time units; at that rate it would be at
				// (50+i,50+i) at time 50, that is 0, about 1.4 and about 2.8 from (50,50) for
				// comp0, comp1 and comp2.
				vs[i] = new Vehiculo("comp"+i, new Vector(i,i),0, new Vector(i+10,i+10), 10);
				d.addVehiculo(vs[i]);
			}
			// Only comp0 and comp1 are expected, in insertion order, so the nearer two must pass
			// and the rest must not.
			Assert.assertArrayEquals(new Vehiculo[] {vs[0], vs[1]}, d.getVehiculosCompatibles(new Vector(50,50), 50));
		}
		catch (Exception e) {
			Assert.fail("<p>Fallo en DetectorVehiculo.getVehiculosCompatibles. </p>");
		}
	}


	/**
	 * Pruebas sobre addDeteccion.
	 */

	@Test(timeout=500)
	/**
	 * Se añaden varios vehiculos y luego se hace una detección de un vehiculo que hay que emparejar.
	 */
	public void testAddDeteccion() {
		try {
			Vehiculo yo = new Vehiculo("000", new Vector(0, 0), 0, new Vector(10,10), 10);
			DetectorVehiculos controller = new DetectorVehiculos(yo);
			Vehiculo [] mis = new Vehiculo[10];

			// Se añaden 10 vehiculos a la posición (10*i)
			for (int i=0; i<mis.length; i++) {
				// vsad i goes from (10i,10i) at time 0 to (10i+10,10i+10) at time 10, so vsad3
				// ends at (40,40).
				mis[i] = new Vehiculo("vsad"+i, new Vector(i*10,i*10), 0, new Vector((i+1)*10,(i+1)*10),10);
			}
			for (int i=0; i<mis.length; i++) {
				controller.addVehiculo(mis[i]);
			}

			//Una detección que hay que emparejar
			controller.addDeteccion(new Vector(41,40), 11);
			
			//Se busca ese vehiculo emparejado y se comprueba que es el vsad3, y que aparece con la posicion actualizada.
			Vehiculo retorno = controller.buscaVehiculo(new Vehiculo("vsad3", new Vector(0,0), 0, new Vector(0,0), 0));
			// At its rate of (1,1) per time unit vsad3 would be near (41,41) at time 11, one unit
			// from the detection (41,40). The probe shares only the id "vsad3", so the lookup must
			// match on the id.
			Assert.assertEquals(mis[3], retorno);
			// Only x is checked, within DELTA, to confirm the stored vehicle took the detected
			// position.
			Assert.assertEquals(41, retorno.getPos().getX(), DELTA);
		}
		catch (Exception e) {
			Assert.fail("<p>Fallo en DetectorVehiculo.addDeteccion. </p>");
		}
	}

	@Test(timeout=500)
	/**
	 * Se añaden varios vehiculos y luego se hacen varias detección que hay que emparejar.
	 */
	public void testAddDeteccionVariasDetecciones() {
		try {
			Vehiculo yo = new Vehiculo("000", new Vector(0, 0), 0, new Vector(10,10),10);
			DetectorVehiculos controller = new DetectorVehiculos(yo);
			Vehiculo [] mis = new Vehiculo[10];

			// Se añaden 10 vehiculos a la posición 10*i
			for (int i=0; i<mis.length; i++) {
				mis[i] = new Vehiculo("vsad"+i, new Vector(i*10,i*10), 0, new Vector((i+1)*10,(i+1)*10),10);
			}
			for (int i=0; i<mis.length; i++) {
				controller.addVehiculo(mis[i]);
			}

			//Una detección que hay que emparejar
			controller.addDeteccion(new Vector(41,40), 11);
			
			//Se busca ese vehiculo emparejado y se comprueba que es el vsad3, y que aparece con la posicion actualizada.
			Vehiculo retorno = controller.buscaVehiculo(new Vehiculo("vsad3", new Vector(0,0), 0, new Vector(0,0), 0));
			Assert.assertEquals(mis[3], retorno);
			// After the same match as in testAddDeteccion, a detection at (65,140) is far from
			// every vehicle's course, so a new vehicle with id "AUTO0" is expected.
			Assert.assertEquals(41, retorno.getPos().getX(), DELTA);

			//Una detección que crea un nuevo vehiculo.
			controller.addDeteccion(new Vector(65,140), 11);
			
			//Se busca ese vehiculo nuevo.
			Assert.assertNotNull(controller.buscaVehiculo(new Vehiculo("AUTO0", new Vector(0,0), 0, new Vector(0,0), 0)));
		}
		catch (Exception e) {
			Assert.fail("<p>Fallo en DetectorVehiculo.addDeteccion. </p>");
		}
	}


	/**
	 * API tests
	 */

	/**
	 * Verifica la signatura de los métodos de esta practica.
	 *
	 * @return null si todo ha ido bien o bien un string indicando la anomalia
	 */

	public static String checkApiSignatures() {
		// Each lookup throws if the class, or a constructor or method with exactly these parameter
		// types, is missing. Double.TYPE is primitive double, so a Double parameter fails. Return
		// types are not checked.
		try {
			Vector.class.getClassLoader().loadClass(Vector.class.getCanonicalName());
			Vector.class.getConstructor(Double.TYPE, Double.TYPE);
			Vector.class.getMethod("distancia", Vector.class);
			Vector.class.getMethod("angulo");
			Vector.class.getMethod("getX");
			Vector.class.getMethod("getY");
			Vector.class.getMethod("modulo");
			Vehiculo.class.getClassLoader().loadClass(Vehiculo.class.getCanonicalName());
			Vehiculo.class.getConstructor(String.class, Vector.class, Double.TYPE, Vector.class, Double.TYPE);
			Vehiculo.class.getMethod("setPos", Vector.class);
			Vehiculo.class.getMethod("getPos");
			Vehiculo.class.getMethod("getPos0");
			Vehiculo.class.getMethod("getT");
			Vehiculo.class.getMethod("setT", Double.TYPE);
			Vehiculo.class.getMethod("getT0");
			Vehiculo.class.getMethod("isParado");
			Vehiculo.class.getMethod("mover", Vector.class, Double.TYPE);
			Vehiculo.class.getMethod("getVelocidad");
			Vehiculo.class.getMethod("mover", Double.TYPE);
			Vehiculo.class.getMethod("isPosicionCompatible", Vector.class, Double.TYPE);
			Vehiculo.class.getMethod("impacto", Vehiculo.class);
			Vehiculo.class.getMethod("isPeligroso", Vehiculo.class);

			DetectorVehiculos.class.getClassLoader().loadClass(DetectorVehiculos.class.getCanonicalName());
			DetectorVehiculos.class.getConstructor(Vehiculo.class);
			DetectorVehiculos.class.getMethod("getV");
			DetectorVehiculos.class.getMethod("getDetectados");
			DetectorVehiculos.class.getMethod("addVehiculo", Vehiculo.class);
			DetectorVehiculos.class.getMethod("buscaVehiculo", Vehiculo.class);
			DetectorVehiculos.class.getMethod("getVehiculos");
			DetectorVehiculos.class.getMethod("getVehiculosPeligrosos");
			DetectorVehiculos.class.getMethod("getVehiculosCompatibles", Vector.class, Double.TYPE);
			DetectorVehiculos.class.getMethod("addDeteccion", Vector.class, Double.TYPE);
		}
		catch (Throwable e) {
			// Throwable is caught so that linkage errors such as NoClassDefFoundError are reported
			// too; the trace goes to standard output.
			e.printStackTrace(System.out);
			return "Error al cargar las clases Vector o Vehiculo o algunos de sus métodos. Repasar identificadores y firmas de métodos";
		}
		// Null means every class and member was found.
		return null;
	}

}
