/*
 * Identifies a ring node by its JGroups address and an integer key, plus, for the node built from
 * a cluster name, the channel it joined.
 */
package es.upm.dit.sdcn_cnvr.dht;

import java.io.Serializable;

import org.jgroups.Address;
import org.jgroups.JChannel;

public class NodeJG implements Serializable, Node<Address>{

	private static final long serialVersionUID = 1L;
	private JChannel channel;
	String user_name=System.getProperty("user.name", "n/a");
	private int key;
	private Address addr;
	private String localName;

	NodeJG(String localName, String cluster){
		try{
			this.localName=localName;
			this.channel=new JChannel();
			this.channel.connect(cluster);
		}catch (Exception e){
			System.out.println("Error to create the JGroups channel");
		}
		this.addr=this.channel.getAddress();
		// Java's % keeps the dividend's sign, so a negative hash is shifted up: -7 with a ring of
		// 100 becomes 93.
		this.key=this.addr.hashCode()%Common.MAX_ADDR;
		if (this.key<0) this.key=this.key+Common.MAX_ADDR;
	}
	
	/**
	 * Wraps a known address with no channel, so getChannel returns null for such nodes.
	 */
	NodeJG(String localName, Address addr){
		this.localName=localName;
		this.addr=addr;
		this.key=addr.hashCode()%Common.MAX_ADDR;
		if (this.key<0) this.key=this.key+Common.MAX_ADDR;
	}

	/**
	 * The key is stored as given, without reduction.
	 */
	NodeJG(String localName, Address addr, int key){
		this.localName=localName;
		this.addr=addr;
		this.key=key;
	}

	public Address getAddress(){
		return this.addr;
	}
	
	/**
	 * Only the node's own key maps to its address; any other key gives null.
	 */
	public Address get(int key) {
		if (key==this.key) return this.addr;
		return null;
	}
	
	public JChannel getChannel() {
		return this.channel;
	}
	
	public int getKey() {
		return this.key;
	}

	public String getString() {
		return this.localName;
	}
	public String toString(){
		return "["+this.key+", "+this.addr+"]";
	}
}
