/*
 * Each send method wraps one DHT operation in an OperationJG tagged with an OperationEnum value
 * and hands it to sendMessage. sendMessage serializes it with JGroups and sends it point to point
 * over the local node's channel. Before packaging, every node argument is rebuilt as a new NodeJG
 * from only its string, address and key. Data items, keys, leaf sets and data sets are placed in
 * the operation as given. A failed send is printed, never thrown, so callers cannot tell that a
 * message was lost.
 */
package es.upm.dit.sdcn_cnvr.dht;

import org.jgroups.Message;
import org.jgroups.util.Util;

public class SendMessagesJG implements SendMessages<NodeJG, DataDHTImpl> {

	/**
	 * Supplies the channel for every send, so the node must have a channel before any method here
	 * is called.
	 */
	private NodeJG localNode;

	public SendMessagesJG(NodeJG n) {
		this.localNode = n;
	}

	/**
	 * The message is addressed to n's address, so only that member receives it. Serialization and
	 * send errors are caught and printed to both error and standard output, and the method returns
	 * normally.
	 */
	private void sendMessage(NodeJG n, OperationJG o) {
		try {
			byte[] bufferByte = Util.objectToByteBuffer(o);
			Message m = new Message(n.getAddress(), bufferByte);
			this.localNode.getChannel().send(m);
		} catch (Exception e) {
			System.err.println(e);
			System.out.println("Error when sending message");
			e.printStackTrace();
		}
	}
	
	@Override
	public void sendAdd(NodeJG n, NodeJG newNode) {
		// A fresh node is built from the three values, so only those values of newNode go into the
		// serialized operation.
		NodeJG newNodeClean = new NodeJG(newNode.getString(), newNode.getAddress(), newNode.getKey());		
		OperationJG o = new OperationJG(OperationEnum.ADD, newNodeClean);
		this.sendMessage(n, o);
		
	}

	@Override
	public void sendUpdate(NodeJG n, NodeJG newNode) {
		NodeJG newNodeClean = new NodeJG(newNode.getString(), newNode.getAddress(), newNode.getKey());		
		OperationJG o = new OperationJG(OperationEnum.UPDATE, newNodeClean);
		this.sendMessage(n, o);
		
	}

	@Override
	public void sendRequestNode(NodeJG n, NodeJG sender, NodeJG nodeRemoved) {
		NodeJG nodeCleanSender = new NodeJG(sender.getString(), sender.getAddress(), sender.getKey());		
		NodeJG nodeCleanRemoved = new NodeJG(nodeRemoved.getString(), nodeRemoved.getAddress(), nodeRemoved.getKey());			
		// Both the sender and the removed node are rebuilt, and they are passed in that order.
		OperationJG o = new OperationJG(OperationEnum.REQUEST_NODE, nodeCleanSender, nodeCleanRemoved);
		this.sendMessage(n, o);
		
	}

	@Override
	public void sendResponseNode(NodeJG n, NodeJG nodeQuerySent, DataSetImpl dataSet) {
		NodeJG nodeClean = new NodeJG(nodeQuerySent.getString(), nodeQuerySent.getAddress(), nodeQuerySent.getKey());		
		OperationJG o = new OperationJG(OperationEnum.RESPONSE_NODE, nodeClean, dataSet);
		this.sendMessage(n, o);
	}

	@Override
	public void sendCreate(NodeJG n, NodeJG localNode, NodeJG[] leafSet, DataSetImpl dataMap) {
		NodeJG localNodeClean = new NodeJG(localNode.getString(), localNode.getAddress(), localNode.getKey());		
		// Only the local node is rebuilt; the leafSet array and dataMap are serialized as they
		// are.
		OperationJG o = new OperationJG(OperationEnum.CREATE_TABLE, localNodeClean, leafSet, dataMap);
		this.sendMessage(n, o);
		
	}

	@Override
	public void sendPut(NodeJG n, DataDHTImpl d) {
		// The data item is wrapped without copying, so all of it goes into the message.
		OperationJG o = new OperationJG(OperationEnum.PUT, d);
		this.sendMessage(n, o);
	}

	@Override
	public void sendUpdatePut(NodeJG n, DataDHTImpl d) {		
		OperationJG o = new OperationJG(OperationEnum.UPDATE_PUT, d);
		this.sendMessage(n, o);		
	}

	@Override
	public void sendGet(NodeJG n, int key, NodeJG clientNode) {
		NodeJG clientNodeClean = new NodeJG(clientNode.getString(), clientNode.getAddress(), clientNode.getKey());					
		OperationJG o = new OperationJG(OperationEnum.GET, key, clientNodeClean);
		this.sendMessage(n, o);		
	}

	@Override
	public void sendData(NodeJG n, DataDHTImpl d) {	
		OperationJG o = new OperationJG(OperationEnum.SEND_DATA, d);
		this.sendMessage(n, o);		
	}

	@Override
	public void sendRemoveData(NodeJG n, int key) {
		OperationJG o = new OperationJG(OperationEnum.REMOVE_DATA, key);
		this.sendMessage(n, o);		
	}

	@Override
	public void sendUpdateRemoveData(NodeJG n, int key) {
		OperationJG o = new OperationJG(OperationEnum.UPDATE_REMOVE_DATA, key);
		this.sendMessage(n, o);		
		
	}


	
}
