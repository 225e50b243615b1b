package es.upm.dit.sdcn_cnvr.dht;

/**
 * Key-only form of DataDHT.
 */
public interface DataDHTold<Data> {
	
	/**
	 * Returns the key;
	 * @return
	 */
	public int getKey();
	
}
