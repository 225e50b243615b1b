/*
 * Holds one bank account as an account number fixed at construction and a balance that setBalance
 * can change; it is Serializable so it can travel inside an OperationBank transaction.
 */
package es.upm.dit.dscc.actreplica;

import java.io.Serializable;

public class Client implements Serializable{
	private static final long serialVersionUID = 1L;
	private int accountNumber;
	private int balance;

	public Client(int accountNumber, int balance) {
		super();
		this.accountNumber = accountNumber;
		this.balance = balance;
	}

	public int getAccountNumber() {
		return accountNumber;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public String toString(){
		return "Client [accountNumber=" + accountNumber + ", balance=" + balance + "]";
	}
}
