/*
 * Checks that an instance holding an operation and key serializes with JGroups'
 * Util.objectToByteBuffer; the NodeJG made first joins cluster DHT and is closed after success,
 * while failure prints Error and rethrows.
 */
package es.upm.dit.sdcn_cnvr.dht;

import java.io.Serializable;

import org.jgroups.Address;
import org.jgroups.util.Util;

public class MainSerializable  implements Serializable{

	private static final long serialVersionUID = 1L;
	private OperationEnum operation;
	private int key;
	private Address addr = null;
	
	public static void main(String[] args) {
		NodeJG node = new NodeJG("DHT","DHT");
		MainSerializable m = new MainSerializable();
		m.operation = OperationEnum.ADD;
		m.key = 5;
		try{
			Util.objectToByteBuffer(m);
			System.out.println("Bien");
			node.getChannel().close();
		}catch(Exception e){
			System.out.println("Error");
			throw new RuntimeException(e);
		}
	}

}
