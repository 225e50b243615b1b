/*
 * Runs an interactive console client: it joins the cluster named by the first argument through
 * DHTImpl, pauses one second, stores six sample strings, then loops over a numbered menu of put,
 * get, remove and print commands. When input ends, the Scanner's NoSuchElementException stops the
 * loop and the scanner and the node's JGroups channel are closed; any other exception is reported
 * and the menu repeats.
 */
package es.upm.dit.sdcn_cnvr.dht;

import java.util.NoSuchElementException;
import java.util.Scanner;

public class Main{

	private void addDataInitial(DHTImpl dht){
		DataDHTImpl newData=null;
		newData = new DataDHTImpl("uno"); dht.put(newData.getKey(), newData);
		newData = new DataDHTImpl("dos"); dht.put(newData.getKey(), newData);
		newData = new DataDHTImpl("tres"); dht.put(newData.getKey(), newData);
		newData = new DataDHTImpl("cuatro"); dht.put(newData.getKey(), newData);
		newData = new DataDHTImpl("cinco"); dht.put(newData.getKey(), newData);
		newData = new DataDHTImpl("seis"); dht.put(newData.getKey(), newData);
	}
	
	public static void main(String[] args){
		Main aMain=new Main();
		int option=0;
		int key;
		boolean correct=false;
		String cluster; 

		if(args.length==0){
			System.out.println("Incorrect arguments: dht.Main <Number_Group>");
			return;
		}
		cluster=args[0];
		Scanner sc = new Scanner(System.in);
		String tira="nada";
		DHTImpl dht=new DHTImpl(tira, cluster);
		dht.nombre(tira);
		try{
			Thread.sleep(1000);
		}catch (Exception e){}
		// The sample strings are stored by the same put path as menu option 1.
		aMain.addDataInitial(dht);
		
		
		boolean exit=false;
		while (!exit){
			try{
				correct=false;
				option=0;
				while(!correct){
					System.out.print(">>> Enter opn.: 1) Put. 2) Get. 3) Remove. 4) Table. 5) DataSet.");
					if(sc.hasNextInt()){
						option=sc.nextInt();
						correct=true;
					}else{
						// The non-integer token is consumed; otherwise hasNextInt would see it
						// again and the prompt would repeat forever.
						sc.next();
						System.out.println("The provised text provided is not an integer");
					}
				}
				
				
				
				// Options outside 1 to 5 match no case and the menu is shown again.
				switch(option){
					case 1:		//put data of type String in the DHT
						System.out.print(">>> Enter data (String) = ");
						tira=sc.next();
						DataDHTImpl newData=new DataDHTImpl(tira);
						// The put key is the one DataDHTImpl derives from the string.
						dht.put(newData.getKey(), newData);
						break;
					case 2:		//get data in the DHT given the key
						System.out.print(">>> Enter key (int) = "); 
						if(sc.hasNextInt()){
							key=sc.nextInt();
							dht.get(key, null);
						}else{
							System.out.println("The provised text provided is not an integer");
							sc.next();
						}
						break;
					case 3:		//remove data in the DHT given the key
						System.out.print(">>> Enter key (int) = "); 
						if(sc.hasNextInt()){
							key=sc.nextInt();
							dht.removeData(key);
						}else{
							System.out.println("The provised text provided is not an integer");
							sc.next();
						}
						break;
					case 4:		//print the table
						dht.printTable();
						break;
					case 5:		//print the data set
						dht.printData();
						break;	
				}
			}catch(NoSuchElementException e){
				exit=true;
			}catch(Exception e){
				System.out.println("Exception at Main. Error read data");
			}
		}	
		sc.close();
		dht.getNode().getChannel().close();
		System.out.print("[ ");
		System.out.println(" ]");
		
	}

}
