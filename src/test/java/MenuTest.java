/*
 * Drives the main menu with key presses and taps through Game and checks which screen opens by
 * MenuScreen.currentState. State 0 is the menu itself, item i opens state i + 1, 5 is the exit
 * question and 6 is the choice between playing a puzzle and watching its solution. Each test calls
 * menu(), which reopens scene 1 so that the selection starts at index 0. The exit test ends the
 * MIDlet, so the next Game.scene launches a new one.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 4 to 9: the main menu and its screens, and choosing a puzzle. */
public class MenuTest {

	private static MenuScreen menu() throws Exception {
		Game.scene(1);
		return (MenuScreen) Game.current();
	}

	/** Opens main menu item, which is at index 0 when this is called. */
	private static void open(MenuScreen menu, int item) throws Exception {
		// -2 is the down key, pressed once per step, and -5 confirms; the assertion checks that
		// item opened state item + 1.
		for (int i = 0; i < item; i++) {
			Game.press(-2);
		}
		Game.press(-5);
		assertEquals(item + 1, MenuScreen.currentState);
	}

	@Test
	public void theMainMenuWrapsAndOpensEachItemAndLeftSoftGoesBack() throws Exception {
		MenuScreen menu = menu();
		// Five items: up from index 0 wraps to 4, and down from 4 wraps back to 0.
		assertEquals(5, Game.get(menu, "itemCount"));
		Game.press(-1);
		assertEquals(4, menu.selectedIndex);
		Game.press(-2);
		assertEquals(0, menu.selectedIndex);
		for (int item = 0; item < 5; item++) {
			menu.selectedIndex = item;
			// Both fire (-5) and the right soft key (-7) must open the selected item. They
			// alternate by parity so that each is tried, and the left soft key (-6) goes back.
			Game.press(item % 2 == 0 ? -5 : -7);
			assertEquals(item + 1, MenuScreen.currentState);
			Game.press(-6);
			assertEquals(0, MenuScreen.currentState);
		}
		// A single tap both selects the item under it and opens it.
		Game.tap(180, 270); // the third item
		assertEquals(2, menu.selectedIndex);
		assertEquals(3, MenuScreen.currentState);
	}

	@Test
	public void theVolumeStepsBy25Within0And100AndZeroStopsTheMusic() throws Exception {
		MenuScreen menu = menu();
		open(menu, 1);
		MusicPlayer.volumeLevel = 50;
		MusicPlayer.musicEnabled = true;
		// Right (-4) adds 25 and left (-3) subtracts 25, clamped to 0 to 100: 50 gives 75, two
		// more rights give 100 then stay at 100, three lefts give 25.
		Game.press(-4);
		assertEquals(75, MusicPlayer.volumeLevel);
		assertEquals(Player.STARTED, GameConfig.musicPlayer.player.getState());
		Game.press(-4, -4);
		assertEquals(100, MusicPlayer.volumeLevel);
		Game.press(-3, -3, -3);
		assertEquals(25, MusicPlayer.volumeLevel);
		assertTrue(MusicPlayer.musicEnabled);
		// Reaching 0 turns music off and stops the player; a further left stays at 0. Going back
		// up to 25 turns music on and starts the player.
		Game.press(-3);
		assertEquals(0, MusicPlayer.volumeLevel);
		assertFalse(MusicPlayer.musicEnabled);
		assertNotEquals(Player.STARTED, GameConfig.musicPlayer.player.getState());
		Game.press(-3);
		assertEquals(0, MusicPlayer.volumeLevel);
		Game.press(-4);
		assertEquals(25, MusicPlayer.volumeLevel);
		assertTrue(MusicPlayer.musicEnabled);
		assertEquals(Player.STARTED, GameConfig.musicPlayer.player.getState());
		Game.press(-6);
		assertEquals(0, MenuScreen.currentState);
	}

	@Test
	public void aboutShowsItsLinesAndGoesBack() throws Exception {
		MenuScreen menu = menu();
		open(menu, 2);
		for (int line = 15; line <= 17; line++) {
			assertTrue(GameScene.font.measureLine(line) > 0);
		}
		assertTrue(GameScene.font.measureLine(22) == 0 || GameScene.font.measureLine(61) == 0);
		Game.press(-6);
		assertEquals(0, MenuScreen.currentState);
	}

	@Test
	public void helpScrollsByKeysAndByTheThumbAndStopsAtItsEnd() throws Exception {
		MenuScreen menu = menu();
		open(menu, 3);
		assertEquals(0, Game.get(menu, "scrollSteps"));
		int steps = 0;
		// scrollSteps counts the down presses that scrolled. The loop stops when scrollLocked is
		// set, with a cap of 30 presses so that a text that never locks fails instead of hanging.
		for (int i = 0; i < 30 && !(Boolean) Game.get(menu, "scrollLocked"); i++) {
			Game.press(-2);
			steps++;
		}
		assertTrue((Boolean) Game.get(menu, "scrollLocked"));
		assertTrue(steps > 3 && steps < 30);
		int end = (Integer) Game.get(menu, "scrollSteps");
		// At the end a further down changes nothing. Up scrolls back one step and moves the thumb,
		// scrollY, up.
		Game.press(-2);
		assertEquals(end, Game.get(menu, "scrollSteps"));
		float thumb = MenuScreen.scrollY;
		Game.press(-1);
		assertEquals(end - 1, Game.get(menu, "scrollSteps"));
		assertTrue(MenuScreen.scrollY < thumb);

		// dragging the thumb back to the top shows the start of the text
		int y = (int) MenuScreen.scrollY;
		// x 350 lies on the thumb near the right edge. Dragging it 300 pixels up clamps it at the
		// top of its track, 160, and shows the text from step 0. Dragging it 60 down puts it at
		// 220 or lower and scrolls the text.
		Game.drag(350, y, 350, y - 300);
		assertEquals(160, MenuScreen.scrollY, 0);
		assertEquals(0, Game.get(menu, "scrollSteps"));
		y = (int) MenuScreen.scrollY;
		Game.drag(350, y, 350, y + 60);
		assertTrue(MenuScreen.scrollY >= 220);
		assertTrue((Integer) Game.get(menu, "scrollSteps") > 0);
		Game.press(-6);
		assertEquals(0, MenuScreen.currentState);
	}

	@Test
	public void confirmingExitEndsTheMidlet() throws Exception {
		MenuScreen menu = menu();
		MainMIDlet midlet = MainCanvas.midlet;
		// The frame thread is taken before the exit so that the test can join it after the MIDlet
		// clears it.
		Thread frames = (Thread) Game.get(midlet, "frames");
		open(menu, 4);
		Game.press(-6);
		assertEquals(0, MenuScreen.currentState);
		// The exit item is still selected after going back, so confirming reopens the question.
		Game.press(-5);
		assertEquals(5, MenuScreen.currentState);
		assertTrue(frames.isAlive());
		// Confirming the question must end the frame thread within 5 seconds and clear the static
		// MIDlet and canvas, and the host's current MIDlet must no longer be this one.
		GameConfig.canvas.keyPressed(-5);
		frames.join(5000);
		assertFalse(frames.isAlive());
		assertNull(MainCanvas.midlet);
		assertNull(GameConfig.canvas);
		assertNotSame(midlet, Game.midlet());
	}

	@Test
	public void eachPuzzleOffersPlayingItOrWatchingItsSolution() throws Exception {
		MenuScreen menu = menu();
		open(menu, 0);
		// Three puzzles: up from 0 wraps to 2, and confirming opens the two-choice state 6. Going
		// back returns to the list with puzzle 2 still selected.
		assertEquals(3, Game.get(menu, "itemCount"));
		Game.press(-1);
		assertEquals(2, menu.selectedIndex);
		Game.press(-5);
		assertEquals(6, MenuScreen.currentState);
		assertEquals(2, Game.get(menu, "itemCount"));
		Game.press(-6);
		assertEquals(1, MenuScreen.currentState);
		assertEquals(2, menu.selectedIndex);
		Game.press(-5, -2);
		assertEquals(1, Game.get(menu, "subSelectedIndex"));
		// showSolution is cleared first so that true afterwards proves the second choice set it.
		GameConfig.showSolution = false;
		Game.press(-5);
		assertEquals(2, GameConfig.puzzleIndex);
		assertTrue(GameConfig.showSolution);
		Game.waitFor(() -> Game.running(2), 15000);
		assertTrue(Game.current() instanceof PuzzleScreen);

		menu = menu();
		open(menu, 0);
		Game.press(-2, -5);
		// Down then confirm opens puzzle 1's choices; a tap on the first choice plays it without
		// the solution.
		Game.tap(180, 285); // the first choice
		assertEquals(1, GameConfig.puzzleIndex);
		assertFalse(GameConfig.showSolution);
		Game.waitFor(() -> Game.running(2), 15000);
	}
}
