package es.upm.dit.sdcn_cnvr.dht;

public interface DataDHT<Data> {
	
	/**
	 * Returns the key;
	 * @return
	 */
	public int getKey();
	
	
	/**
	 * return the data
	 */
	public <Data> String  getData();
	
	
	/**
	 * Maps the data to a ring key in 0..MAX_ADDR-1.
	 */
	public int hashMap();
	
	
}
