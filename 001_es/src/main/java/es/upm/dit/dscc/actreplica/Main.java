package es.upm.dit.dscc.actreplica;

import java.util.InputMismatchException;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class Main {

	// Reads the account number and the balance of a client
	private static Client readClient(Scanner sc) {
		System.out.print(">>> Enter account number (int) = ");
		// A non-integer throws InputMismatchException, which the loop in main catches and then
		// drops that token.
		int accountNumber = sc.nextInt();
		System.out.print(">>> Enter balance (int) = ");
		return new Client(accountNumber, sc.nextInt());
	}

	public static void main(String[] args) {
		// The first argument is the address of the ZooKeeper server, such as 127.0.0.1:2181
		if (args.length == 0) {
			System.out.println("Incorrect arguments: actreplica.Main <ZooKeeper_address>");
			return;
		}
		Bank bank = new Bank(args[0]);
		Scanner sc = new Scanner(System.in);
		boolean exit = false;
		while (!exit) {
			System.out.print(">>> Enter opn.: 1) Create. 2) Read. 3) Update. 4) Delete. 5) Bank. 6) Exit.");
			try {
				// A number outside 1 to 6 matches no case, so the menu is shown again.
				switch (sc.nextInt()) {
					case 1:		//create a client with its account number and balance
						bank.createClient(readClient(sc));
						break;
					case 2:		//read a client given its account number
						System.out.print(">>> Enter account number (int) = ");
						System.out.println(bank.readClient(sc.nextInt()));
						break;
					case 3:		//update the balance of a client
						bank.updateClient(readClient(sc));
						break;
					case 4:		//delete a client given its account number
						System.out.print(">>> Enter account number (int) = ");
						bank.deleteClient(sc.nextInt());
						break;
					case 5:		//print the bank
						System.out.println(bank);
						break;
					case 6:
						exit = true;
						break;
				}
			} catch (InputMismatchException e) {
				System.out.println("The provised text provided is not an integer");
				// Consumes the rejected token; without this, nextInt would fail on the same token
				// forever.
				sc.next();
			} catch (NoSuchElementException e) {
				// Input has ended, so leave the loop; the scanner and the bank are then still
				// closed.
				exit = true;
			}
		}
		sc.close();
		bank.close();
	}
}
