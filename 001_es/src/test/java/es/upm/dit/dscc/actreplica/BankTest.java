/*
 * Runs several Bank replicas against one ZooKeeper server started inside the test JVM, with its
 * data kept in a temporary folder that JUnit deletes after each test. Replicas apply transactions
 * asynchronously, so every check polls with await until each replica in banks shows the expected
 * state or ten seconds pass. replica() registers each Bank so stopServer closes it before the
 * server shuts down. One test also drives a raw ZooKeeper client to set up the member znodes
 * before any Bank does.
 */
package es.upm.dit.dscc.actreplica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs.Ids;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Replicas of the bank against a ZooKeeper server run in this JVM on loopback.
 */
public class BankTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ServerCnxnFactory server;
	private final List<Bank> banks = new ArrayList<Bank>();

	@Before
	public void startServer() throws Exception {
		// Port 0 makes the system pick a free port, which replica() reads back with getLocalPort;
		// 60 caps the number of client connections.
		server = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 60);
		// The snapshot and log directories are both the fresh temporary folder, so every test
		// starts from an empty znode tree; 2000 is the tick time in milliseconds.
		server.startup(new ZooKeeperServer(folder.getRoot(), folder.getRoot(), 2000));
	}

	@After
	public void stopServer() {
		// Replicas are closed before the server shuts down, so their sessions end while the server
		// can still handle the close.
		for (Bank bank : banks)
			bank.close();
		server.shutdown();
	}

	private Bank replica() {
		Bank bank = new Bank("127.0.0.1:" + server.getLocalPort());
		banks.add(bank);
		return bank;
	}

	/**
	 * Polls every 50 ms and fails after 10 s; a tight assertion would race the watchers that
	 * deliver transactions to replicas.
	 */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail("Timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	private void awaitEverywhere(int accountNumber, Integer balance) throws InterruptedException {
		for (Bank bank : banks)
			await("account " + accountNumber + " with " + balance, () -> {
				Client client = bank.readClient(accountNumber);
				// A null balance means the account must be absent; otherwise the client must exist
				// with exactly that balance.
				return balance == null ? client == null : client != null && client.getBalance() == balance;
			});
	}

	@Test
	public void aClientCreatedAtAnyReplicaIsReadAtEveryReplica() throws InterruptedException {
		// The first replica only reads, so the check proves a create made at the second one
		// reaches a replica that did not make it.
		replica();
		assertTrue(replica().createClient(new Client(1, 100)));
		awaitEverywhere(1, 100);
	}

	@Test
	public void anUpdatedBalanceReachesEveryReplica() throws InterruptedException {
		replica().createClient(new Client(1, 100));
		replica().updateClient(new Client(1, 250));
		awaitEverywhere(1, 250);
	}

	@Test
	public void aDeletedClientIsGoneAtEveryReplica() throws InterruptedException {
		replica().createClient(new Client(1, 100));
		awaitEverywhere(1, 100);
		replica().deleteClient(1);
		awaitEverywhere(1, null);
	}

	@Test
	public void everyReplicaPrintsTheSameBank() throws InterruptedException {
		replica().createClient(new Client(1, 100));
		replica().createClient(new Client(2, 200));
		awaitEverywhere(2, 200);
		awaitEverywhere(1, 100);
		// The expected text is the header, a dashed line, then one line per client in account
		// order.
		assertEquals("          es.upm.dit.dscc.actreplica.Bank Java     \n------------------------\n"
				+ "Client [accountNumber=1, balance=100]\nClient [accountNumber=2, balance=200]\n", banks.get(0).toString());
		assertEquals(banks.get(0).toString(), banks.get(1).toString());
	}

	@Test
	public void theLowestMemberLeadsAndTheNextTakesOverWhenItLeaves() throws InterruptedException {
		Bank leader = replica();
		Bank other = replica();
		// The first Bank to join creates the lowest sequential member znode, so it leads.
		assertTrue(leader.isLeader());
		assertFalse(other.isLeader());
		other.createClient(new Client(1, 100));
		awaitEverywhere(1, 100);
		// Dropped from the list first, so awaitEverywhere skips the closed replica and stopServer
		// does not close it again.
		banks.remove(leader);
		leader.close();
		await("the new leader", other::isLeader);
		other.createClient(new Client(2, 200));
		awaitEverywhere(2, 200);
	}

	@Test
	public void aNewLeaderMovesWhatTheOldOneLeftPending() throws Exception {
		// The first member, which leads, fails before it moves the transaction
		ZooKeeper oldLeader = new ZooKeeper("127.0.0.1:" + server.getLocalPort(), 2000, e -> {});
		oldLeader.create("/members", new byte[0], Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		oldLeader.create("/members/member-", new byte[0], Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
		Bank bank = replica();
		bank.createClient(new Client(1, 100));
		oldLeader.close();
		await("the new leader", bank::isLeader);
		awaitEverywhere(1, 100);
	}

	@Test
	public void aLaterReplicaAppliesTheTransactionsInTheirOrder() throws InterruptedException {
		Bank bank = replica();
		bank.createClient(new Client(1, 100));
		for (int balance = 101; balance <= 112; balance++)
			bank.updateClient(new Client(1, balance));
		bank.deleteClient(1);
		bank.createClient(new Client(1, 5));
		awaitEverywhere(1, 5);
		// A replica joining after all 15 transactions reaches balance 5 only by replaying create,
		// the 12 updates, delete and create in their order.
		replica();
		awaitEverywhere(1, 5);
		assertEquals(banks.get(0).toString(), banks.get(1).toString());
	}

	@Test
	public void operationsOnTheWrongAccountsLeaveTheDataAsItWas() throws InterruptedException {
		Bank bank = replica();
		bank.createClient(new Client(1, 100));
		// A second create of account 1, an update of missing account 2 and a delete of missing
		// account 3 must all change nothing.
		bank.createClient(new Client(1, 999));
		bank.updateClient(new Client(2, 200));
		bank.deleteClient(3);
		bank.createClient(new Client(4, 400));
		// The create of account 4 comes last, so once it is visible the three earlier operations
		// have been applied too.
		awaitEverywhere(4, 400);
		assertEquals(100, bank.readClient(1).getBalance());
		assertNull(bank.readClient(2));
		// Only accounts 1 and 4 should remain, hence a size of 2.
		assertEquals(2, bank.readDb().size());
	}
}
