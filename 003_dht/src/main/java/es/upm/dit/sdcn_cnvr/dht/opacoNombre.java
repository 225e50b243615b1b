/*
 * Maps a name to an integer key that stays below Common.MAX_ADDR. The key is never negative when
 * that constant is positive. main prints raw hash codes and their plain remainders for a sample
 * address and string.
 */
package es.upm.dit.sdcn_cnvr.dht;

import java.net.InetAddress;

public class opacoNombre {

	String name;
	
	public opacoNombre(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the same value as hashCode, so equal names give equal keys.
	 */
	public int getKey() {
		return this.hashCode();
	}
	
	@Override
	public int hashCode() {
		int key = name.hashCode() % Common.MAX_ADDR;
		// Java's remainder keeps the sign of the hash. So with a MAX_ADDR of 10, a hash of -7
		// gives -7, and adding 10 turns it into 3.
		if (key < 0) {
			key = key + Common.MAX_ADDR;
		}
		return key;
	}
	

	public static void main(String[] args) {
		byte[] ipAddr = new byte[]{127, 0, 0, 1};
		InetAddress addr = null;
		try {
			addr = InetAddress.getByAddress(ipAddr);
			addr = InetAddress.getByName("127.00.0.1");
		} catch (Exception e) {
			System.out.println("Eror");
		}
		
		String key = "clave";
		// These remainders skip the sign correction in hashCode, so they can print as negative.
		System.out.println(addr.hashCode() + " " + (addr.hashCode() % Common.MAX_ADDR));
		System.out.println(key.hashCode() + " " + (key.hashCode() % Common.MAX_ADDR));
		System.out.println(addr);
		System.out.println(-75);
	}

}
