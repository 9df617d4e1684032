import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Runs the frame loop on a thread of its own. Clearing frames ends the loop after the frame in
 * progress, and that same thread then releases the canvas.
 */
public final class MainMIDlet extends MIDlet implements Runnable {

	/** Milliseconds between two frames. */
	private static final int FRAME_TIME = 30;

	/** The splash image, in the form that SplashCanvas.loadImage reads. */
	public byte[] splashImage = {
		116, -84, -81, -75, -16, -14, -29, -14, -3, -4, -3, -17, -76, -76, -71, -86,
		-3, -4, -3, 92, -3, -4, -3, -84, -11, -6, -3, -4, -3, -21, -66, 19,
		-102, -4, -3, -4, 104, -77, -71, -69, -87, -124, 35, 15, 44, -69, -16, -4,
		-3, -12, 57, 76, -86, 122, -71, -120, -37, -15, -22, 64, -75, 105, -44, -92,
		-86, -65, -125, -96, -47, -4, -47, 60, -5, -48, 61, -6, -47, 60, -5, -16,
		-91, 124, -8, -92, 125, -9, -91, 124, -8, -28, 77, -4, -14, 76, -3, -15,
		77, -4, -14, 76, -3, -7, -25, -100, -4, -26, -99, -5, -25, -100, -4, -10,
		-47, 60, -5, -48, 61, -6, -47, 60, -5, -16, -91, 124, -8, -92, 125, -9,
		-91, 124, -8, -92, 125, -5, -14, 76, -3, -15, 77, -4, -14, 76, -3, -7,
		-25, -100, -4, -26, -99, -5, -25, -100, -4, -10, 17, -6, -99, -5, -25, -100,
		-4, -26, -99, -5, -25, -100, 61, -6, -47, 60, -5, -48, 61, -6, -47, 60,
		125, -9, -91, 124, -8, -92, 125, -121, 40, -6, -35, -56, -110, 29, -123, -1,
		81, 77, -3, -4, -3, -4, -76, -73, -81, -72, 79, -70, -99, 122,
	};

	/** The game canvas. */
	private MainCanvas canvas;

	/** The frame thread; cleared to end it. */
	private Thread frames;

	/** Whether startApp has run before. */
	private boolean started = false;

	/** Whether the player has chosen to leave. */
	private boolean exiting = false;

	public void startApp() {
		// After a pause the game goes on where it was: the pause screen waits for a key.
		if (started) {
			return;
		}
		started = true;
		new SplashCanvas(this).start();
	}

	public void pauseApp() {
		if (canvas != null) {
			canvas.pauseGame();
		}
	}

	public void destroyApp(boolean unconditional) {
		// The frame thread releases the canvas once its last frame is done.
		Thread thread = frames;
		// The run loop keeps going only while frames names its thread, so clearing it here makes
		// that loop stop after its current frame.
		frames = null;
		// This is skipped when exitGame is called from a frame, because a thread joining itself
		// would wait forever. frames is null when the canvas was never shown or this already ran.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Builds the game canvas.
	 */
	public void createCanvas() {
		canvas = new MainCanvas(this);
		// GameConfig.canvas stays null until this runs, which the start test checks while the
		// splash shows.
		GameConfig.canvas = canvas;
	}

	/**
	 * Shows the game canvas and starts its frames.
	 */
	public void showCanvas() {
		Display.getDisplay(this).setCurrent(canvas);
		frames = new Thread(this);
		frames.start();
	}

	/**
	 * Runs the frames at a steady rate while the MIDlet lives.
	 */
	public void run() {
		while (frames == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			canvas.runFrame();
			long rest = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				// This waits out the rest of the 30 ms frame. A 12 ms frame sleeps 18 ms; a 40 ms
				// frame gives rest -10 and still sleeps 1 ms.
				Thread.sleep(rest > 1 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
		// The canvas is released here on the frame thread, so no frame can be using it.
		canvas.release();
		// When the host called destroyApp itself, it is not told again.
		if (exiting) {
			notifyDestroyed();
		}
	}

	/**
	 * Ends the MIDlet, as the exit screen asks: the host is told once the last frame is done.
	 */
	public void exitGame() {
		// This must be set before the loop can end, or run would see false after its last frame
		// and never notify the host.
		exiting = true;
		destroyApp(true);
	}
}
