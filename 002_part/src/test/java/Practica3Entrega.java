/**
 * Whether the classes of the exercise have the signatures that the tests need.
 */
public class Practica3Entrega {
	/**
	 * A null result from checkApiSignatures counts as the signatures being right.
	 */
	public static boolean apiOk = DetectorVehiculosTest.checkApiSignatures() == null;
}
