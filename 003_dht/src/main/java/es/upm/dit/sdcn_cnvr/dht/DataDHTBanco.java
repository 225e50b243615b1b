/*
 * Holds a string as serializable DHT data, keyed once at construction by its hash folded into
 * 0..MAX_ADDR-1.
 */
package es.upm.dit.sdcn_cnvr.dht;

import java.io.Serializable;

public class DataDHTBanco implements Serializable, DataDHT<String>{
	 
	 private int key;
	 private String data;

	 
	 public DataDHTBanco(String data){
	 	this.data = data;
	 	key= hashMap();
	 }
	 
	@Override
	public int getKey() {
		return key;
	}

	@Override
	public <Data> String getData() {
		return data;
	}

	@Override
	public int hashMap() {
		int key=(data.hashCode() % Common.MAX_ADDR);
		//MODULE operation in JAVA
		// r= -a % b = -a + b
		if( key<0){
			key=key+Common.MAX_ADDR;
		}
		return key;
	}
	
	
}
