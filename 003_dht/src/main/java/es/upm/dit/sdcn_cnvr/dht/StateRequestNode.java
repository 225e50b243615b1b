package es.upm.dit.sdcn_cnvr.dht;

/**
 * Tracks one REQUEST_NODE exchange about a node that left the overlay.
 */
public class StateRequestNode{
	
	/*
	 * Id of the node that receives message 
	 */
	private NodeJG receiver;
	/*
	 * Id of the node that has left the overlay
	 */
	private NodeJG removed;
	
	/*
	 * Id of the node that sents the REQUEST_NODE message 
	 */
	private NodeJG requester;
	
	/*
	 * Id of the node containing information of the removed node
	 */
	private NodeJG requested;
	
	/**
	 * Argument order differs from field order: receiver and removed come before requester and
	 * requested.
	 */
	public StateRequestNode(NodeJG receiver, NodeJG removed, NodeJG requester, NodeJG requested) {
		this.requester = requester;
		this.receiver = receiver;
		this.removed = removed;
		this.requested = requested;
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

	public NodeJG getRequested() {
		return requested;
	}

	public void setRequested(NodeJG requested) {
		this.requested = requested;
	}

	public NodeJG getRequester() {
		return requester;
	}

	public void setRequester(NodeJG requester) {
		this.requester = requester;
	}
	
	
}
