/*
 * Follows the start of the game. The MIDlet is launched in the headless host and first shows
 * SplashCanvas. MainCanvas then becomes current and runs scene 0, where MenuScreen2 asks about
 * sound and then moves through its states. The last test checks the loading screen that runs while
 * a scene opens. Only the first test launches directly, so that it can catch the splash before it
 * goes. The others use Game.start or Game.scene.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 1 to 3: the start, the sound prompt and the loading screen. */
public class StartTest {

	@Test
	public void startShowsTheSplashThenRunsTheFramesOfTheSoundPrompt() throws Exception {
		Game.launch();
		Game.waitFor(() -> Game.midlet() instanceof MainMIDlet, 5000);
		MainMIDlet midlet = (MainMIDlet) Game.midlet();
		Display display = Display.getDisplay(midlet);
		// The splash must be current within a second of the MIDlet appearing, before MainCanvas
		// exists.
		Game.waitFor(() -> display.getCurrent() instanceof SplashCanvas, 1000);

		// the splash image is drawn centred on black
		Image screen = Image.createImage(360, 640);
		((SplashCanvas) display.getCurrent()).paint(screen.getGraphics());
		assertEquals(0x1E6EC8, pixel(screen, 180, 320));
		assertEquals(0x1E6EC8, pixel(screen, 100, 280));
		assertEquals(0, pixel(screen, 99, 320));
		assertEquals(0, pixel(screen, 180, 279));
		assertEquals(0, pixel(screen, 260, 360));

		assertNull(GameConfig.canvas);
		// Once the splash is done, the same Display shows the game canvas, which runs scene 0 with
		// MenuScreen2, and MainCanvas holds the launched MIDlet.
		Game.waitFor(() -> Game.running(0), 15000);
		assertSame(GameConfig.canvas, display.getCurrent());
		assertSame(midlet, MainCanvas.midlet);
		assertTrue(Game.current() instanceof MenuScreen2);
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		// Reads one pixel and drops its alpha byte, so black is 0.
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void theFirstAnswerTurnsMusicOnAndTheLogosLeadToThePosterAndTheMenu() throws Exception {
		Game.start();
		MenuScreen2 prompt = (MenuScreen2) Game.current();
		// Music is forced off at 0 so that the assertions prove the tap turned it on at 50.
		MusicPlayer.musicEnabled = false;
		MusicPlayer.volumeLevel = 0;
		Game.tap(180, 300); // the first answer
		assertTrue(MusicPlayer.musicEnabled);
		assertEquals(50, MusicPlayer.volumeLevel);
		assertEquals(1, Game.get(prompt, "state"));
		// The prompt must stay at state 1 for at least 900 ms and at state 2 for at least 1000 ms
		// before reaching state 3. Fire then opens the main menu scene at state 0.
		long shown = System.currentTimeMillis();
		Game.waitFor(() -> (Integer) Game.get(prompt, "state") == 2, 5000);
		long second = System.currentTimeMillis();
		assertTrue(second - shown >= 900);
		Game.waitFor(() -> (Integer) Game.get(prompt, "state") == 3, 5000);
		assertTrue(System.currentTimeMillis() - second >= 1000);
		Thread.sleep(300);
		assertTrue(Game.running(0));

		Game.press(-5);
		Game.waitFor(() -> Game.running(1), 15000);
		assertTrue(Game.current() instanceof MenuScreen);
		assertEquals(0, MenuScreen.currentState);
	}

	@Test
	public void upAndDownPickAnAnswerAndTheSecondLeavesMusicOff() throws Exception {
		Game.start();
		MenuScreen2 prompt = (MenuScreen2) Game.current();
		// The selection starts at 1. With two answers, each up or down press moves it to the other
		// one, so the last down leaves the second answer selected.
		assertEquals(1, Game.get(prompt, "selection"));
		Game.press(-2);
		assertEquals(0, Game.get(prompt, "selection"));
		Game.press(-1);
		assertEquals(1, Game.get(prompt, "selection"));
		Game.press(-1);
		assertEquals(0, Game.get(prompt, "selection"));
		Game.press(-2);
		MusicPlayer.musicEnabled = true;
		// The right soft key takes the selected answer; the second one turns music off and moves
		// the prompt on to state 1.
		Game.press(-7);
		assertFalse(MusicPlayer.musicEnabled);
		assertEquals(1, Game.get(prompt, "state"));
	}

	@Test
	public void theLoadingBarRisesTo160BeforeTheSceneRunsAndMusicResumes() throws Exception {
		MainCanvas canvas = Game.scene(1);
		MusicPlayer.musicEnabled = true;
		MusicPlayer.volumeLevel = 50;
		LoadingScreen loading = (LoadingScreen) Game.get(canvas, "loadingScreen");
		// With the player closed and the menu running, opening scene 1 again must show the loading
		// screen, whose progress rises while the scene is not yet running.
		GameConfig.musicPlayer.closePlayer();
		canvas.setState(1);
		Game.waitFor(() -> loading.running && LoadingScreen.progress > 0, 5000);
		assertFalse(Game.running(1));
		Game.waitFor(() -> Game.running(1), 15000);
		// By the time the scene runs, progress has reached 160 and the loading screen has stopped.
		// After one more frame the music plays again.
		assertTrue(LoadingScreen.progress >= 160);
		assertFalse(loading.running);
		Game.frames();
		assertEquals(Player.STARTED, GameConfig.musicPlayer.player.getState());

		// going back to the sound prompt stops the loading screen that leaving the menu started
		canvas.setState(0);
		Game.waitFor(() -> Game.running(0), 15000);
		assertFalse(loading.running);
	}
}
