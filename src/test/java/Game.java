import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless host, on the system class loader, and drives it
 * through MainCanvas's key and pointer handlers as the emulator does.
 */
final class Game {

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Ends the running game, if any, and starts the MIDlet anew in the headless host. */
	static void launch() throws Exception {
		if (MainCanvas.midlet != null) {
			// This ends the last game's frame thread before the host starts a new MIDlet.
			MainCanvas.midlet.destroyApp(true);
		}
		// It is cleared so the waits below see only the new game's canvas.
		GameConfig.canvas = null;
		// The system class loader lets the tests and the game share the same static fields. The
		// 360 x 640 device size is the one all tap coordinates assume.
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "360", "640", "MainMIDlet"});
	}

	/** Starts a new game and waits for the sound prompt. */
	static void start() throws Exception {
		launch();
		// The sound prompt is scene 0.
		waitFor(() -> GameConfig.canvas != null && running(0), 15000);
	}

	/** Starts a game unless one runs, resumes it if paused, and opens scene id. */
	static MainCanvas scene(int id) throws Exception {
		if (MainCanvas.midlet == null) {
			start();
		}
		MainCanvas canvas = GameConfig.canvas;
		// Phase 3 is the pause screen. Fire resumes it, or the scene below would never start
		// running.
		if ((Integer) get(canvas, "phase") == 3) {
			canvas.keyPressed(-5);
		}
		// Each test starts with no open player.
		GameConfig.musicPlayer.stopPlayer();
		GameConfig.musicPlayer.closePlayer();
		canvas.setState(id);
		waitFor(() -> running(id), 15000);
		frames();
		return canvas;
	}

	/** Opens puzzle n (0-2), to play it or to watch its solution. */
	static PuzzleScreen puzzle(int n, boolean solution) throws Exception {
		GameConfig.puzzleIndex = n;
		GameConfig.showSolution = solution;
		return (PuzzleScreen) get(scene(2), "state");
	}

	/** Whether scene id runs its frames. */
	static boolean running(int id) throws Exception {
		MainCanvas canvas = GameConfig.canvas;
		return canvas != null && (Integer) get(canvas, "phase") == 0 && (Integer) get(canvas, "stateId") == id;
	}

	static GameScene current() throws Exception {
		return (GameScene) get(GameConfig.canvas, "state");
	}

	/** Presses and releases keys, each read by a frame of its own. */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			GameConfig.canvas.keyPressed(key);
			GameConfig.canvas.keyReleased(key);
			// Keys wait in pendingKeys until a frame reads them, so each key gets a frame of its
			// own.
			frames();
		}
	}

	/** Touches and lets go at one point. */
	static void tap(int x, int y) throws Exception {
		GameConfig.canvas.pointerPressed(x, y);
		GameConfig.canvas.pointerReleased(x, y);
		frames();
	}

	/** Touches at one point, drags to another and lets go there. */
	static void drag(int x, int y, int toX, int toY) throws Exception {
		GameConfig.canvas.pointerPressed(x, y);
		GameConfig.canvas.pointerDragged(toX, toY);
		// A frame reads the drag before the release comes, or the drag would not count.
		frames();
		GameConfig.canvas.pointerReleased(toX, toY);
		frames();
	}

	/** Waits until the pending input is read and the frames after it have run. */
	static void frames() throws Exception {
		waitFor(() -> (Integer) get(GameConfig.canvas, "pendingKeys") == 0, 5000);
		// 120 ms is about four 30 ms frames.
		Thread.sleep(120);
	}

	static void waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before the deadline, so one that already holds returns at once.
		// Otherwise it is polled every 10 ms.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	static Object get(Object object, String name) throws Exception {
		return field(object.getClass(), name).get(object);
	}

	static void set(Object object, String name, Object value) throws Exception {
		field(object.getClass(), name).set(object, value);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static javax.microedition.midlet.MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}
}
