/*
 * Checks that DataSetImpl treats a key range as closed at its start and open at its end, wrapping
 * past the top of the ring, and that a negative string hash still maps to a key on the ring.
 */
package es.upm.dit.sdcn_cnvr.dht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DataSetImplTest {

	private static DataSetImpl dataSet(int... keys){
		DataSetImpl data = new DataSetImpl();
		for (int key : keys)
			data.put(key, new DataDHTImpl("d" + key));
		return data;
	}

	@Test
	public void rangesAreClosedBelowOpenAboveAndWrapTheRing(){
		// The range 900 to 100 wraps, taking 900, 1000 and 10 but not 500.
		DataSetImpl extracted = dataSet(10, 500, 900, 1000).extractDataSet(900, 100);
		assertNotNull(extracted.get(900));
		assertNotNull(extracted.get(1000));
		assertNotNull(extracted.get(10));
		assertNull(extracted.get(500));

		DataSetImpl kept = dataSet(10, 500, 900, 1000);
		// Only 500 remains, so keys in [400, 900) stay and 900 itself is removed.
		kept.removeDataSet(400, 900);
		assertEquals("<500, d500>", kept.toString());

		// The range 1000 to 600 wraps: 1000 and 10 are added, 600 lies at the open end and is not.
		kept.addDataSet(dataSet(10, 600, 1000), 1000, 600);
		assertNotNull(kept.get(1000));
		assertNotNull(kept.get(10));
		assertNull(kept.get(600));
	}

	@Test
	public void aNegativeHashGivesAKeyOnTheRing(){
		String data = "zzzzzz";
		// A negative hashCode must still give a key on the ring, here 448.
		assertEquals(-685785664, data.hashCode());
		assertEquals(448, new DataDHTImpl(data).getKey());
	}
}
