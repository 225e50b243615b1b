package es.upm.dit.sdcn_cnvr.dht;

/**
 * Node, Data and Address are type parameters, not the classes of those names.
 */
public interface DHT<Node, Data, Address> {

	//add a node
	public void add(Node node);

	//put a key/value pair
	public void put(int key, Data data);

	//remove data
	public void removeData(int key);

	//get the data of a key
	public Data get(int key, Node origin);

	/**
	 * Redeclared so implementations show their routing state, which DHTImpl takes from the leaf
	 * set.
	 */
	@Override
	public String toString();
}
