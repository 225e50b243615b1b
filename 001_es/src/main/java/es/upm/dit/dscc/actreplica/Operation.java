/*
 * Accessors for an operation's kind and for single or array values of its two type parameters.
 */
package es.upm.dit.dscc.actreplica;

public interface Operation<Node, Data> {
    

    public OperationEnum getOperation() ;
    
    public Node getNode() ;
    
    public Node[] getNodeTable();
    
    public Data getData() ;

    public Data[] getDataMap();
    
    
}
