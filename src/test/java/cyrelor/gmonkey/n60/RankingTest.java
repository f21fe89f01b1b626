/*
 * Starts the emulator so RecordStore has its in-memory store, empties the "ranking" store before
 * each test, and checks the ranking a new MainMIDlet builds. Records are written in the layout the
 * MIDlet reads back: an int score, a UTF name and a long timestamp. With no stored records the
 * ranking holds 100 down to 10 in steps of 10.
 */
package cyrelor.gmonkey.n60;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import cyrelor.gmonkey.Phone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The ten-entry ranking and its "ranking" record store, in MicroEmulator's in-memory store. */
public class RankingTest {
	@BeforeClass
	public static void startTheEmulator() throws Exception {
		Phone.start(MainMIDlet.class.getName());
	}

	@Before
	public void emptyTheStore() throws Exception {
		try {
			// Deleting a store that does not exist throws, which here only means it is already
			// empty.
			RecordStore.deleteRecordStore("ranking");
		} catch (RecordStoreNotFoundException none) {
		}
	}

	private static void store(int score, String player, long timestamp) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(score);
		out.writeUTF(player);
		out.writeLong(timestamp);
		RecordStore rs = RecordStore.openRecordStore("ranking", true);
		rs.addRecord(bytes.toByteArray(), 0, bytes.size());
		rs.closeRecordStore();
	}

	private static int records() throws Exception {
		// Opened with create set, so an absent store counts as zero records.
		RecordStore rs = RecordStore.openRecordStore("ranking", true);
		int n = rs.getNumRecords();
		rs.closeRecordStore();
		return n;
	}

	private static int scoreAt(MainMIDlet m, int rank) {
		// rankingOrders maps a rank to the slot holding that entry.
		return m.rankingScores[m.rankingOrders[rank]];
	}

	@Test
	public void rankOfCountsOnlyAScoreThatBeatsAnEntry() {
		MainMIDlet m = new MainMIDlet();
		assertEquals(0, m.rankOf(101));
		// A tie does not beat an entry: 100 ties the top and ranks second, and 10 ties the last
		// and gets no place.
		assertEquals(1, m.rankOf(100));
		assertEquals(9, m.rankOf(11));
		assertEquals(-1, m.rankOf(10));
	}

	@Test
	public void recordScoreMovesTheLowerEntriesDownIntoTheLowestSlot() throws Exception {
		MainMIDlet m = new MainMIDlet();
		// The new entry takes the slot of the dropped 10 and sits at rank 5, while 50 to 20 each
		// move down one.
		int lowest = m.rankingOrders[9];
		assertEquals(5, m.recordScore(55, "Mid", 1L));
		assertEquals(lowest, m.rankingOrders[5]);
		int[] expected = {100, 90, 80, 70, 60, 55, 50, 40, 30, 20};
		for (int rank = 0; rank < 10; rank++) {
			assertEquals(expected[rank], scoreAt(m, rank));
		}
		// 20 now ties the lowest entry, so it is refused and the store still holds just the 55.
		assertEquals(-1, m.recordScore(20, "Tie", 2L));
		assertEquals(1, records());
	}

	@Test
	public void loadingRanksEqualScoresByTheEarlierTimestamp() throws Exception {
		store(50, "late", 2000L);
		store(50, "early", 1000L);
		MainMIDlet m = new MainMIDlet();
		// With the defaults 80..10 left in the other slots, the default 50 (timestamp 0) leads.
		assertEquals(50, scoreAt(m, 3));
		assertEquals("early", m.rankingPlayers[m.rankingOrders[4]]);
		assertEquals("late", m.rankingPlayers[m.rankingOrders[5]]);
		assertEquals(40, scoreAt(m, 6));
	}

	@Test
	public void aStoreOfMoreThanTenRecordsIsDiscarded() throws Exception {
		for (int i = 0; i < 11; i++) {
			// Eleven records exceed the ten ranks, so the MIDlet falls back to the defaults and
			// empties the store.
			store(1000, "extra", i);
		}
		MainMIDlet m = new MainMIDlet();
		assertEquals(100, scoreAt(m, 0));
		assertEquals(0, records());
	}

	@Test
	public void aScoreIsKeptInMemoryWhenTheStoreCouldNotBeLoaded() throws Exception {
		MainMIDlet m = new MainMIDlet();
		Field rankingStore = MainMIDlet.class.getDeclaredField("rankingStore");
		rankingStore.setAccessible(true);
		// With the store field null the score still ranks in memory but nothing is written.
		rankingStore.set(m, null);
		assertEquals(0, m.recordScore(500, "Solo", 1L));
		assertEquals(500, scoreAt(m, 0));
		assertEquals(0, records());
	}
}
