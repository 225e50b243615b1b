/*
 * Prints one greeting line when run as a program.
 */
package es.upm.dit.sdcn_cnvr.dht;

public class hullo {	
	public static void main(String[] args) {System.out.println("Hola, desde docker");}
	
}
