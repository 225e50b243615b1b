/*
 * Describes one bank transaction as an operation kind plus either a whole Client or just an
 * account number, and turns itself into bytes with Java serialization. The Client field is written
 * along with it, so Client must stay Serializable.
 */
package es.upm.dit.dscc.actreplica;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class OperationBank implements Serializable{
	private static final long serialVersionUID = 1L;
	private OperationEnum operation;
	/**
	 * Each constructor sets only one of client or accountNumber and leaves the other null, so a
	 * reader must pick the field by the operation kind.
	 */
	private Client client = null;
	private Integer accountNumber = null;

	public OperationBank(OperationEnum operation, Client client) {
		super();
		this.operation = operation;
		this.client = client;
	}

	public OperationBank(OperationEnum operation, Integer accountNumber) {
		super();
		this.operation = operation;
		this.accountNumber = accountNumber;
	}

	public OperationEnum getOperation() {
		return operation;
	}

	public Client getClient() {
		return client;
	}

	public Integer getAccountNumber() {
		return accountNumber;
	}

	public String toString(){
		return "OperationBank [operation=" + operation + ", client=" + client + ", accountNumber=" + accountNumber + "]";
	}

	// The transaction as the znode stores it: Java serialization, read back by Bank.applyTransaction
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(this);
		// Closing the stream flushes the data ObjectOutputStream still buffers; calling
		// toByteArray before that could return an incomplete array.
		out.close();
		return bytes.toByteArray();
	}
}
