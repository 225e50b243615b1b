package es.upm.dit.sdcn_cnvr.dht;

import java.util.Iterator;

import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;
import org.jgroups.util.Util;

/**
 * This class implements a DHT
 *
 */
public class DHTImpl extends ReceiverAdapter implements DHT<NodeJG,DataDHTImpl, org.jgroups.Address> {

    
	/**
	 * Every operation below is routed by comparing keys against the leaf set held in leaf.
	 */
	private NodeJG node;
    private int localKey;
    private LeafSets leaf;
    private DataSetImpl dataSet = new DataSetImpl();
    
    
    private SendMessagesJG sender;
    
    /*
     * Attributes used to control the state of the network
     */
    private View previousView = null;
    private int nViews = 0;

    
  

    /**
     * Initialization needed to create the channel
     * @param localName
     * @param cluster
     */
    public DHTImpl(String localName, String cluster){
        
    	
    	/*
    	 * Creates the node
    	 * Key; channel
    	 */
        node = new NodeJG(localName, cluster);        
        // This sets the receiver method
        (node.getChannel()).setReceiver(this);
 
        localKey = node.getKey();

        //We create the sender
        sender = new SendMessagesJG(node);        
        
        //and we initialize some variables
        NodeJG nodeSet[] = new NodeJG[Common.MAX_LEAFS];
        for(int i=0; i<nodeSet.length; i++)
        	nodeSet[i]=null;
                
        // The leaf set starts with all MAX_LEAFS slots empty (null), so iterators over it must
        // skip nulls.
        leaf = new LeafSets(node, nodeSet); 
        
        // Captured here so the first viewAccepted call has a size to compare against.
        previousView = node.getChannel().getView(); 
        
        System.out.println("The key of this node is: " +localKey);

        
    }
    
    
    /**
     * Method that updates the view members
     * and controls who is the first node and whether the node
     * is leaving or not.
     * 
     * This follows the JGroups API
     * 
     */
    public void viewAccepted(View newView) {
   
        NodeJG next = null;
    	try{

    		nViews++;	
        
	        if(previousView!=null ){
	        	 // Only a shrinking view is handled here; a growing or equal view is just
	        	 // recorded, since joins arrive as ADD messages.
	        	 if(newView.size() < previousView.size()){
	        	
	       			//we check which left
		        	int position=0;
		        	Iterator<NodeJG>  it = leaf.iterator(); 
	
		        	
		        	while(it.hasNext()){
		        		
		        		next = it.next();
		        		// Empty slots are skipped without incrementing position, so position
		        		// counts only the non-null leaves seen before.
		        		if(next==null){
		        			continue;
		        		}else if (next!=null && !newView.containsMember( next.getAddress() ) ){
	        			//if we are here is because this node has left
	        			//and wants to send a update message to its leafs	           		         			
		        			StateRemoveNode stateRemove=leaf.remove(next,position);
		        			
		        			if(stateRemove==null)
		        				System.out.println("VIEW: stateRemove is null!!!");
		        			if(stateRemove!=null && stateRemove.getReceiver()!=null){
		        	 			   sender.sendRequestNode(stateRemove.getReceiver(),node,next);		        				
		        			}
		        			// Only the first departed leaf is handled per view change.
		        			break;
		        		}
		        	position++;	
		        	}
		        }
	        }
	        // Updated even when a leaf left, so the next comparison is against this view.
	        previousView=newView;
	        
    	}catch(Exception e){
    		if(next==null)
    			System.out.println(" next is null");
    		else    			
    			System.out.println(next.getKey());

    		System.out.println(e.toString());
    	}
    }
    

    /**
     * Listener that gets any message in the channel
     * @param msg Message received
     */
    public void receive(Message msg) {
    	        
        //retrieve the operation
    	Object dhtbdObj = null;

    	try{
    	dhtbdObj = Util.objectFromByteBuffer(msg.getBuffer());
    	}
    	catch(Exception e){
    		System.out.println(e.getStackTrace());
    		System.out.println(e.toString());
    		System.out.println("Exception objectFromByteBuffer");
    	}
    	// Every message on the channel is expected to carry a serialized OperationJG.
    	OperationJG operation =(OperationJG) dhtbdObj;

    	handleReceiverMsg(operation);

    }


    
    
    
    /**
     * This operation handles the message and performs the corresponding operation
     *     
     * @param operation
     */
    synchronized private void handleReceiverMsg(OperationJG operation){
    	
    	//Depending of the operation we call to a different method
    	switch (operation.getOperation()){
    		// handleReceiverMsg is synchronized, so message-driven operations on this node run one
    		// at a time. Unknown operations fall to default and are ignored.
    		case ADD:
    			add(operation.getNode());
    			break;	
    		case UPDATE:
    			updateNode(operation.getNode());
    			break;
    		case REQUEST_NODE:
    			requestNode(operation.getNode(),operation.getNodeRemoved());
    			break;
    		case RESPONSE_NODE:
    			response_Node(operation.getNode(), operation.getDataSet());
    			break;    			
    			
    		case CREATE_TABLE:
    			create(operation.getNode(), operation.getNodeTable(), operation.getDataSet());
    			break;

    		case PUT:
    			put(operation.getData().getKey(),operation.getData());
    			break;
    		case UPDATE_PUT:
    			updatePut(operation.getData().getKey(),operation.getData());
    			break;
    		case GET:			
    			get(operation.getKey(), operation.getNode());
    			break;
    		case REMOVE_DATA:
    			removeData(operation.getKey());
    			break;
    		case UPDATE_REMOVE_DATA:
    			updateRemoveData(operation.getKey());
    			break;    			
    		case SEND_DATA:
    			getData(operation.getData());
    			break;
    		default:
    			break;
    		}

    }


    
    
    public void create(NodeJG creator, NodeJG[] nodeTable, DataSetImpl dataMap){    	
    	// startMain ignores its data argument. The local data set is then replaced by the
    	// creator's set.
    	startMain(creator, nodeTable, this.dataSet);
		this.dataSet=dataMap;
		
		// The creator is added after the table is installed, because the table it sent does not
		// include itself.
		leaf.add(creator);
	}

    
   
    /**
     * leafStart must have at most MAX_LEAFS entries, or the copy throws
     * ArrayIndexOutOfBoundsException. A null leafStart gives an all-empty leaf set.
     */
    public void startMain(NodeJG node, NodeJG[] leafStart, DataSetImpl dataSet){    	
       	NodeJG nodeSet[] = new NodeJG[Common.MAX_LEAFS];
       
       	if(leafStart==null){ 
       			nodeSet = new NodeJG[Common.MAX_LEAFS];
       			for (int i=0;i<nodeSet.length;i++)
       			{
       				nodeSet[i] = null;
       			}

       	}else{
       		for (int i=0;i<leafStart.length;i++)
       			nodeSet[i] = leafStart[i];
       	}
       
       	leaf.setLeafSet(nodeSet);
       
   }
 
    public NodeJG  getNode(){
    	return node;
    }

    
    
    public void nombre (String localName){
    	
    	View view = node.getChannel().getView();    	
    	String primero="Primero";
    	
    	// The node named "Primero" starts the ring and sends nothing. Any other node asks the
    	// first member of the current view to add it.
    	if(localName.equals(primero)){
    	    return;
    	}
    	else{
    		org.jgroups.Address addr = view.getMembers().get(0);
    		NodeJG receiver = new NodeJG (node.getString(), addr);
    	    sender.sendAdd(receiver,node);    		
     	}
    }
    
    //------------------------------------------OPERATIONS --------------------------------------------
    
    
    
	/**
     * This operation puts a new node in the system
     * We check if the value is or not in the leaf
     * 		- If set is included we check if leaf is center (we set up node)
     *      - If set is not included we move out of this leaf (if not first node)
     *      
     * @param nodeNew
     */
    @Override
    public void add(NodeJG nodeNew){
    	
    	 if(leaf.isIncluded(nodeNew.getKey())){
    		 if(leaf.isCenter(nodeNew.getKey()) ){    			 
    			 // A node whose key equals this node's key is dropped.
    			 if (nodeNew.getKey() ==localKey)
    				 return;

    			 //We are in the central node. we update the leafs
    			 //and send a create operation to the nodeNew
    			 Iterator<NodeJG>  it = leaf.iterator(); 
    			 // Existing leaves are told about the new node before it gets the table. leaf.add
    			 // runs after sendCreate, so the table sent excludes the new node.
    			 while(it.hasNext()){
    				 NodeJG s = it.next();
    				 if(s!=null){
    					 sender.sendUpdate(s,nodeNew);    						 
    				 }
	        	}
    			 
    			 sender.sendCreate(nodeNew,node, leaf.getLeafSet(),dataSet);
    			 leaf.add(nodeNew);
    			 
    			 // With a full leaf set, data outside lower..higher leaf keys belongs to other
    			 // nodes and is discarded.
    			 if(leaf.getNLeafs()==Common.MAX_LEAFS)
    				 dataSet.removeDataSet(leaf.getLowerLeafKey(), leaf.getHigherLeafKey());
    			 
    		 }
    		 else{
    			 //We get who is the center node in our interval and we send it the add
    			 NodeJG inCenter = leaf.getInCenter(nodeNew.getKey());
    			 sender.sendAdd(inCenter,nodeNew);
    		 }
    	 }else{
    		 
    		 // Keys outside this leaf range are forwarded toward the closer node. A send failure
    		 // is only printed.
    		 NodeJG closeNode = leaf.getCloser(nodeNew.getKey());
    		 try{
    		 sender.sendAdd(closeNode,nodeNew);
    		 }
    		 catch(Exception e){
    			 System.out.println("Exception at DHTImpl");
    		 }
    	 }
    }
    
    
    public void updateNode(NodeJG node){
    	 
    	leaf.add(node);
    	// Same trimming rule as in add once the leaf set becomes full.
    	if(leaf.getNLeafs()==Common.MAX_LEAFS)
			 dataSet.removeDataSet(leaf.getLowerLeafKey(), leaf.getHigherLeafKey());
	}



    public void requestNode(NodeJG node, NodeJG nodeRemoved){    	    	
  
    	StateRequestNode statusRequest=leaf.requestNode(node,nodeRemoved);   	
    	
    	// The removal request travels on only when a next receiver and a removed node are both
    	// known.
    	if(statusRequest.getReceiver()!=null && statusRequest.getRemoved()!=null)	
    		sender.sendRequestNode(statusRequest.getReceiver(),this.node,statusRequest.getRemoved());
    	
    	if(statusRequest.getRequested()!=null)
    	{}
    	
    	// The reply carries the entries inside this node's current leaf range, so the requester
    	// can refill its replicas.
    	DataSetImpl newDataSet=dataSet.extractDataSet(leaf.getLowerLeafKey(), leaf.getHigherLeafKey());
    	sender.sendResponseNode(node,statusRequest.getRequested(),newDataSet);
    }
    
    public void response_Node(NodeJG node,DataSetImpl dataSet){ 
    	leaf.updateRemove(node);
    	
    	// Only entries inside this node's leaf range are merged; same keys are overwritten.
    	this.dataSet.addDataSet(dataSet,leaf.getLowerLeafKey(), leaf.getHigherLeafKey());
    }
    
	//------------------------- DATA -------------------------
	
	 /**
     * This method stores a replicated key(int) value(Data) pair
     * if this node has to keep it
     *      
     * @param key
     * @param data
     */
    public void updatePut(int key,DataDHTImpl data){
    	// if < 4 has included it: always
    	if(leaf.getNLeafs() < Common.MAX_LEAFS){
    		dataSet.put(key,data);
    	}
    	// if 4 and included
    	else if(leaf.getNLeafs() == Common.MAX_LEAFS && leaf.isIncluded(key)){
    		dataSet.put(key,data);
    	}
    	// if 4 and not included do nothing
    	
    }

    /**
     * This method puts a key(int) value(Data) pair in the system
     * We check if the key is or not in the leaf
     * 		- If set is included we check if leaf is center (we set up replication nodes)
     *      - If set is not included we move out of this leaf (if not first node)
     *      
     * @param key
     * @param data
     */
    @Override
    public synchronized void put(int key,DataDHTImpl data){

    	if(leaf.isIncluded(key)){
    		// The centre node pushes the replica to every leaf, then stores the value locally
    		// last.
    		if(leaf.isCenter(key)){
    			//aqui en central nodo update para los otros centrales
    			//tb update para los otros de mis hojas
    			//yo el ultimo, meto el valor y he terminado
    			
    			 Iterator<NodeJG>  it = leaf.iterator(); 
    			 NodeJG s; 
    			 while(it.hasNext()){
    				 s = it.next();
    				 if(s!=null){
    					 //we send a message to update the put
    					 sender.sendUpdatePut(s, data);    						 
    				 }		  		
	        	}
    			
    			dataSet.put(key,data);
    			
    		}else{
    			//tenemos otro central como vecino
    			NodeJG inCenter=leaf.getInCenter(key);
    			sender.sendPut(inCenter, data);
    		}
    	}else{
    		NodeJG closeNode = leaf.getCloser(key);
    		 
    		 try{
    		 sender.sendPut(closeNode,data);
    		 }
    		 catch(Exception e){
    			 System.out.println("Exception at DHTImpl");
    		 }
    	}
    	
    }
    
    /**
     * This method removes the data of a key(int) from the system
     * We check if the key is or not in the leaf
     * 		- If set is included we check if leaf is center (we update replication nodes)
     *      - If set is not included we move out of this leaf (if not first node)
     *      
     * @param key
     */
    @Override
    public synchronized void removeData(int key){
    	
    	if(leaf.isIncluded(key)){
    		// Mirrors put: replicas are removed on every leaf before the local copy.
    		if(leaf.isCenter(key)){
    			
    			 Iterator<NodeJG>  it = leaf.iterator(); 
    			 NodeJG s; 
    			 while(it.hasNext()){
    				 s = it.next();
    				 if(s!=null){
    					 //we send a message to update the remove
    					 sender.sendUpdateRemoveData(s, key);    						 
    				 }		  		
	        	}
    			
    			dataSet.remove(key);
    		}else{
    			NodeJG inCenter=leaf.getInCenter(key);
    			sender.sendRemoveData(inCenter, key);
    			
    		}
    	}else{
    		//not included in leaf
    		NodeJG closeNode = leaf.getCloser(key);
    		 
    		 try{
    		 sender.sendRemoveData(closeNode,key);
    		 }
    		 catch(Exception e){
    			 System.out.println("Exception at DHTImpl");
    		 }
    	}
    	
    }
    
    /**
     * method to update node to remove data
     * @param key
     */
    public void updateRemoveData(int key){
    	dataSet.remove(key);
    }

    

    @Override
    public DataDHTImpl get(int key, NodeJG origin){
    	
    	if(leaf.isIncluded(key)){
    	   	DataDHTImpl data = dataSet.get(key);
    		// A null origin means a local call, so the value is printed here. Otherwise it is sent
    		// back as SEND_DATA.
    		if(origin!=null){
    			sender.sendData(origin,data);
    		}else{
    			getData(data);
    		}

    	}else{
    		NodeJG closeNode = leaf.getCloser(key);
    		 
    		 try{
    			 // The forwarded GET names this node as origin, so the answer returns here rather
    			 // than to the original caller.
    			 sender.sendGet(closeNode,key,node);
    		 }
    		 catch(Exception e){
    			 System.out.println("Exception at DHTImpl");
    		 }
    	}
    	
    	
		// Always null; results are only delivered through getData or SEND_DATA.
		return null; 

    }
    
    public void getData(DataDHT data){
    	// Null means the key is not stored on this node.
    	if(data==null){
    		System.out.println("No hay clave");
    	}
    	else{
    	System.out.println(data.getData() + " "+localKey );
    	}
    }
    
    
    
    public boolean isEmpty(){
    	if(leaf==null)
    		return true;
    	else
    		return false;
    }
    
    
    //---------------------------------------- Extra METHODS----------------------------------
    




    public void printTable(){
    	System.out.println((leaf.toString()));
    }
    
    public void printData(){
    	System.out.println((dataSet.toString()));
    }
    

  //---------------------------------------- TO STRING ----------------------------------
    
    @Override
    public String toString(){
    	return leaf.toString();
    }
    
    
}
