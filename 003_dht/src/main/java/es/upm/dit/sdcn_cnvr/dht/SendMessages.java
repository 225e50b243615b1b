/*
 * Outgoing message operations grouped by protocol step: adding or updating a node, requesting a
 * node after a removal and answering with a data set, creating a table with its data set, and
 * putting, getting and removing data by key. Each method addresses a single receiver node.
 */
package es.upm.dit.sdcn_cnvr.dht;

public interface SendMessages<Node, Data> {
	
	//ADD OPERATIONS
	public void sendAdd(Node receiver, Node node);
	public void sendUpdate(Node receiver, Node node);
	public void sendRequestNode(Node receiver, Node sender, Node remove);
	public void sendResponseNode(Node receiver, Node sender, DataSetImpl dataSet);
	
	//REMOVE OPERATIONS
	public void sendRemoveData(Node receiver, int key);
	public void sendUpdateRemoveData(Node receiver, int key);
	
	//CREATE OPERATIONS
	public void sendCreate(Node receiver, Node creator, Node[] nodeTable, DataSetImpl dataSet);
	public void sendData(Node receiver, DataDHTImpl data);
	
	//PUT OPERATIONS
	public void sendPut(Node receiver, Data data);
	public void sendUpdatePut(Node receiver, Data data);



	//OTHER OPERATIONS
	public void sendGet(Node receiver, int key, Node origin);
	
}
