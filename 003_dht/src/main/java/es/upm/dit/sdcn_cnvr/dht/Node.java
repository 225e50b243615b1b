/*
 * Contract for a ring node: its key and the address a key maps to.
 */
package es.upm.dit.sdcn_cnvr.dht;

public interface Node<Address> {

	public int getKey();
	public Address get(int key);

}
