/*
 * Keeps a client database replicated across processes by using ZooKeeper as an ordered log. Writes
 * are serialized operations posted as sequential znodes under the pending root. The replica
 * holding the lowest member sequence number moves them in order into the transactions root. Each
 * replica applies log entries numbered above the last one it applied. Reads are served from the
 * local copy, so they show only what this replica has applied. The constructor connects, creates
 * the roots, replays the log, and then registers and runs an election.
 */
package es.upm.dit.dscc.actreplica;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs.Ids;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

public class Bank {
    
    /**
     * Each child prefix ends in "-", and every parser here splits on "-" and takes index 1 as the
     * sequence number.
     */
    private static String rootMembers="/members";
    private static String aMember="/member-"; 
    private static String rootPendingTransactions="/pending";
    private static String aPendingTransaction="/pending-";
    private static String rootTransactions="/transactions";
    private static String aTransaction="/transaction-";

    /**
     * Local state, changed within this class only by handleReceiverMsg as log entries are applied.
     */
    private ClientDB clientDB;
    
    private ZooKeeper zk;
    /**
     * Sequence number of this replica's member znode, set once it is registered.
     */
    private int myId = -1;
    private int leaderId = -1;
    /**
     * Highest log sequence number applied here; starting at -1 lets the first entry, numbered 0 by
     * ZooKeeper under a new parent, through.
     */
    private int lastTransactionApplied = -1;
    /**
     * Session watcher: any connection event wakes the constructor, which waits on the Bank
     * monitor.
     */
    private Watcher cWatcher = new Watcher() {
        @Override
        public void process(WatchedEvent e) {
            System.out.println("Created session");
            System.out.println(e.toString());
            synchronized (Bank.this) {
                Bank.this.notify();
            }
        }
    };

    /**
     * Runs on a change to the member list; elect re-reads the children with this watcher, which
     * registers the one-shot watch again.
     */
    private Watcher memberWatcher = new Watcher() {
        @Override
        public void process(WatchedEvent e) {
            
            System.out.println(e.toString());
            elect();
            // A replica elected now moves what the old leader left pending
            if (isLeader()) pendingTransactionsWatcher.process(e);
        }
    };
    

    // The leader moves every pending transaction into the ordered transaction log
    private Watcher pendingTransactionsWatcher = new Watcher() {
        @Override
        public void process(WatchedEvent e) {
            System.out.println(e.toString());
            try {
                // Every replica watches again, so that whichever is elected later hears of new transactions
                List<String> pendingTransactions = zk.getChildren(rootPendingTransactions, this);
                // ZooKeeper lists children in no order: the sequence numbers give the order of submission
                Collections.sort(pendingTransactions);
                if (isLeader()){
                for (String transaction : pendingTransactions) {
                    Stat transactionStats = new Stat();
                    // The bytes are copied unchanged into the log, which gives them the next
                    // sequence number.
                    byte[] contents = zk.getData(rootPendingTransactions+"/"+transaction, false, transactionStats);
                    zk.create(rootTransactions + aTransaction, contents, Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT_SEQUENTIAL);
                    // The delete uses the version just read, so it throws if the node changed in
                    // between; the catch then ends the loop.
                    zk.delete(rootPendingTransactions+"/"+transaction, transactionStats.getVersion());

                }
                }
            } catch (Exception exception){
                exception.printStackTrace();
            }
        }
    }; 

    /**
     * Runs when the log changes: re-reads all children with the watch renewed and lets
     * applyTransactions skip those already applied.
     */
    private Watcher transactionsWatcher = new Watcher() {
        @Override
        public void process(WatchedEvent e) {
            System.out.println(e.toString());
            try {
                
                List<String> transactions = zk.getChildren(rootTransactions, this);
                applyTransactions(transactions);
            } catch(Exception exception){
                exception.printStackTrace();
            }
 
        }

    };

 

    public Bank(String zookeeperUrl) {
        clientDB= new ClientDB();
        try {
            // The monitor is held from the start, so that the session event can't come before the wait
            synchronized (this) {
                // Session timeout of 2000 ms; the wait below also gives up after 2 s, and
                // construction goes on whether or not cWatcher has fired.
                zk = new ZooKeeper(zookeeperUrl,2000, cWatcher);
                try{
                    wait(2000);
                } catch (Exception e){}
            }
        } catch (Exception e) {
            System.out.println("Error");
        }
        if (zk != null) {
            try {
                // The roots must exist before they can be read or watched, and the existing log is
                // replayed before this replica joins the members.
                initializeTransactionNodes();
                initializeDb();

                String response = new String();
                
                // Besides checking for the root, this sets memberWatcher on it.
                Stat s = zk.exists(rootMembers, memberWatcher);

                if (s == null) {
                    response = zk.create(rootMembers, new byte[0], Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
                    System.out.println(response);
                }
                    
                String id = zk.create(rootMembers + aMember, new byte[0], Ids.OPEN_ACL_UNSAFE,
                        CreateMode.EPHEMERAL_SEQUENTIAL);
                // Example: "/members/member-0000000003" becomes "member-0000000003", splits to
                // "0000000003", and parses to 3.
                myId = Integer.parseInt(id.replace(rootMembers + "/", "").split("-")[1]);
                zk.getChildren(rootMembers, memberWatcher, s);
                
                System.out.println("Created znode nember id:" + myId);
                elect();
            } catch (KeeperException e) {
                // A KeeperException ends construction early, possibly before this replica is
                // registered or has elected a leader.
                System.out.println("The session with Zookeeper failes. Closing");
                return;
            } catch (InterruptedException e) {
                System.out.println("InterruptedException raised");
            }

        }

    }

    /**
     * Replays the current log and arms the watches on both roots.
     */
    private void initializeDb() throws KeeperException, InterruptedException {
        
        List<String> transactions = zk.getChildren(rootTransactions, transactionsWatcher);
        applyTransactions(transactions);
        zk.getChildren(rootPendingTransactions, pendingTransactionsWatcher);
    }

    /**
     * Synchronized so that replays from the constructor and from watcher callbacks do not
     * interleave. The sort compares the numbers, so "transaction-0000000009" precedes
     * "transaction-0000000010". Any entry whose number is not above lastTransactionApplied is
     * skipped, so re-reading the whole list applies each entry only once.
     */
    private synchronized void applyTransactions(List<String> transactions) throws KeeperException, InterruptedException {
        Collections.sort(transactions, (one, another) -> {
            return Integer.parseInt(one.split("-")[1]) - Integer.parseInt(another.split("-")[1]);
        });

        for (String transaction : transactions) {
            int id =  Integer.parseInt(transaction.split("-")[1]);
            if (id > lastTransactionApplied) {
                Stat transactionStats = new Stat();
                byte[] contents = zk.getData(rootTransactions+"/"+transaction, false, transactionStats);
                applyTransaction(contents);
                lastTransactionApplied = id;
                System.out.println("Applied transaction with id " + lastTransactionApplied);

            }
        }
    }

    /**
     * exists both tests for each root and sets its watcher; an absent root is created as an empty
     * persistent node.
     */
    private void initializeTransactionNodes() throws KeeperException, InterruptedException {
        Stat pendingStats = zk.exists(rootPendingTransactions,pendingTransactionsWatcher);
        if (pendingStats == null) {
          zk.create(rootPendingTransactions, new byte[0], Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
        }
        Stat transactionStats = zk.exists(rootTransactions, transactionsWatcher);
        if (transactionStats == null) {
            zk.create(rootTransactions, new byte[0], Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
        }
    }
 
    // The member with the lowest sequence number becomes the leader
    public void elect() {
        try {
            // Example: children "member-0000000004" and "member-0000000002" give 2; an empty list
            // leaves Integer.MAX_VALUE, which matches no member.
            List<String> list = zk.getChildren(rootMembers, memberWatcher);
            int leaderId = Integer.MAX_VALUE;

            for (int i=0; i < list.size(); i++) {
                int id = Integer.parseInt(list.get(i).split("-")[1]);
                if (id < leaderId){
                    leaderId = id;
                    
                }
            }
            System.out.println("Leader elected: " + leaderId);
            this.leaderId = leaderId;
        } catch (Exception e) {
            System.out.println ("Error electing leader: " + e.getMessage());
        }
    }

    /**
     * Compares this replica's member number with the result of the last election.
     */
    public boolean isLeader(){
        return myId == leaderId;
    }

    // Ends the session: the member znode goes and the other replicas elect again
    public void close(){
        try {
            zk.close();
        } catch (InterruptedException e) {
            System.out.println("InterruptedException raised");
        }
    }
    
    /**
     * Deserializes one log entry through a stream whose resolveClass rejects classes outside the
     * allowed packages, then dispatches it to the local database.
     */
    public void applyTransaction(byte transactionBytes[])  {
        Object transactionObject = null;
        try{
            transactionObject = new ObjectInputStream(new ByteArrayInputStream(transactionBytes)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isTransactionClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in transaction");
                    }
                    return super.resolveClass(desc);
                }
            }.readObject();
        }catch (Exception e){
            System.out.println(e.getStackTrace());
            System.out.println(e.toString());
            System.out.println("Exception objectFromByteBuffer"); 	
        }
        OperationBank operation = (OperationBank) transactionObject;
        System.out.println("Applying operation " +operation.toString() );
        handleReceiverMsg(operation);

    }
    /**
     * Array descriptors lose their leading "[" characters, and a single remaining character is a
     * primitive type. "L...;" wrappers are stripped. Only this class's package, java.lang and
     * java.util are accepted. Example: "[Ljava.lang.String;" becomes "java.lang.String", whose
     * package is java.lang, so it is accepted.
     */
    private static boolean isTransactionClass(String name) {
        String type = name;
        while (type.startsWith("[")) {
            type = type.substring(1);
        }
        if (type.length() == 1) {
            return true;
        }
        if (type.startsWith("L") && type.endsWith(";")) {
            type = type.substring(1, type.length() - 1);
        }
        int dot = type.lastIndexOf('.');
        String pkg = dot < 0 ? "" : type.substring(0, dot);
        String ownPkg = Bank.class.getName().substring(0, Bank.class.getName().lastIndexOf('.'));
        return pkg.equals(ownPkg) || pkg.equals("java.lang") || pkg.equals("java.util");
    }

    /**
     * Synchronized with applyTransactions on the same monitor. READ_CLIENT discards its result,
     * and CREATE_BANK reaches default and changes nothing.
     */
    private synchronized void handleReceiverMsg(OperationBank operationBank){
		switch(operationBank.getOperation()){ 
			case CREATE_CLIENT:
				clientDB.createClient(operationBank.getClient());
				break;
			case READ_CLIENT:
				clientDB.readClient(operationBank.getAccountNumber());
				break;
			case UPDATE_CLIENT:
				clientDB.updateClient(operationBank.getClient().getAccountNumber(), operationBank.getClient().getBalance());
				break;
			case DELETE_CLIENT:
				clientDB.deleteClient(operationBank.getAccountNumber());
				break;
			default:
				break;
		}
    }
    
    /**
     * Returning true means only that the pending znode was created; the local database changes
     * only when the entry returns through the log.
     */
    private boolean submitTransaction(byte[] serialized){
        try {
            String id = zk.create(rootPendingTransactions + aPendingTransaction, serialized, Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT_SEQUENTIAL);
            System.out.println("Submitted transaction " + id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Failed to submit transaction");
            return false;
        }
    }

	public boolean createClient(Client client){
		OperationBank operationBank = new OperationBank(OperationEnum.CREATE_CLIENT, client);
		try {
			return  submitTransaction(operationBank.toBytes());
		}catch (Exception e){
			e.printStackTrace();
			return false;
        }
	}

	/**
	 * Reads the local copy without going through ZooKeeper.
	 */
	public Client readClient(Integer accountNumber){
		return clientDB.readClient(accountNumber);
	}
	
	/**
	 * Returns the map held by clientDB itself, so callers see later applied changes.
	 */
	public HashMap<Integer, Client> readDb(){
        return clientDB.getDatabase() ;
    }

	/**
	 * Only the account number and balance of the given client are used when the entry is applied.
	 */
	public boolean updateClient(Client client){
		OperationBank operationBank = new OperationBank(OperationEnum.UPDATE_CLIENT, client);
		try {	
			return submitTransaction(operationBank.toBytes());

		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
		
	}

	public boolean deleteClient(Integer accountNumber){
		OperationBank operationBank = new OperationBank(OperationEnum.DELETE_CLIENT, accountNumber);
		try {	
			return submitTransaction(operationBank.toBytes());
		}catch (Exception e){
			e.printStackTrace();
            return false;
		}
	}

	@Override
	public String toString() {
		// Header followed by one line per client.
		String string = "          es.upm.dit.dscc.actreplica.Bank Java     \n" +"------------------------\n"; 
		string = string + clientDB.toString();
		return string;
	}
    
}
