/*
 * Maintains the nodes nearest the local node on a key ring of Common.MAX_ADDR positions, with a
 * predecessor half and a successor half in one array. addALL opens a slot at alternating ends and
 * inserts through updateLeafCW or updateLeafCCW, which push displaced nodes outward. remove,
 * updateRemove and requestNode shrink and refill the array when a node leaves, and balanceLeaf
 * moves nodes across the centre so gaps stay evenly split. The queries index through nLeafs,
 * lowerLeaf and higherLeaf, so every change keeps them in step with the array. Only remove and
 * requestNode are synchronized.
 */
package es.upm.dit.sdcn_cnvr.dht;

import java.util.Iterator;

public class LeafSets implements Iterable<NodeJG>{
	private NodeJG localNode;
	private int localKey;
	private int lowerLeaf;
	private int higherLeaf;
	private int nLeafs;
	/**
	 * Slots 0 and 1 hold predecessors with 1 nearest, slots 2 and 3 hold successors with 2
	 * nearest; lowerLeaf and higherLeaf index the outermost occupied slots.
	 */
	NodeJG[] leaf;
	NodeJG[] leafPreviousRemove;
	NodeJG removedNode;
	
	public LeafSets(NodeJG localNodeJG){
		lowerLeaf=0;
		higherLeaf=3;
		nLeafs=0;
		// The rest of the class indexes slots 0 to 3 directly.
		leaf=new NodeJG[Common.MAX_LEAFS];	//By default, the table has 4 nodes
		leafPreviousRemove=null;
		removedNode=null;
		localNode=localNodeJG;
		localKey=localNodeJG.getKey();
		for (int i=0; i<leaf.length;i++){
			leaf[i]=null;
		}
	}

	public LeafSets(NodeJG localNodeJG, NodeJG[] nodeSet){
		lowerLeaf=0;
		higherLeaf=3;
		nLeafs=0;
		leafPreviousRemove=null;
		removedNode=null;
		localNode=localNodeJG;
		localKey=localNodeJG.getKey();
		// Adopts the caller's array itself, so later changes here show in it; bounds become the
		// first and last occupied slots, or stay 0 and 3 when all or none are occupied.
		leaf=nodeSet;
		for (int i=0; i<nodeSet.length;i++){
			if (leaf[i]!=null) ++nLeafs;
		}
		if (nLeafs==Common.MAX_LEAFS) {
			lowerLeaf=0;
			higherLeaf=3;
		}else{
			for (int i=0; i<nodeSet.length;i++){
				if (leaf[i]!=null) {
					lowerLeaf=i;
					break;
				}
			}
			for (int i=3; i>=0;i--){
				if (leaf[i]!=null) {
					higherLeaf=i;
					break;
				}
			}
		}
	}

	public int getNLeafs(){
		return nLeafs;
	}

	/**
	 * Same scan as the constructor, except an empty array puts both bounds on slot 2, where the
	 * first added node goes.
	 */
	public void setLeafSet(NodeJG[] newLeaf){
		leaf=newLeaf;
		higherLeaf=-1;
		lowerLeaf=-1;
		nLeafs=0;
		for (int i=0; i<leaf.length; i++){
			if (leaf[i]!=null){
				++nLeafs;
			} 
		}
		if (nLeafs==0) {
			higherLeaf=2;
			lowerLeaf=2;
			return;
		}
		if (nLeafs==Common.MAX_LEAFS) {
			lowerLeaf=0;
			higherLeaf=3;
			return;
		}
		for (int i=0; i<Common.MAX_LEAFS; i++){
			if (leaf[i]!=null){
				lowerLeaf=i;
				break;
			} 
		}
		for (int i=3; i>=0; i--){
			if (leaf[i]!=null){
				higherLeaf=i;
				break;
			} 
		}
	}
	
	/**
	 * Strict ring interval test: for a ring of 100, between(90, 10, 95) turns 90 into -10 and 95
	 * into -5, and -10 < -5 < 10 gives true; the end keys are never inside.
	 */
	private boolean between(int keyLow, int keyHigh, int key){
		if (keyHigh<keyLow) keyLow=keyLow-Common.MAX_ADDR;
		if (keyHigh<key) key=key-Common.MAX_ADDR;
		if ((keyLow<key)&&(key<keyHigh)) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Half-open [key1, key2) with the same wrap; when key1 equals key2 every key is inside.
	 */
	private boolean betweenEqual(int key1, int key2, int newKey){ //key1<=newKey<key2
		if (key2<=key1) key1=key1-Common.MAX_ADDR;
		if (key2<=newKey) newKey=newKey-Common.MAX_ADDR;
		if ((key1<=newKey)&&(newKey<key2)) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Successor-side insert: walking outward from the pair around the local node, an empty slot
	 * takes the carried node, and where it lies between slot p and p+1 it takes slot p+1 while the
	 * old occupant is carried on; k is not read.
	 */
	private void updateLeafCCW(int k, NodeJG newNode){	//Counterclockwise direction
		int pointer=1;
		NodeJG aux=newNode; 
		NodeJG next=newNode;
		do{
			if(leaf[pointer+1]==null){
				leaf[pointer+1]=next;
			}
			if (between(leaf[pointer].getKey(), leaf[pointer+1].getKey() , next.getKey())){
				aux=next; 
				next=leaf[pointer+1]; 
				leaf[pointer+1]=aux;
			}
			pointer++;
		}while (pointer!=higherLeaf);
		if (leaf[lowerLeaf]==null){
			leaf[lowerLeaf]=next;
		}
	}


	/**
	 * Mirror walk toward slot 0 for predecessors; it returns as soon as it fills an empty slot.
	 */
	private void updateLeafCW(NodeJG newNode){	//Clockwise direction
		int pointer=2;
		NodeJG aux=leaf[pointer]; 
		NodeJG next=newNode;
		do{
			if(leaf[pointer-1]==null){
				leaf[pointer-1]=next;
				return;
			}
			if (between(leaf[pointer-1].getKey(), leaf[pointer].getKey() , next.getKey())){
				aux=next; 
				next=leaf[pointer-1]; 
				leaf[pointer-1]=aux;
			}
			pointer--;
		}while (pointer!=lowerLeaf);
		if (leaf[higherLeaf]==null){
			leaf[higherLeaf]=next;
		}
	}



	/**
	 * With one node stored in slot 2, the new node becomes the successor only if it lies between
	 * the local key and that node: local 40, stored 70, new 50 gives slot 1 = 70 and slot 2 = 50,
	 * since on that three-node ring 70 is also the predecessor.
	 */
	private void updateSetNotFull(NodeJG nodeNew){
		if (nLeafs==0){
			leaf[2]=nodeNew;
			lowerLeaf=2;
			higherLeaf=2;
			nLeafs++;
			return;
		}
		if (nLeafs==1){
			lowerLeaf=1;
			higherLeaf=2;
			if (between(localKey, leaf[higherLeaf].getKey(), nodeNew.getKey())){
				leaf[lowerLeaf]=leaf[higherLeaf];
				leaf[higherLeaf]=nodeNew;
			}else{
				leaf[lowerLeaf]=nodeNew;
			}
			nLeafs++;
			return;
		}
	}

	/**
	 * A non-full set of two or more first opens a slot, at the higher end for an even count and
	 * the lower end for an odd one: nodes in slots 1..2 open slot 3, three nodes open slot 0.
	 */
	public void addALL(NodeJG nodeNew){ 
		boolean higher=false;		//If true, the set has grown at its higher end
		int newKey=nodeNew.getKey();
		if ((newKey==localKey)&&(nLeafs!=0)) 	return;
		if (nLeafs<Common.MAX_LEAFS){ 
			if(nLeafs<2){
				updateSetNotFull(nodeNew);
				higher=false;
				return;
			}
			if((nLeafs%2)==0){
				higherLeaf++;
				higher=true; 
			}else{
				lowerLeaf--;
				higher=false;
			}
			nLeafs++;
		}
		int l=lowerLeaf;
		// The just-opened end slot is still empty, so the comparison uses the next slot inward.
		if (leaf[lowerLeaf]==null) l++;
		if(between(leaf[l].getKey(), localKey, newKey)){
			updateLeafCW(nodeNew);
			return;
		}
		l=higherLeaf;
		if (leaf[higherLeaf]==null) l--;
		if(between(localKey, leaf[l].getKey(), newKey)){
			updateLeafCCW(l, nodeNew);
			return;
		}
		// A key outside both arcs fills the opened end slot; when the set was already full nothing
		// changes.
		if (higher){
			if (leaf[higherLeaf]==null)	leaf[higherLeaf]=nodeNew;		 
		}else{
			if (leaf[lowerLeaf]==null)	leaf[lowerLeaf]=nodeNew;
		}
	}
	public void add(NodeJG newNode){//adds a new NodeJG to the Leaf Set
		this.addALL(newNode);
	}

	public void updateNode(NodeJG newNode){
		this.addALL(newNode);
	}


	//These method updates the content of the Leaf Set. Receives the removed NodeJG.
	//The method removes the NodeJG, check the position of the new NodeJG and returns 
	//a new status with neighbour and removed NodeJGs 
	public synchronized StateRemoveNode remove(NodeJG removedNode, int position){
		if (removedNode==null) System.out.println("Remove: removed node is null");
		int i;
		// Returns null when the node is not stored, so nothing changes.
		if ((removedNode!=null)&&(isStored(removedNode.getKey())==false))	return null;	//The NodeJG to remove is not stored
		// The position argument is discarded and recomputed from the stored keys.
		position=0;
		for(i=0; i<leaf.length; i++){
			if ((leaf[i]!=null)&&(leaf[i].getKey()==removedNode.getKey())){
				position=i;
				break;
			}
		}
		StateRemoveNode stateRemoveNode=null;
		// Predecessor side: outer predecessors shift inward, slot 0 empties, and the result pairs
		// the nearest remaining predecessor with the removed node.
		if (position<2){
			for (i=0; i<position; i++){
				leaf[i+1]=leaf[i];
			}
			leaf[0]=null;
			for (i=0; i<2; i++){
				if (leaf[i]!=null) stateRemoveNode=new StateRemoveNode(leaf[i], removedNode);
			}
			nLeafs--;
			lowerLeaf++;
		}else{
			// Successor side mirrors this: slot 3 empties and the result names the nearest
			// remaining successor.
			for (i=3; i>position; i--){
				leaf[i-1]=leaf[i];
			}
			leaf[3]=null;
			nLeafs--;
			for (i=3; i>1; i--){
				if (leaf[i]!=null) stateRemoveNode=new StateRemoveNode(leaf[i], removedNode);
			}
			higherLeaf--;
		}
		// With two or fewer nodes left, the set is rebalanced and a result with both nodes null
		// replaces the one built above.
		if(nLeafs<=2){
			balanceLeaf();
			stateRemoveNode=new StateRemoveNode(null, null);
		}
		if (stateRemoveNode==null) System.out.println("REMOVE stateRemoveNode is null!!!");
		return stateRemoveNode;
	}


	//These method updates the table updated after a NodeJG removal
	public void updateRemove(NodeJG node){
		// A node not yet stored fills slot 0 if free, otherwise slot 3, widening that bound;
		// balancing runs in every case.
		if (!isStored(node.getKey())){
			if (leaf[0]==null){
				leaf[0]=node;
				lowerLeaf--;
			}else{
				leaf[3]=node;
				higherLeaf++;
			}
			nLeafs++;
		}
		balanceLeaf();
	}


	//These method updates the content of the Leaf Set after receiving a REQUEST message		
	public synchronized StateRequestNode requestNode(NodeJG sender, NodeJG removed){
		StateRemoveNode statusRemove=new StateRemoveNode(null, null);
		StateRequestNode statusRequest=null;
		int position;
		if (isStored(removed.getKey())){
			position=0;
			for (int i=0; i<leaf.length; i++){
				if ((leaf[i]!=null)&&(leaf[i].getKey()==removed.getKey())){
					position=i;
					break;
				}
			}
			statusRemove=remove(removed, position);
			if (statusRemove==null){
				System.out.println("Error. The stateRemove should not be null");
				return null;
			}
		}
		int left=0;
		while (leaf[left]==null) left++;
		// A sender in [lowest stored key, local key) lies on the predecessor side and is given the
		// nearest successor in slot 2; otherwise it gets the nearest predecessor in slot 1.
		if(betweenEqual(leaf[left].getKey(), localKey, sender.getKey())){
			statusRequest=new StateRequestNode(statusRemove.getReceiver(), statusRemove.getRemoved(), sender, leaf[2]);
		}else{
			statusRequest=new StateRequestNode(statusRemove.getReceiver(), statusRemove.getRemoved(), sender, leaf[1]);
		}
		return statusRequest;
	}


	/**
	 * True when the key lies strictly on the local node's own arc, between slots 1 and 2; under
	 * two nodes every key counts.
	 */
	public boolean isCenter(int key){
		if (nLeafs<2) return true;
		return between(leaf[1].getKey(), leaf[2].getKey(), key);
	}
	
	/**
	 * Tests the arc between the outermost stored nodes; under three nodes every key counts.
	 */
	public boolean isIncluded(int key){
		if (nLeafs<3) return true;
		return between(leaf[lowerLeaf].getKey(), leaf[higherLeaf].getKey(), key);
	}
	
	public boolean isStored(int key){
		for (int i=0; i<leaf.length; i++){
			if ((leaf[i]!=null)&&(leaf[i].getKey()==key)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Distances are plain differences, not taken around the ring, and a tie picks the lower end:
	 * lower 10, higher 60, key 40 gives 20 against 30, so the higher end wins.
	 */
	public NodeJG getCloser(int key){	//Chooses the closer NodeJG between the two ends of the Leaf Set
		int lower=leaf[lowerLeaf].getKey();
		int higher= leaf[higherLeaf].getKey();
		int i=Math.abs(higher-key);
		int j=Math.abs(key-lower);
		if (i<j) return leaf[higherLeaf];
		return leaf[lowerLeaf];
	}
	
	/**
	 * Returns the node opening the interval that holds the key, or the exact match; keys past the
	 * last pair fall back to the highest stored node.
	 */
	public NodeJG getInCenter(int key){	//Returns the NodeJG whose interval contains the key
		int i=0;
		for (i=lowerLeaf; i<higherLeaf; i++){
			if (leaf[i].getKey()==key) return leaf[i];
			if (between(leaf[i].getKey(), leaf[i+1].getKey(), key)){
				return leaf[i];
			}
		}
		return leaf[higherLeaf];
	}
	
	public NodeJG[] getLeafSet(){
		// The live array is returned, so edits by callers bypass the bounds and count.
		return leaf;
	}

	/**
	 * Yields slots lowerLeaf through higherLeaf inclusive, empty slots in that range included;
	 * remove does nothing.
	 */
	public Iterator<NodeJG> iterator() {
		return new Iterator<NodeJG>() {
			private int index = lowerLeaf;
			public boolean hasNext() {
				if (index<higherLeaf+1) return true;
				return false;
			}
			public NodeJG next() {
				return leaf[index++];
			}
			public void remove() {}
		};
	}
	
	public int getLowerLeafKey(){
		return leaf[lowerLeaf].getKey();
	}
	
	public int getHigherLeafKey(){		
		return leaf[higherLeaf].getKey();
	}

	
	/**
	 * Local key then all four slots, e.g. 40 [ null 70 50 null ].
	 */
	public String toString(){
		String aux=localKey+" [ ";
		for (int i=0; i<leaf.length; i++){
			if (leaf[i]==null) aux=aux+null+" ";
			else aux=aux+leaf[i].getKey()+" ";
		}
		aux=aux+"]";
		return aux;
	}
	

	public void printStateLeaf(String method) {
		System.out.print(method+toString());
		System.out.println(" H: "+higherLeaf+" L: "+lowerLeaf+" nLeafs: "+nLeafs);
	}
	
		
	/**
	 * Accepts equal gap counts or one extra gap on the lower half; otherwise nodes cross the
	 * centre: [null, null, C, D] has 2 against 0, so D moves to slot 1 giving [null, D, C, null],
	 * both bounds moving down one.
	 */
	public void balanceLeaf(){//Balance the Leaf Set if any position null is included
		int right=0;
		int left=0;
		int i;
		for (i=0; i<leaf.length/2; i++){
			if (leaf[i]==null)	left++;
		}
		for (i=leaf.length-1; i>(leaf.length/2)-1; i--){
			if (leaf[i]==null)	right++;
		}
		if ((left==right)||(left== (right+1))) return;
		if (left<right){
			// Fewer gaps below: the outermost predecessor moves to the first empty successor slot,
			// so [A, B, C, null] becomes [null, B, C, A].
			while ((left!=right)&&(left!=(right+1))){
				leaf[leaf.length-right]=leaf[left];
				leaf[left]=null;
				left++;
				right--;
				higherLeaf++;
				lowerLeaf++;
			}
		}else{
			while ((left!=right)&&(left!=(right+1))){
				leaf[left-1]=leaf[leaf.length-1-right];
				leaf[leaf.length-1-right]=null;
				left--;
				right++;
				higherLeaf--;
				lowerLeaf--;
			}
		}
	}
}
