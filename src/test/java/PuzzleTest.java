/*
 * Plays the jar puzzles in two ways. In the running game the tests use key presses and taps, and
 * settle waits until animState returns to 0. In alone, a PuzzleScreen is built directly while the
 * game is paused, and step gives it one frame of keys and then updates it until its animation
 * ends. Jar contents come from jarFill in multiples of unitHeight. Results are read from
 * messageId, moveCount and the static PuzzleScreen.state; a win shows message 42 and the end of a
 * solution shows 53.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 10 to 12: playing a puzzle, watching a solution, the in-game menu; and the jar rules. */
public class PuzzleTest {

	private static int[] jars(PuzzleScreen puzzle) throws Exception {
		return (int[]) Game.get(puzzle, "jarFill");
	}

	private static int number(PuzzleScreen puzzle, String name) throws Exception {
		return (Integer) Game.get(puzzle, name);
	}

	/** Presses keys in the running game and waits for the move they start to end. */
	private static void move(PuzzleScreen puzzle, int... keys) throws Exception {
		// A move is a jar key followed by an action key, each read by its own frame; settle then
		// lets the animation finish before the next move.
		Game.press(keys);
		settle(puzzle);
	}

	/** Waits for the running move's animation to end. */
	private static void settle(PuzzleScreen puzzle) throws Exception {
		// animState 0 means no move is animating; the 10-second limit fails a move that never
		// ends.
		Game.waitFor(() -> number(puzzle, "animState") == 0, 10000);
	}

	@Test
	public void playingCountsTheMovesAndWinsThenRightSoftReturnsToTheMenu() throws Exception {
		PuzzleScreen puzzle = Game.puzzle(0, false);
		assertEquals(48, number(puzzle, "messageId"));
		int unit = number(puzzle, "unitHeight");
		// Message 48 shows first and 10 after the left jar is touched; touching the bar then fills
		// it to 5 units.
		Game.tap(90, 580); // the left jar
		assertEquals(10, number(puzzle, "messageId"));
		Game.tap(80, 130); // fill, on the bar
		settle(puzzle);
		assertArrayEquals(new int[] {5 * unit, 0}, jars(puzzle));
		// The six moves take the jars from 5,0 through 2,3, 2,0, 0,2 and 5,2 to 4,3, so moveCount
		// is 6 with the first fill counted.
		move(puzzle, 49, 53);
		assertArrayEquals(new int[] {2 * unit, 3 * unit}, jars(puzzle));
		move(puzzle, 50, 54);
		move(puzzle, 49, 53);
		move(puzzle, 49, 52);
		move(puzzle, 49, 53);
		assertArrayEquals(new int[] {4 * unit, 3 * unit}, jars(puzzle));
		assertEquals(6, number(puzzle, "moveCount"));
		// The seventh move takes 4,3 to 4,0, which shows the win message 42. The right soft key
		// then returns to the menu scene.
		move(puzzle, 50, 54);
		assertEquals(42, number(puzzle, "messageId"));
		assertEquals(7, number(puzzle, "moveCount"));
		Game.press(-7);
		Game.waitFor(() -> Game.running(1), 15000);
	}

	@Test
	public void eachConfirmOrTapPlaysTheNextScriptedMoveToTheEnd() throws Exception {
		PuzzleScreen puzzle = Game.puzzle(0, true);
		assertEquals(27, number(puzzle, "messageId"));
		int moves = 0;
		// Message 27 shows at the start; the first step is taken by a tap, the rest by key 53. The
		// cap of 20 stops a script that never reaches message 53.
		while (number(puzzle, "messageId") != 53 && moves < 20) {
			if (moves == 0) {
				Game.tap(180, 300);
			} else {
				Game.press(53);
			}
			settle(puzzle);
			moves++;
		}
		// Puzzle 0's script takes seven steps and ends with 4 units in the left jar and none in
		// the right.
		assertEquals(7, moves);
		assertArrayEquals(new int[] {4 * number(puzzle, "unitHeight"), 0}, jars(puzzle));
	}

	@Test
	public void theInGameMenuResumesRestartsSetsTheSoundAndLeaves() throws Exception {
		PuzzleScreen puzzle = Game.puzzle(0, false);
		move(puzzle, 49, 52);
		// The right soft key opens the in-game menu, state 1, with four options. Music is off
		// while it shows, and resume turns it on.
		Game.press(-7);
		assertEquals(1, PuzzleScreen.state);
		assertEquals(4, number(puzzle, "optionCount"));
		assertFalse(MusicPlayer.musicEnabled);
		Game.press(-5); // resume
		assertEquals(0, PuzzleScreen.state);
		assertTrue(MusicPlayer.musicEnabled);
		// The second option asks before restarting, in state 2. The left soft key answers no, and
		// two confirms restart, with no moves and both jars empty.
		Game.press(-7, -2, -5); // restart asks
		assertEquals(2, PuzzleScreen.state);
		Game.press(-6);
		assertEquals(1, PuzzleScreen.state);
		Game.press(-5, -5);
		assertEquals(0, PuzzleScreen.state);
		assertEquals(0, number(puzzle, "moveCount"));
		assertArrayEquals(new int[2], jars(puzzle));

		// The third option is the sound, state 3. At 100, a right press stays at 100, and four
		// lefts reach 0 and turn music off.
		Game.press(-7, -2, -2, -5); // sound
		assertEquals(3, PuzzleScreen.state);
		MusicPlayer.volumeLevel = 100;
		Game.press(-4);
		assertEquals(100, MusicPlayer.volumeLevel);
		Game.press(-3, -3, -3, -3);
		assertEquals(0, MusicPlayer.volumeLevel);
		assertFalse(MusicPlayer.musicEnabled);
		// Back from the sound leaves it selected, so one down reaches the fourth option, which
		// asks in state 4 before leaving for the menu.
		Game.press(-6, -2, -5); // main menu asks
		assertEquals(4, PuzzleScreen.state);
		Game.press(-6);
		assertEquals(1, PuzzleScreen.state);
		Game.press(-5, -5);
		Game.waitFor(() -> Game.running(1), 15000);

		// A puzzle shown as a solution offers three options, so the sound is the second and
		// leaving is the third.
		puzzle = Game.puzzle(1, true);
		Game.press(-7);
		assertEquals(3, number(puzzle, "optionCount"));
		Game.press(-2, -5); // the second entry is the sound
		assertEquals(3, PuzzleScreen.state);
		Game.press(-6, -2, -5);
		assertEquals(4, PuzzleScreen.state);
	}

	@Test
	public void helpInAPuzzleScrollsToItsEndAndLeftSoftGoesBack() throws Exception {
		PuzzleScreen puzzle = Game.puzzle(2, false);
		// Here the left soft key opens the help, state 5. scrollOffset grows by one per down until
		// scrollAtEnd, clamps there and drops by one on up. The cap of 30 keeps the loop finite.
		Game.press(-6);
		assertEquals(5, PuzzleScreen.state);
		for (int i = 0; i < 30 && !(Boolean) Game.get(puzzle, "scrollAtEnd"); i++) {
			Game.press(-2);
		}
		int end = number(puzzle, "scrollOffset");
		assertTrue(end > 3);
		Game.press(-2);
		assertEquals(end, number(puzzle, "scrollOffset"));
		Game.press(-1);
		assertEquals(end - 1, number(puzzle, "scrollOffset"));
		Game.press(-6);
		assertEquals(0, PuzzleScreen.state);
	}

	/** A puzzle of its own, driven a frame at a time while the game is paused. */
	private static PuzzleScreen alone(int n, boolean solution) throws Exception {
		// Pausing keeps the frame thread from updating the running scene, so only step drives this
		// screen; the sleep lets the pause take hold.
		Game.scene(1).pauseGame();
		Thread.sleep(100);
		// The static puzzle settings are set before init, in the same order in which Game.puzzle
		// sets them before opening scene 2.
		GameConfig.puzzleIndex = n;
		GameConfig.showSolution = solution;
		GameScene.frameDelta = 0;
		PuzzleScreen puzzle = new PuzzleScreen();
		puzzle.init();
		return puzzle;
	}

	private static void step(PuzzleScreen puzzle, int keys) throws Exception {
		// Pointer coordinates of -1 keep any earlier touch from being read. The keys last for
		// exactly one update, and later updates run with no keys until animState is 0.
		MainCanvas.pointerX = MainCanvas.pointerY = -1;
		MainCanvas.lastKeyMask = keys;
		puzzle.update();
		MainCanvas.lastKeyMask = 0;
		while (number(puzzle, "animState") != 0) {
			puzzle.update();
		}
	}

	@Test
	public void theJarRulesCountOnlyMovesThatChangeSomethingAndHint() throws Exception {
		PuzzleScreen puzzle = alone(0, false);
		int unit = number(puzzle, "unitHeight");
		// 0x400 (key 1) and then 4 (left) fill the left jar to 5. Filling it again while full
		// shows 44 and is not counted, so moveCount stays 1.
		step(puzzle, 0x400);
		step(puzzle, 4);
		assertArrayEquals(new int[] {5 * unit, 0}, jars(puzzle));
		step(puzzle, 0x400);
		step(puzzle, 4); // the jar is full
		assertEquals(44, number(puzzle, "messageId"));
		assertEquals(1, number(puzzle, "moveCount"));

		step(puzzle, 0x400);
		// 0x400 and then 0x10 (fire) pour the left jar into the right one until it is full, giving
		// 2,3. Pouring into the full right jar shows 44.
		step(puzzle, 0x10); // until the right jar is full
		assertArrayEquals(new int[] {2 * unit, 3 * unit}, jars(puzzle));
		step(puzzle, 0x400);
		step(puzzle, 0x10);
		assertEquals(44, number(puzzle, "messageId"));
		// Bit 1 picks the right jar and bit 8 (right) empties it, giving 2,0. Emptying it again
		// shows 45, and pouring the empty jar shows 39; neither is counted, leaving 3 moves.
		step(puzzle, 1);
		step(puzzle, 8);
		assertArrayEquals(new int[] {2 * unit, 0}, jars(puzzle));
		step(puzzle, 1);
		step(puzzle, 8);
		assertEquals(45, number(puzzle, "messageId"));
		step(puzzle, 1);
		step(puzzle, 0x10);
		assertEquals(39, number(puzzle, "messageId"));
		assertEquals(3, number(puzzle, "moveCount"));
		step(puzzle, 0x400);
		// Pouring 2 units into the empty right jar empties the left one, giving 0,2 after move 4.
		step(puzzle, 0x10); // until the left jar is empty
		assertArrayEquals(new int[] {0, 2 * unit}, jars(puzzle));
		assertEquals(4, number(puzzle, "moveCount"));

		// Picking the left jar twice shows 41 and leaves no jar selected. The '#' bit, 0x80, after
		// picking the right jar leaves the message at 41.
		step(puzzle, 0x400);
		step(puzzle, 0x400);
		assertEquals(41, number(puzzle, "messageId"));
		assertFalse((Boolean) Game.get(puzzle, "selecting"));
		step(puzzle, 1);
		step(puzzle, 0x80);
		assertEquals(41, number(puzzle, "messageId"));

		step(puzzle, 0x400);
		step(puzzle, 4);
		step(puzzle, 0x400);
		step(puzzle, 0x10);
		// Filling the left jar and pouring it gives 4,3, which does not yet show 42. Emptying the
		// right jar gives 4,0 and the win, on move 7.
		assertArrayEquals(new int[] {4 * unit, 3 * unit}, jars(puzzle));
		assertNotEquals(42, number(puzzle, "messageId"));
		step(puzzle, 1);
		step(puzzle, 8);
		assertEquals(42, number(puzzle, "messageId"));
		assertEquals(7, number(puzzle, "moveCount"));
	}

	@Test
	public void allThreeScriptedSolutionsEndSolved() throws Exception {
		// The unit amounts the left jar must hold at the end of the solutions to puzzles 0, 1 and
		// 2.
		int[] targets = {4, 5, 6};
		for (int n = 0; n < 3; n++) {
			PuzzleScreen puzzle = alone(n, true);
			// solutionSteps holds two ints per step. Message 53 must not show before the last step
			// and must show after it, with the right jar empty.
			int steps = ((int[]) Game.get(puzzle, "solutionSteps")).length / 2;
			for (int i = 0; i < steps; i++) {
				assertNotEquals(53, number(puzzle, "messageId"));
				step(puzzle, 0x10);
			}
			assertEquals(53, number(puzzle, "messageId"));
			assertArrayEquals(new int[] {targets[n] * number(puzzle, "unitHeight"), 0}, jars(puzzle));
		}
	}
}
