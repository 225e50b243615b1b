/*
 * Holds two nodes for one removal: the node receiving a message and the node removed. Either can
 * be read or replaced.
 */
package es.upm.dit.sdcn_cnvr.dht;

public class StateRemoveNode{
	
	private NodeJG receiver;
	private NodeJG removed;
	
	public StateRemoveNode(NodeJG receiver, NodeJG removed) {
		this.receiver = receiver;
		this.removed = removed;
	}

	public NodeJG getRemoved() {
		return removed;
	}

	public void setRemoved(NodeJG removed) {
		this.removed = removed;
	}

	public NodeJG getReceiver() {
		return receiver;
	}

	public void setReceiver(NodeJG receiver) {
		this.receiver = receiver;
	}
	
}
