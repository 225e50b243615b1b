/*
 * Holds clients in an in-memory map keyed by account number. Create fails on an existing number,
 * while update and delete fail on a missing one, each reporting the outcome as a boolean.
 */
package es.upm.dit.dscc.actreplica;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ClientDB implements Serializable{
	private static final long serialVersionUID = 1L;
	private HashMap<Integer, Client> database;

	/**
	 * Shares the other instance's map rather than copying it.
	 */
	public ClientDB(ClientDB database) {
		super();
		this.database = database.getDatabase();
	}

	public ClientDB() {
		super();
		database = new HashMap<Integer, Client>();
	}
	

	public HashMap<Integer, Client> getDatabase() {
		return database;
	}
	public boolean createClient(Client client) {
		// A duplicate account number is rejected, and the existing client stays.
		if(database.containsKey(client.getAccountNumber())) {
			return false;
		} else {
			database.put(client.getAccountNumber(), client);
			return true;
		}
	}
	public Client readClient(Integer accountNumber) {
		if (database.containsKey(accountNumber)) {
			return database.get(accountNumber);
		}
		return null;
	}
	
	/**
	 * The stored client is changed in place, and the put stores the same object under its own
	 * number.
	 */
	public boolean updateClient(int accNumber, int balance) {
		if (database.containsKey(accNumber)) {
			Client client = database.get(accNumber);
			client.setBalance(balance);
			database.put(client.getAccountNumber(), client);
			return true;
		}
		return false;
	}
	public boolean deleteClient(Integer accountNumber) {
		if (database.containsKey(accountNumber)) {
			database.remove(accountNumber);
			return true;
		}
		return false;
	}
	/**
	 * Replaces this map with the other instance's, which both then share.
	 */
	public boolean createBank(ClientDB clientDB){
		System.out.println("createBank");
		database = clientDB.getDatabase();
		System.out.println(clientDB.toString());
		return true;
	}
	public String toString(){
		String aux = new String();
		// Output follows HashMap iteration order, which is unspecified.
		for(Map.Entry<Integer, Client> entry : database.entrySet()){
			aux += entry.getValue().toString() + "\n";
        }
		return aux;
}
}
