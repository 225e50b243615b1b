/*
 * Keeps a node's key-to-data map and merges, trims or copies it against a key range on a ring of
 * MAX_ADDR positions that may wrap past zero, with every range test done by betweenEqual.
 */
package es.upm.dit.sdcn_cnvr.dht;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataSetImpl implements Serializable{
	private static final long serialVersionUID = 1L;
	private HashMap<Integer,DataDHTImpl> dataSet = new  HashMap<Integer,DataDHTImpl>();
	
	public DataSetImpl(){
		
	}	
	
	/**
	 * The given map itself is stored, so changes through either reference are shared.
	 */
	public void create(HashMap<Integer,DataDHTImpl> initialDataSet){
		this.dataSet=initialDataSet;
	}
    
	public void put(int key, DataDHTImpl data){
		dataSet.put(key,data);
	}
	
    public DataDHTImpl get(int key){
    	return dataSet.get(key);
    }

    public void remove(int key){
    	dataSet.remove(key);
    }
	

    /**
     * Tests key1 <= newKey < key2 on the ring by moving key1 (when key2 <= key1), and any newKey
     * at or past key2, down one turn. Example: 1000 to 10 with newKey 1010 gives -24 <= -14 < 10,
     * true; equal bounds cover the whole ring.
     */
    private boolean betweenEqual(int key1, int key2, int newKey){  	
    	if(key2 <=key1)
    		key1=key1-Common.MAX_ADDR;

    	if(key2 <=newKey)
    		newKey=newKey-Common.MAX_ADDR;

 	  
    	if(key1<=newKey && newKey < key2)
    		return true;

    	return false;
	}

    
    public void addDataSet(DataSetImpl newDataSet,int lowerLeaf,int higherLeaf){
    	Iterator<Map.Entry<Integer, DataDHTImpl>> it =newDataSet.dataSet.entrySet().iterator();
    	Map.Entry<Integer, DataDHTImpl> pair;
    	
    	while(it.hasNext()){
    		pair = it.next();
    		// Only in-range entries are merged, overwriting any existing value for that key.
    		if(betweenEqual(lowerLeaf,higherLeaf, pair.getKey())){
    			dataSet.put(pair.getKey(), pair.getValue());
    		}

    	}
    }
    
    /*
     * We remove the data out of the range
     */
    public void removeDataSet(int lowerLeaf,int higherLeaf){
    	Iterator<Map.Entry<Integer, DataDHTImpl>> it =dataSet.entrySet().iterator();
    	Map.Entry<Integer, DataDHTImpl> pair;
    	
    	while(it.hasNext()){
    		pair = it.next();
    		if(!betweenEqual(lowerLeaf,higherLeaf, pair.getKey())){
    			// Removing through the iterator avoids a ConcurrentModificationException during
    			// the walk.
    			it.remove(); 
    		}
    		
    	}
    	
    }
    
    /*
     * We only extract
     */
    public DataSetImpl extractDataSet(int lowerLeaf,int higherLeaf){
    	DataSetImpl  newDataSet = new DataSetImpl();
    			
    	
    	Iterator<Map.Entry<Integer, DataDHTImpl>> it =dataSet.entrySet().iterator();
    	Map.Entry<Integer, DataDHTImpl> pair;
    	
    	while(it.hasNext()){
    		pair = it.next();
    		if(betweenEqual(lowerLeaf,higherLeaf, pair.getKey())){
    			// The new set shares the same value objects as this one.
    			newDataSet.put(pair.getKey(), pair.getValue());
    		}
    		
    	}
    	
    	return  newDataSet;
    }
    		
    		
	@Override
	public String toString(){
		String aux = new String();
		
		for (Map.Entry<Integer, DataDHTImpl> entry : dataSet.entrySet())
		{
			Integer key=entry.getKey();
		    DataDHTImpl value=entry.getValue();
		    aux=aux +   "<"+key+", "+ value.getData()+">";
		}
		return aux;	
	}
}
