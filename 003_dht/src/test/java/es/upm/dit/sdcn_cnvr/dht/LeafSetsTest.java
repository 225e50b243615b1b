/*
 * Checks how LeafSets places nodes in four slots around the local key, two below and two above,
 * wrapping around the ring. It also checks how keys are routed to the node in charge, and how a
 * removal or a request about a leaving node names the node that takes over and refills the slots.
 */
package es.upm.dit.sdcn_cnvr.dht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeafSetsTest {

	private static NodeJG node(int key){
		// Only the key matters to these tests.
		return new NodeJG("n", null, key);
	}

	private static LeafSets leafSets(int localKey, int... keys){
		LeafSets leaf = new LeafSets(node(localKey), new NodeJG[Common.MAX_LEAFS]);
		for (int key : keys)
			leaf.add(node(key));
		return leaf;
	}

	@Test
	public void nodesArePlacedOnTheirSideOfTheLocalKey(){
		// The nearest lower node sits in slot 1 and the nearest higher one in slot 2, with the
		// outer slots farther away; empty slots print as null.
		assertEquals("500 [ null 400 600 null ]", leafSets(500, 600, 400).toString());
		assertEquals("500 [ 300 400 600 700 ]", leafSets(500, 600, 400, 700, 300).toString());
		// A closer node pushes the farthest one out; a node beyond both ends is dropped
		assertEquals("500 [ 400 450 550 600 ]", leafSets(500, 600, 400, 700, 300, 450, 100, 550).toString());
		// The ring wraps, so 900 and 1000 are the lower neighbours of 10.
		assertEquals("10 [ 900 1000 20 30 ]", leafSets(10, 20, 1000, 30, 900).toString());
	}

	@Test
	public void keysAreRoutedTowardsTheNodeInCharge(){
		LeafSets leaf = leafSets(500, 600, 400, 700, 300);
		// The centre spans 400 to 600, so 550 is in it and 650 is not; the leaf set covers 300 to
		// 700, so 650 is included and 800 is not.
		assertTrue(leaf.isCenter(550));
		assertFalse(leaf.isCenter(650));
		assertTrue(leaf.isIncluded(650));
		assertFalse(leaf.isIncluded(800));
		assertEquals(600, leaf.getInCenter(650).getKey());
		assertEquals(300, leaf.getInCenter(350).getKey());
		// A key outside the leaf set goes to the outermost leaf on its side.
		assertEquals(700, leaf.getCloser(800).getKey());
		assertEquals(300, leaf.getCloser(100).getKey());
		// With fewer than three leaves every key is kept here
		assertTrue(leafSets(500, 600, 400).isIncluded(900));
	}

	@Test
	public void removalNamesTheOutermostNodeOfItsSideAndRebalances(){
		LeafSets leaf = leafSets(500, 600, 400, 700, 300);
		// Removing 400 moves 300 inward to slot 1, and 300 is named the receiver.
		StateRemoveNode state = leaf.remove(node(400), 1);
		assertEquals(300, state.getReceiver().getKey());
		assertEquals(400, state.getRemoved().getKey());
		assertEquals("500 [ null 300 600 700 ]", leaf.toString());
		// updateRemove fills the empty outer slot with 200.
		leaf.updateRemove(node(200));
		assertEquals("500 [ 200 300 600 700 ]", leaf.toString());
		assertEquals(700, leaf.remove(node(600), 2).getReceiver().getKey());
		assertEquals("500 [ 200 300 700 null ]", leaf.toString());
		// A node that is not in the leaf set gives null.
		assertNull(leaf.remove(node(999), 0));

		leaf = leafSets(500, 600, 400);
		// With no other node on that side there is no receiver, and 400 stays as the only leaf.
		assertNull(leaf.remove(node(600), 2).getReceiver());
		assertEquals("500 [ null null 400 null ]", leaf.toString());
		assertEquals(400, leaf.getHigherLeafKey());
	}

	@Test
	public void aRequestAboutALeavingNodeIsAnsweredWithTheNextNode(){
		// Ring 100, 200, ..., 800: node 500 leaves, its neighbour 400 asks 600
		LeafSets leaf = leafSets(600, 700, 500, 800, 400);
		// Node 600 drops the leaving 500, puts 400 in slot 1 and answers 400 with its next node,
		// 700.
		StateRequestNode request = leaf.requestNode(node(400), node(500));
		assertEquals("600 [ null 400 700 800 ]", leaf.toString());
		assertEquals(700, request.getRequested().getKey());
		assertEquals(400, request.getReceiver().getKey());
		// 400 has removed 500 already and answers 600 with 300
		leaf = leafSets(400, 500, 300, 600, 200);
		leaf.remove(node(500), 2);
		request = leaf.requestNode(node(600), node(500));
		// 400 no longer holds 500, so it answers 600 with 300 and names no receiver.
		assertNull(request.getReceiver());
		assertEquals(300, request.getRequested().getKey());
		// 500 keeps only 600, in slot 2, once 400 has left
		leaf = leafSets(500, 600, 400);
		request = leaf.requestNode(node(600), node(400));
		// With only 600 left, the leaf set keeps it alone in slot 2.
		assertEquals("500 [ null null 600 null ]", leaf.toString());
		assertEquals(600, request.getRequested().getKey());
	}
}
