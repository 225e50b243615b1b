/*
 * Starts five DHTImpl nodes in one JVM under a cluster name unique to each test, adding them one
 * at a time and waiting until every leaf set matches the sorted ring of keys. The tests read
 * results from what nodes print: printed swaps System.out for a buffer and waits for a full line,
 * because answers may come back from another node asynchronously. expectedTable and tables rebuild
 * the leaf sets the ring should give, and everyNodeGets and putAtEveryNode check that data reaches
 * each node.
 */
package es.upm.dit.sdcn_cnvr.dht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/**
 * Five nodes in one JVM, each with its own channel on loopback, joined one after another as Main
 * joins them.
 */
public class DHTImplTest {

	private static final int NODES = 5;
	private final List<DHTImpl> nodes = new ArrayList<DHTImpl>();

	@After
	public void close(){
		// Closing each channel ends the nodes of a test, so later tests start without them.
		for (DHTImpl dht : nodes)
			dht.getNode().getChannel().close();
	}

	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()){
			if (System.currentTimeMillis() > deadline)
				fail("Timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/**
	 * What the node prints, once a whole line, while it runs and answers.
	 */
	private static String printed(Runnable print) throws InterruptedException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Autoflush makes each println visible in the buffer as soon as it is written.
		System.setOut(new PrintStream(out, true));
		try {
			print.run();
			await("a printed line", () -> out.toString().contains("\n"));
		} finally {
			// Restored in finally, so a timeout failure does not leave later output captured.
			System.setOut(console);
		}
		return out.toString().trim();
	}

	/**
	 * The leaf set that the ring of the nodes' keys gives a node: two neighbours on each side; in
	 * a ring of four the node opposite stands on one side only.
	 */
	private String expectedTable(DHTImpl dht){
		List<Integer> ring = new ArrayList<Integer>();
		for (DHTImpl other : nodes)
			ring.add(other.getNode().getKey());
		ring.sort(null);
		int n = ring.size(), i = ring.indexOf(dht.getNode().getKey());
		String[] slots = new String[Common.MAX_LEAFS];
		for (int slot = 0; slot < slots.length; slot++)
			slots[slot] = "" + ring.get((i + slot + (slot < 2 ? n - 2 : n - 1)) % n);
		// With four keys, i-2 and i+2 are the same node; the node's own table decides whether its
		// first or last slot is the empty one.
		if (n == 4)
			slots[dht.toString().contains("[ null") ? 0 : 3] = "null";
		return ring.get(i) + " [ " + String.join(" ", slots) + " ]";
	}

	private boolean tables(boolean complete){
		for (DHTImpl dht : nodes){
			String table = dht.toString();
			if (complete ? !table.equals(expectedTable(dht))
					: table.split("null", -1).length - 1 != Common.MAX_LEAFS - Math.min(nodes.size() - 1, Common.MAX_LEAFS))
				return false;
		}
		return true;
	}

	private void startRing() throws InterruptedException {
		String cluster = "dht-test-" + System.nanoTime();
		while (nodes.size() < NODES){
			DHTImpl dht = new DHTImpl("nada", cluster);
			// a node whose key is taken is not let in (DHTImpl.add), so another one is started
			if (nodes.stream().anyMatch(other -> other.getNode().getKey() == dht.getNode().getKey())){
				dht.getNode().getChannel().close();
				continue;
			}
			nodes.add(dht);
			dht.nombre("nada");
			// Waiting after each join keeps the joins one at a time, so no node joins while the
			// leaf sets are still changing.
			await("the leaf sets", () -> tables(false));
		}
		await("the leaf sets", () -> tables(true));
	}

	private boolean everyNodeGets(String data) {
		int key = new DataDHTImpl(data).getKey();
		try {
			for (DHTImpl dht : nodes)
				if (!printed(() -> dht.get(key, null)).startsWith(data + " "))
					return false;
		} catch (InterruptedException e){
			// Returning false instead of throwing lets await retry.
			return false;
		}
		return true;
	}

	private void putAtEveryNode(String... data) throws InterruptedException {
		for (int i = 0; i < data.length; i++){
			DataDHTImpl newData = new DataDHTImpl(data[i]);
			// i % NODES sends each put to a different node, so the puts start from every node.
			nodes.get(i % NODES).put(newData.getKey(), newData);
		}
		for (String each : data)
			await(each + " at every node", () -> everyNodeGets(each));
	}

	@Test
	public void nodesJoinTheRingAndPrintTheirLeafSets() throws InterruptedException {
		startRing();
		for (DHTImpl dht : nodes)
			assertEquals(expectedTable(dht), printed(dht::printTable));
	}

	@Test
	public void aPutTypedAtAnyNodeIsStoredUnderItsKey() throws InterruptedException {
		startRing();
		putAtEveryNode("uno", "dos", "tres", "cuatro", "cinco", "seis");
		for (DHTImpl dht : nodes)
			for (String entry : printed(dht::printData).split("<")){
				if (entry.isEmpty())
					continue;
				String[] pair = entry.replace(">", "").split(", ");
				// Each stored key must equal the key computed from the stored text.
				assertEquals(entry, new DataDHTImpl(pair[1]).getKey(), Integer.parseInt(pair[0]));
			}
	}

	@Test
	public void aKeyWithNoDataIsMissingAtEveryNode() throws InterruptedException {
		startRing();
		for (DHTImpl dht : nodes)
			for (int key = 0; key < Common.MAX_ADDR; key += 100){
				int missing = key;
				assertEquals("No hay clave", printed(() -> dht.get(missing, null)));
			}
	}

	@Test
	public void aRemoveTypedAtAnyNodeRemovesEveryCopy() throws InterruptedException {
		startRing();
		String[] data = {"uno", "dos", "tres", "cuatro", "cinco"};
		putAtEveryNode(data);
		for (int i = 0; i < data.length; i++)
			nodes.get((i + 1) % NODES).removeData(new DataDHTImpl(data[i]).getKey());
		await("no data at any node", () -> {
			try {
				for (DHTImpl dht : nodes)
					if (!printed(dht::printData).isEmpty())
						return false;
			} catch (InterruptedException e){
				return false;
			}
			return true;
		});
	}

	@Test
	public void theOthersRepairTheRingAndKeepTheDataWhenANodeLeaves() throws InterruptedException {
		startRing();
		String[] data = {"uno", "dos", "tres", "cuatro", "cinco", "seis"};
		putAtEveryNode(data);
		// The removed node's channel is closed without any other step, and tables(true) rebuilds
		// the expected leaf sets from the four that remain.
		nodes.remove(2).getNode().getChannel().close();
		await("the repaired leaf sets", () -> tables(true));
		for (String each : data)
			await(each + " at every node", () -> everyNodeGets(each));
	}

	@Test
	public void theSmallProgramsPrintTheirResult() throws InterruptedException {
		// These programs print once and return; only the start or end of their line is checked.
		assertEquals("Hola, desde docker", printed(() -> hullo.main(null)));
		assertTrue(printed(() -> opacoNombre.main(null)).startsWith("2130706433 1"));
		assertTrue(printed(() -> MainSerializable.main(null)).endsWith("Bien"));
	}
}
