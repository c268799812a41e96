/*
 * Drives the vpm MIDlet end to end inside a headless MicroEmulator. start boots it with a device
 * file and the memory record store, and attach waits for its MapCanvas. Each test then feeds key
 * codes or menu commands through the emulator's DisplayAccess. Results are read from MapCanvas's
 * private fields by reflection, and from the GameCanvas offscreen buffer by pixel colour. Holding
 * the canvas's lock keeps its worker still while a test steps keys or reads pixels, and stop parks
 * a thread on that lock so the finished canvas stays still afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

/**
 * The map viewer's jobs: vpm started by MicroEmulator without a window, keys and menu commands
 * given through the emulator's display as the phone gives them.
 */
public class VpmTest {
	/**
	 * Set by attach, and replaced when a test starts vpm a second time.
	 */
	private vpm app;
	private MapCanvas canvas;
	private DisplayAccess display;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] {"--device", "org/microemu/device/default/vpm.xml", "--rms", "memory",
				"--appclassloader", "system", "vpm"});
		attach();
	}

	@After
	public void stop() throws InterruptedException {
		hold(canvas);
	}

	/**
	 * The phone ends a MIDlet's threads with it, the emulator does not: the loop of a canvas that is
	 * done is held still, so that it leaves the tiles of the next canvas alone.
	 */
	private static void hold(final MapCanvas done) throws InterruptedException {
		// hold returns once the new thread owns the canvas lock, or after one second if the loop
		// keeps the lock that long.
		final CountDownLatch held = new CountDownLatch(1);
		Thread t = new Thread(() -> {
			synchronized (done) {
				held.countDown();
				// The thread never leaves the synchronized block, so the lock is never released;
				// the loop also covers a park that returns early.
				while (true)
					LockSupport.park();
			}
		});
		// Being a daemon, the parked thread does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		held.await(1, TimeUnit.SECONDS);
	}

	/** Waits for a newly started vpm to show its canvas and draw a frame. */
	private void attach() throws Exception {
		// The previous instance is remembered so that after a restart the wait ignores the MIDlet
		// that already exited.
		final Object old = app;
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof vpm && MIDletBridge.getCurrentMIDlet() != old
				&& MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof MapCanvas);
		app = (vpm) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		canvas = (MapCanvas) display.getCurrent();
		// Tiles are loaded and a frame drawn here, so the first assertions need not wait on the
		// canvas's own loop.
		canvas.reloadTiles();
		canvas.render();
	}

	@Test
	public void startShowsTheTilesNearTheCameraAndTheCrosshair() throws Exception {
		assertEquals(0, get("moveX"));
		assertEquals(0, get("moveY"));
		int[] loaded = (int[]) field("loaded");
		// With the camera at 0,0 each row of the 3-by-3 grid reads 1,1,0, and a slot has a texture
		// and a figure exactly when it is loaded.
		assertArrayEquals(new int[] {1, 1, 0, 1, 1, 0, 1, 1, 0}, loaded);
		Object[] textures = (Object[]) field("textures");
		Object[] figures = (Object[]) field("figures");
		for (int i = 0; i < loaded.length; i++) {
			assertEquals(loaded[i] == 1, textures[i] != null);
			assertEquals(loaded[i] == 1, figures[i] != null);
		}
		synchronized (canvas) {
			// Looks for the crosshair colour in a 12-by-16 box starting 3 pixels left of the
			// centre.
			assertTrue(drawn(0xf55775, canvas.getWidth() / 2 - 3, canvas.getHeight() / 2, 12, 16));
		}
	}

	@Test
	public void directionKeysMoveByTheZoomStepAndSwapTheTiles() throws Exception {
		// At the start zoom each step moves 50: 6 and 2 add to moveX and moveY, and 4 and 8 take
		// it back.
		step("6");
		assertEquals(50, get("moveX"));
		step("4");
		assertEquals(0, get("moveX"));
		step("2");
		assertEquals(50, get("moveY"));
		step("8");
		assertEquals(0, get("moveY"));

		display.keyPressed(Canvas.KEY_NUM3);
		waitFor(() -> get("moveZ") > 2000);
		display.keyReleased(Canvas.KEY_NUM3);
		canvas.render();
		// Once moveZ is past 2000, one step of 6 moves 100, twice the step at the start zoom.
		step("6");
		assertEquals(100, get("moveX"));

		int right = keypad("6");
		display.keyPressed(right);
		waitFor(() -> get("moveX") >= 1700);
		display.keyReleased(right);
		// After moveX reaches 1700, a reload shifts each row to 0,1,1: slot 0 loses its texture
		// and slot 2 gains one.
		canvas.reloadTiles();
		assertArrayEquals(new int[] {0, 1, 1, 0, 1, 1, 0, 1, 1}, (int[]) field("loaded"));
		Object[] textures = (Object[]) field("textures");
		assertTrue(textures[0] == null && textures[2] != null);
	}

	@Test
	public void zoomKeysZoomWhileHeldWithinTheBounds() throws Exception {
		// The zoom bounds below, 1120 to 3342, are checked on a 176-pixel-wide canvas with minZ
		// 1120.
		assertEquals(176, canvas.getWidth());
		assertEquals(1120, get("minZ"));
		display.keyPressed(Canvas.KEY_NUM3);
		// Holding 3 stops exactly at 3342, and moveZ stays there after zoomSpeed falls back to 0.
		waitFor(() -> get("moveZ") == 3342);
		canvas.render();
		assertEquals(3342, get("moveZ"));
		display.keyReleased(Canvas.KEY_NUM3);
		waitFor(() -> get("zoomSpeed") == 0);
		canvas.render();
		assertEquals(3342, get("moveZ"));

		display.keyPressed(Canvas.KEY_NUM1);
		waitFor(() -> get("moveZ") == 1120);
		canvas.render();
		assertEquals(1120, get("moveZ"));
		display.keyReleased(Canvas.KEY_NUM1);
		waitFor(() -> get("zoomSpeed") == 0);

		display.keyPressed(Canvas.KEY_NUM3);
		waitFor(() -> get("moveZ") > 1120);
		display.keyReleased(Canvas.KEY_NUM3);
		waitFor(() -> get("zoomSpeed") == 0);
		// After zooming in, one press of 5 brings moveZ back to 1120.
		key(keypad("5"));
		waitFor(() -> get("moveZ") == 1120);
	}

	@Test
	public void starSwitchesFullscreenOnAndOff() throws Exception {
		key(Canvas.KEY_STAR);
		waitFor(() -> display.isFullScreenMode());
		key(Canvas.KEY_STAR);
		waitFor(() -> !display.isFullScreenMode());
	}

	@Test
	public void saveCommandsKeepThePositionInTheirSlot() throws Exception {
		step("6");
		command("Save to slot 1");
		step("2");
		step("2");
		command("Save to slot 2");
		step("4");
		command("Save to slot 3");
		// store.values 3 to 8 hold three x,y slots: slot 1 is 50,0 after one right step, slot 2 is
		// 50,100 after two down steps, and slot 3 is 0,100 after one left step.
		assertArrayEquals(new int[] {50, 0, 50, 100, 0, 100}, Arrays.copyOfRange(canvas.store.values, 3, 9));
	}

	@Test
	public void poundSwitchesThroughTheSavedPositionsWithAHint() throws Exception {
		// Slot n holds x = 200n - 100 and y = 200n. Each pound jumps to the next slot, wrapping
		// from 3 back to 1, and a hint appears in the top-left 60-by-16 box.
		System.arraycopy(new int[] {100, 200, 300, 400, 500, 600}, 0, canvas.store.values, 3, 6);
		int[] slots = {1, 2, 3, 1};
		for (int i = 0; i < slots.length; i++) {
			final int slot = slots[i];
			key(Canvas.KEY_POUND);
			waitFor(() -> get("moveX") == slot * 200 - 100);
			assertEquals(slot * 200, get("moveY"));
			synchronized (canvas) {
				canvas.render();
				assertEquals(slot, canvas.savedIndex);
				assertTrue(drawn(0x0f7bff, 0, 0, 60, 16));
			}
		}
	}

	@Test
	public void controlsAndAboutScreensExitBackToTheMap() throws Exception {
		String[] screens = {"Controls", "About"};
		for (int i = 0; i < screens.length; i++) {
			command(screens[i]);
			synchronized (canvas) {
				canvas.render();
				// Controls sets mode 2 and About sets mode 3, each filling the screen with its
				// background colour; Exit from either returns to mode 1.
				assertEquals(2 + i, get("mode"));
				assertTrue(drawn(0xBDCEE3, 0, 0, canvas.getWidth(), canvas.getHeight()));
			}
			command("Exit");
			synchronized (canvas) {
				canvas.render();
				assertEquals(1, get("mode"));
				assertFalse(drawn(0xBDCEE3, 0, 0, canvas.getWidth(), canvas.getHeight()));
			}
		}
		assertSame(app, MIDletBridge.getCurrentMIDlet());
		// Those Exits leave the MIDlet running, and the record store named here still holds no
		// records.
		RecordStore rs = RecordStore.openRecordStore("dbnev", false);
		assertEquals(0, rs.getNumRecords());
		rs.closeRecordStore();
	}

	@Test
	public void upLeftAndRightInOneFrameTurnOnDebugMode() throws Exception {
		String[] keys = {"2", "4", "6"};
		synchronized (canvas) {
			for (int i = 0; i < keys.length; i++)
				display.keyPressed(keypad(keys[i]));
			// All three keys are pressed before one handleKeys call, with the lock held, so a
			// single frame sees them together.
			canvas.handleKeys();
			for (int i = 0; i < keys.length; i++)
				display.keyReleased(keypad(keys[i]));
			canvas.render();
			assertEquals(4, get("mode"));
			assertNotNull(canvas.fps.getFpsText());
			assertTrue(drawn(0xFE2635, 0, 15, canvas.getWidth(), 30));
		}
		// In mode 4, zooming goes past the 3342 limit.
		display.keyPressed(Canvas.KEY_NUM3);
		waitFor(() -> get("moveZ") > 3342);
		display.keyReleased(Canvas.KEY_NUM3);
	}

	@Test
	public void exitStoresThePositionAndTheSlotsForTheNextStart() throws Exception {
		int[] slots = {11, 22, 33, 44, 55, 66};
		// The slot values go straight into the store. After Exit and a restart, the position
		// 50,50, zoom 1120 and these slots must come back.
		System.arraycopy(slots, 0, canvas.store.values, 3, 6);
		step("6");
		step("2");
		command("Exit");
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof vpm);
		// The old canvas is held before the restart, so its loop leaves the new canvas's tiles
		// alone.
		hold(canvas);

		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
		assertEquals(50, get("moveX"));
		assertEquals(50, get("moveY"));
		assertEquals(1120, get("moveZ"));
		assertArrayEquals(slots, Arrays.copyOfRange(canvas.store.values, 3, 9));
	}

	private void key(int code) {
		display.keyPressed(code);
		display.keyReleased(code);
	}

	/** The key code that the phone's keypad button sends. */
	private static int keypad(String name) {
		// Takes the key code from the device's button of that name; an unknown name fails the
		// test.
		for (Object b : DeviceFactory.getDevice().getButtons())
			if (name.equals(((J2SEButton) b).getName()))
				return ((J2SEButton) b).getKeyCode();
		throw new AssertionError("no button " + name);
	}

	/** One press of a keypad key, read by the canvas's handleKeys while its worker waits. */
	private void step(String name) {
		synchronized (canvas) {
			key(keypad(name));
			canvas.handleKeys();
		}
	}

	private void command(String label) throws Exception {
		// getCommands is not public on Displayable, so reflection reads the canvas's commands; the
		// matching one is delivered as a menu selection would be.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(canvas))
			if (label.equals(((Command) c).getLabel())) {
				display.commandAction((Command) c, canvas);
				return;
			}
		fail("no command " + label);
	}

	/** Whether the last frame has a pixel of the colour in the rectangle; hold the canvas's lock. */
	private boolean drawn(int color, int x, int y, int w, int h) throws Exception {
		// offscreenBuffer is private in GameCanvas. getRGB copies the w-by-h rectangle at x,y, and
		// the mask drops alpha before the compare.
		Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
		buffer.setAccessible(true);
		int[] rgb = new int[w * h];
		((Image) buffer.get(canvas)).getRGB(rgb, 0, w, x, y, w, h);
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xffffff) == color)
				return true;
		return false;
	}

	private Object field(String name) {
		try {
			Field f = MapCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(canvas);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private int get(String name) {
		return ((Integer) field(name)).intValue();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 2 ms and fails with "timed out" after 5 seconds.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
	}
}
