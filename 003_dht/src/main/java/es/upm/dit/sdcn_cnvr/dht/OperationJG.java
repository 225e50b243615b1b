/*
 * Serializable message passed between nodes: each constructor sets the kind plus only the fields
 * its shape needs, leaving the rest null or zero. The node field carries whichever node that shape
 * concerns, such as a sender or an origin.
 */
package es.upm.dit.sdcn_cnvr.dht;

import java.io.Serializable;

public class OperationJG implements Serializable, Operation<NodeJG, DataDHTImpl>{

	private static final long serialVersionUID = 1L;
	private OperationEnum operation;
	private NodeJG node=null;
	private NodeJG nodeRemoved=null;
	private NodeJG[] nodeTable=null;
	private DataDHTImpl data=null;
	private DataDHTImpl[] dataMap=null;
	private int key;
	private DataSetImpl dataSet=null;
	
	public OperationJG(OperationEnum operation, NodeJG node){
		super();
		this.operation=operation;
		this.node=node;
	}
	
	/**
	 * Table-creation shape: the node table and the data set travel together.
	 */
	public OperationJG(OperationEnum operation, NodeJG node, NodeJG[] nodeTable, DataSetImpl dataSet){
		super();
		this.operation=operation;
		this.node=node;
		this.nodeTable=nodeTable;
		this.dataSet=dataSet;
	}
	
	public OperationJG(OperationEnum operation, DataDHTImpl data){
		super();
		this.operation = operation;
		this.data = data;
	}
	
	public OperationJG(OperationEnum operation, NodeJG node, DataSetImpl dataSet){
		super();
		this.operation = operation;
		this.node = node;
		this.dataSet = dataSet;
	}
	
	/**
	 * The origin is stored in node and read back through getNode.
	 */
	public OperationJG(OperationEnum operation, int key, NodeJG origin){
		super();
		this.operation=operation;
		this.key=key;
		this.node=origin;
	}

	public OperationJG(OperationEnum operation, int key){
		super();
		this.operation=operation;
		this.key=key;
	}

	/**
	 * The sender goes in node and the removed node in nodeRemoved.
	 */
	public OperationJG(OperationEnum operation, NodeJG sender, NodeJG removed){
		super();
		this.operation=operation;
		this.node=sender;
		this.nodeRemoved=removed;
	}
		
	public OperationEnum getOperation(){
		return this.operation;
	}
	
	public NodeJG getNode(){
		return node;
	}
	
	public NodeJG getNodeRemoved(){
		return nodeRemoved;
	}
	
	public int getKey(){
		return this.key;
	}

	public NodeJG[] getNodeTable(){
		return nodeTable;
	}

	public DataSetImpl getDataSet(){
		return dataSet;
	}
	
	public DataDHTImpl getData(){
		return this.data;
	}
	
	public DataDHTImpl[] getDataMap(){
		return this.dataMap;
	}
}
