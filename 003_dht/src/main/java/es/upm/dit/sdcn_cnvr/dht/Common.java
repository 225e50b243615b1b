package es.upm.dit.sdcn_cnvr.dht;

/**
 * Class with common constants used among classes
 */
public class Common {
   

	/**
	 * Keys live in the ring 0..MAX_ADDR-1. This is the modulus in hashMap and the wrap offset in
	 * betweenEqual, so changing it remaps every stored key.
	 */
	static final int MAX_ADDR = 1024;
    
	static final int LEAFS_SIDE = 2;
	/**
	 * A full leaf set holds LEAFS_SIDE neighbours on each side, 4 in total. Data trimming only
	 * starts once getNLeafs reaches this count.
	 */
	static final int MAX_LEAFS = 2 * LEAFS_SIDE;	
	
    static final boolean DEBUG_DHT = false;
    
    static final boolean DEBUG_DATA = false;

    static final boolean DEBUG_VIEW = false;

}
