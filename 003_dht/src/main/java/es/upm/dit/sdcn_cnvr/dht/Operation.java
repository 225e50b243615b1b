/*
 * Read access to a message's kind, node, node table and data.
 */
package es.upm.dit.sdcn_cnvr.dht;

public interface Operation <Node, Data>{

	public OperationEnum getOperation();
	public Node getNode();
	public Node[] getNodeTable();
	public Data[] getDataMap();
	public Data getData();
}
