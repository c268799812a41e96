/*
 * Tests PositionStore against the emulator's record store. Each test saves through one instance
 * and reads back through a fresh one, so the values checked must come from the records.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * PositionStore on the emulator's record store: nine values in order, zeros where records are missing.
 */
public class PositionStoreTest {

	@Before
	public void start() {
		// Each test boots the emulator headless with the memory record store option, so
		// PositionStore has record stores to open.
		Headless.main(new String[] {"--rms", "memory"});
	}

	@Test
	public void keepsNineValuesInOrderAcrossSaveAndLoad() {
		PositionStore store = new PositionStore();
		store.open();
		store.save(new String[] {"1", "-2", "3", "4", "5", "6", "7", "8", "-9"});
		store.close();
		assertArrayEquals(new int[] {1, -2, 3, 4, 5, 6, 7, 8, -9}, loaded());
	}

	@Test
	public void leavesZerosForMissingRecords() {
		PositionStore store = new PositionStore();
		store.open();
		store.save(new String[] {"800", "-1800", "2420"});
		store.close();
		assertArrayEquals(new int[] {800, -1800, 2420, 0, 0, 0, 0, 0, 0}, loaded());
		// After delete, a fresh load gives nine zeros, the same as an empty int[9].
		store.delete();
		assertArrayEquals(new int[9], loaded());
	}

	private static int[] loaded() {
		PositionStore store = new PositionStore();
		store.open();
		store.load();
		store.close();
		return store.values;
	}
}
