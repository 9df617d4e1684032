/*
 * Checks MainCanvas's pause, touch, key, music, storage and text behaviour on one shared running
 * game. Each test first calls Game.scene, which starts a game if none runs, resumes a paused one
 * and opens the scene, so all tests share one MIDlet and its static state. A test that changes a
 * static such as keyMask or the score resets it at the end. Private fields such as phase and
 * pendingKeys are read by reflection. In the assertions, phase 3 is the paused phase and phase 0
 * the one in which a scene runs its frames.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;

import org.junit.Test;

/** Jobs 13 to 16: pause, touch, music and saving; the key mapping and the text wrapping. */
public class CanvasTest {

	/**
	 * Reads the canvas's private phase by reflection: the tests expect 3 while paused and 0 while
	 * a scene runs.
	 */
	private static int phase() throws Exception {
		return (Integer) Game.get(GameConfig.canvas, "phase");
	}

	@Test
	public void hidingTheGameStopsTheMusicAndAKeyOrTapResumesIt() throws Exception {
		MainCanvas canvas = Game.scene(1);
		// Music is forced on at half volume so that resumePlayer has something to start, and the
		// STARTED check proves the player runs before the pause.
		MusicPlayer.musicEnabled = true;
		MusicPlayer.volumeLevel = 50;
		GameConfig.musicPlayer.resumePlayer();
		assertEquals(Player.STARTED, GameConfig.musicPlayer.player.getState());

		// pauseApp must both put the canvas into phase 3 and stop the player.
		MainCanvas.midlet.pauseApp();
		assertEquals(3, phase());
		assertNotEquals(Player.STARTED, GameConfig.musicPlayer.player.getState());
		// A second startApp returns at once, so after a few frames the game must still be paused;
		// only input resumes it.
		MainCanvas.midlet.startApp();
		Thread.sleep(100);
		assertEquals(3, phase());
		// The down key that resumes the game is consumed: no key is left pending for the scene,
		// and the music starts again.
		canvas.keyPressed(-2);
		assertEquals(0, phase());
		assertEquals(0, Game.get(canvas, "pendingKeys"));
		assertEquals(Player.STARTED, GameConfig.musicPlayer.player.getState());

		// hideNotify pauses just as pauseApp does. The tap that resumes is not passed on, so
		// pointerX stays -1, and the release keeps press and release paired.
		canvas.hideNotify();
		assertEquals(3, phase());
		canvas.pointerPressed(180, 300);
		assertEquals(0, phase());
		assertEquals(-1, MainCanvas.pointerX);
		canvas.pointerReleased(180, 300);
	}

	@Test
	public void bottomCornersActAsSoftKeysAndDragsAsArrows() throws Exception {
		Game.scene(1);
		MenuScreen menu = (MenuScreen) Game.current();
		// Down then confirm opens main menu item 1, state 2, where the volume is set.
		Game.press(-2, -5);
		assertEquals(2, MenuScreen.currentState);
		MusicPlayer.volumeLevel = 50;
		// A 100-pixel drag left acts as a left arrow and lowers the volume by one step of 25 (50
		// to 25); the drag back right raises it to 50.
		Game.drag(200, 300, 100, 300);
		assertEquals(25, MusicPlayer.volumeLevel);
		Game.drag(100, 300, 200, 300);
		assertEquals(50, MusicPlayer.volumeLevel);
		// On the 360 by 640 screen, a tap in the bottom-left corner acts as the left soft key and
		// goes back to the menu with item 1 still selected.
		Game.tap(20, 620);
		assertEquals(0, MenuScreen.currentState);
		// Vertical drags act as down and up arrows, moving the selection from 1 to 2 and back. The
		// bottom-right tap then acts as the right soft key and opens item 1 again.
		Game.drag(330, 300, 330, 400);
		assertEquals(2, menu.selectedIndex);
		Game.drag(330, 400, 330, 300);
		assertEquals(1, menu.selectedIndex);
		Game.tap(340, 620);
		assertEquals(2, MenuScreen.currentState);

		Game.puzzle(0, false);
		// In a puzzle being played, a drag down then left must leave no key pending once it has
		// been read.
		GameConfig.canvas.pointerPressed(330, 300);
		GameConfig.canvas.pointerDragged(330, 400);
		GameConfig.canvas.pointerDragged(230, 400);
		assertEquals(0, Game.get(GameConfig.canvas, "pendingKeys"));
		GameConfig.canvas.pointerReleased(230, 400);
	}

	@Test
	public void keysMapToTheirBitsAndAPuzzleInPlayTurnsArrowsAndFireIntoKeyZero() throws Exception {
		Game.scene(1);
		// About is state 3; it reads only the left soft key, so the keys in the table below can be
		// pressed there without leaving it.
		Game.press(-2, -2, -5); // about reads only the left soft key
		assertEquals(3, MenuScreen.currentState);
		// Each pair is a key code and the single keyMask bit it must set. Codes 48 to 57 are the
		// MIDP digit keys and 35 and 42 are '#' and '*'. The negative codes are the arrows, fire
		// and soft keys that the tests press elsewhere.
		int[][] menu = {{-1, 1}, {50, 1}, {-2, 2}, {-3, 4}, {-4, 8}, {-5, 0x10}, {53, 0x10}, {-7, 0x40}, {35, 0x80},
				{42, 0x100}, {48, 0x200}, {49, 0x400}, {51, 0x800}, {55, 0x1000}, {57, 0x2000}, {-6, 0x20}};
		checkKeys(menu);
		Game.puzzle(0, false);
		// While a puzzle is played, every arrow and fire gives 0x200, the bit of digit 0. Digits
		// 2, 8, 4 and 6 give the up, down, left and right bits.
		checkKeys(new int[][] {{-1, 0x200}, {-2, 0x200}, {-3, 0x200}, {-4, 0x200}, {-5, 0x200}, {50, 1}, {56, 2},
				{52, 4}, {54, 8}, {53, 0x10}, {49, 0x400}});
		MainCanvas.keyMask = 0;
	}

	private static void checkKeys(int[][] keys) throws Exception {
		for (int[] key : keys) {
			// Clearing the mask before each press makes the assertion prove the key sets exactly
			// its one bit. Waiting a frame before the release checks that the release, not the
			// frame, clears it.
			MainCanvas.keyMask = 0;
			GameConfig.canvas.keyPressed(key[0]);
			assertEquals("key " + key[0], key[1], MainCanvas.keyMask);
			Game.frames();
			GameConfig.canvas.keyReleased(key[0]);
			assertEquals("key " + key[0] + " released", 0, MainCanvas.keyMask);
		}
	}

	/**
	 * The MIDI tick length of a track resource, used to tell which track the sequencer has loaded.
	 */
	private static long length(String track) throws Exception {
		return MidiSystem.getSequence(CanvasTest.class.getResourceAsStream(track)).getTickLength();
	}

	/**
	 * The player is closed first, so each pass starts from no player. Track 1 must load
	 * /MenuBG.mid and track 2 /GameBG.mid, looping without end (-1) and prefetched but not
	 * started. play(3) must keep the same player. The last assertion makes the length check able
	 * to tell the two tracks apart.
	 */
	@Test
	public void theMusicPlayerOpensLoopsStartsStopsAndFreesEachTrack() throws Exception {
		Game.scene(1);
		MusicPlayer music = GameConfig.musicPlayer;
		music.closePlayer();
		for (int track = 1; track <= 2; track++) {
			music.play(track);
			Player player = music.player;
			Sequencer sequencer = (Sequencer) Game.get(player, "sequencer");
			assertEquals(length(track == 1 ? "/MenuBG.mid" : "/GameBG.mid"), sequencer.getTickLength());
			assertEquals(-1, Game.get(player, "iLoopCount"));
			assertEquals(Player.PREFETCHED, player.getState());
			music.play(3);
			assertSame(player, music.player);
			music.resumePlayer();
			assertEquals(Player.STARTED, player.getState());
			music.stopPlayer();
			assertEquals(Player.PREFETCHED, player.getState());
			music.closePlayer();
			assertEquals(Player.CLOSED, player.getState());
		}
		assertNotEquals(length("/MenuBG.mid"), length("/GameBG.mid"));
	}

	private static int record() throws Exception {
		// Passing false opens the existing store without creating one. The test expects exactly
		// one record and reads the score as the first int of record 1.
		RecordStore store = RecordStore.openRecordStore("Moto", false);
		try {
			assertEquals(1, store.getNumRecords());
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
		} finally {
			// Closing in finally keeps the store from staying open when an assertion fails, so the
			// next write can reopen it.
			store.closeRecordStore();
		}
	}

	@Test
	public void theScoreIsSavedAsRecordOneOfMotoAndReplacedLater() throws Exception {
		Game.scene(1);
		try {
			// Deleting first makes the count of one prove that the second write replaced record 1
			// instead of adding a record. The exception when no store exists yet is ignored.
			RecordStore.deleteRecordStore("Moto");
		} catch (Exception e) {
		}
		try {
			ScoreStorage.score = 7;
			new ScoreStorage().writeRecord();
			assertEquals(7, record());
			ScoreStorage.score = 9;
			new ScoreStorage().writeRecord();
			assertEquals(9, record());
		} finally {
			ScoreStorage.score = 0;
		}
	}

	@Test
	public void theHelpTextWrapsToTheHeightItMeasuresAndSkipsToItsEnd() throws Exception {
		// Pausing keeps the frame thread from drawing with the shared font while the test measures
		// it. Text 0 measures 26, the height of one line.
		Game.scene(1).pauseGame();
		BitmapFont font = GameScene.font;
		assertEquals(26, font.measureHeight(0, 11));
		// Text 29 wraps to more than 13 lines of 26 pixels. drawWrapped returns true when its end
		// is reached within the given height: a bottom 10 pixels into the last line reaches it,
		// and one pixel above that line does not.
		int lines = font.measureHeight(29, 11) / 26;
		assertTrue(lines > 13);
		assertTrue(font.drawWrapped(29, 11, 0, 26 * (lines - 1) + 10, 0));
		assertFalse(font.drawWrapped(29, 11, 0, 26 * (lines - 1) - 1, 0));
		int first = -1;
		// Skipping lines before drawing into 160 to 480 leaves 320 pixels, about 12.3 lines. The
		// end must first be reached after skipping lines - 12 or lines - 13, and every larger skip
		// must reach it too.
		for (int skip = 0; skip <= lines; skip++) {
			boolean end = font.drawWrapped(29, 11, 160, 480, skip);
			if (end && first < 0) {
				first = skip;
			}
			assertEquals(first >= 0, end);
		}
		assertTrue(first == lines - 12 || first == lines - 13);
	}
}
