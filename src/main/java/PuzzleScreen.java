/*
 * Runs a two-jar measuring puzzle: the player fills, pours between and empties two jars until the
 * left jar holds the target number of units and the right jar is empty. When
 * GameConfig.showSolution is set, a scripted playback mode runs instead. init loads the images and
 * calls resetLevel, which sets capacities, limits and steps from GameConfig.puzzleIndex. After
 * that, update and render run each frame, and both switch on the static state, which picks play,
 * the option list, the restart and leave prompts, volume, or scrolling help. Input arrives as bits
 * in MainCanvas.lastKeyMask, and pointer hits are turned into those same bits. A move sets
 * animState, and updateJarAnimation then changes jarFill by 2 pixels a frame until the move stops
 * and the finished state is checked.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PuzzleScreen extends GameScene {
	/**
	 * Row highlighted in the option list (state 1). handleOptionInput wraps it within 0 to
	 * optionCount-1. In solution mode it is raised by one for rows past the first before the
	 * switch, so states 3 and 4 lower it again when returning.
	 */
	private int selectedIndex;
	/**
	 * Number of option rows: 4 in play mode and 3 in solution mode, set by resetLevel together
	 * with optionLabels.
	 */
	private int optionCount;
	/**
	 * Pixel shift of the highlighted label to the right. update grows it by 7 per frame up to 28,
	 * so after a reset to 0 it slides in over four frames.
	 */
	private int selectOffsetX;
	/**
	 * Width of the selection bar revealed so far. update adds 30 per frame until it reaches the
	 * image width rounded down to a multiple of 30; for example, a width of 200 stops at 180.
	 */
	private int slideWidth;
	/**
	 * Counts only moves that can change a jar. resetLevel sets it to 0, and it is shown in the
	 * corner and on the end overlay.
	 */
	private int moveCount;
	/**
	 * Selects the branch in update and render: 0 shows the jars, 1 the option list, 2 text 14
	 * (restarts on confirm), 3 volume, 4 text 58 (leaves on confirm), 5 scrolling help text 29.
	 * Being static, it is shared by every instance.
	 */
	public static int state;
	/**
	 * Wrapped height of the current message, measured in render. Divided by lineHeight, it decides
	 * whether a one-line or two-line bubble is drawn.
	 */
	private int textHeight;
	private Image backgroundImage;
	private Image patternImage;
	private Image arrowRightImage;
	private Image backImage;
	private Image pauseImage;
	private Image optionSelectionImage;
	private Image fillImage;
	private Image targetImage;
	private Image targetImageAlt;
	private Image fillCountImage;
	private Image transparentBgImage;
	private Image jarLimitLeftImage;
	private Image jarLimitRightImage;
	private Image fillTypeImage;
	private Image glowHighlightImage;
	private Image glassImage;
	private Image glassShadowImage;
	private Image menuOptionsImage;
	private Image glowImage;
	private Image helpImage;
	private Image menuImage;
	private Image puzzleEndImage;
	private Image goodLuckImage;
	private Image helpMenuImage;
	private Image helpStripImage;
	private Image helpStripAltImage;
	private int targetCount;
	/**
	 * Text ids for the option rows, indexed by row. Their order must match the state switch in
	 * handleOptionInput.
	 */
	private int[] optionLabels;
	/**
	 * Capacities in units, drawn beside the limit markers. jarLimits holds the same values in
	 * pixels.
	 */
	private int leftJarCapacity;
	private int rightJarCapacity;
	/**
	 * X offsets into glassImage, which holds four jar frames side by side, each a quarter of its
	 * width. These offsets pick the frame each jar shows.
	 */
	private int[] jarImageOffsets;
	/**
	 * Liquid height of each jar in pixels, with index 0 the left jar. It is shown as jarFill /
	 * unitHeight units.
	 */
	private int[] jarFill;
	/**
	 * Pixel height of one unit of liquid, derived from the glass image height in resetLevel.
	 */
	private int unitHeight;
	/**
	 * Pixels of glass below the liquid base: one ninth of the glass height.
	 */
	private int bottomMargin;
	/**
	 * Full height in pixels of each jar, equal to capacity times unitHeight. Fills stop there, and
	 * the tap area and limit marker are placed from it.
	 */
	private int[] jarLimits;
	/**
	 * Left x of each jar, set in init. Pointer hit tests and all jar drawing use it.
	 */
	private int[] jarX;
	/**
	 * Jar a move acts on, with otherJar the receiving jar for a pour. Both are -1 after resetLevel
	 * until a jar is chosen.
	 */
	private int activeJar;
	private int otherJar;
	/**
	 * True while a jar is chosen and the three move buttons are offered. A finished animation or a
	 * cancel clears it.
	 */
	private boolean selecting;
	/**
	 * Running move: 4 fills activeJar, 5 pours activeJar into otherJar, 6 empties activeJar, and 0
	 * means idle. New moves start only while it is 0.
	 */
	private int animState;
	/**
	 * Scripted moves for solution mode as (source, target) pairs; null in play mode.
	 */
	private int[] solutionSteps;
	/**
	 * stepIndex picks the pair playNextStep reads, and stepsPlayed counts the steps started,
	 * stopping playback at solutionSteps.length / 2. Both advance together.
	 */
	private int stepIndex;
	private int stepsPlayed;
	/**
	 * Text id of the message shown in play. 10 shows the move buttons, 42 and 53 show end
	 * overlays, and timed messages revert to 48 through messageTimer.
	 */
	private int messageId;
	private int blinkTimer;
	/**
	 * Time since a timed message was set. update adds frameDelta, and after 2000 the message falls
	 * back to 48.
	 */
	private int messageTimer;
	/**
	 * Value returned by drawWrapped for the help text. While it is true, bit 2 does not scroll
	 * further down.
	 */
	private boolean scrollAtEnd;
	/**
	 * Measured height of the help text in pixels. It is set during render and used to map the
	 * thumb position to a line offset.
	 */
	private float scrollLimit;
	/**
	 * First help line drawn, counted in lines. Keys change it one line at a time, and dragging
	 * recomputes it from the thumb position.
	 */
	private int scrollOffset;
	/**
	 * Vertical drag distance since the last frame, added to the thumb position.
	 */
	private int scrollDelta;
	/**
	 * Set by resetLevel and by confirming a row. The next pointer hit on a row restarts the
	 * slide-in animation once and clears it.
	 */
	private boolean resetPending;

	/**
	 * Only resets fields and starts music. Images and puzzle data come from init, which must run
	 * before update or render.
	 */
	public PuzzleScreen() {
		selectedIndex = 0;
		selectOffsetX = 0;
		slideWidth = 0;
		textHeight = 0;
		targetCount = 0;
		leftJarCapacity = 0;
		rightJarCapacity = 0;
		jarImageOffsets = new int[2];
		jarFill = new int[2];
		jarX = new int[2];
		solutionSteps = null;
		stepIndex = 0;
		stepsPlayed = 0;
		messageId = 0;
		blinkTimer = 0;
		messageTimer = 0;
		scrollLimit = 0.0F;
		scrollOffset = 0;
		scrollDelta = 0;
		backgroundImage = null;
		patternImage = null;
		arrowRightImage = null;
		backImage = null;
		pauseImage = null;
		optionSelectionImage = null;
		fillImage = null;
		targetImage = null;
		targetImageAlt = null;
		fillCountImage = null;
		transparentBgImage = null;
		jarLimitLeftImage = null;
		jarLimitRightImage = null;
		fillTypeImage = null;
		glowHighlightImage = null;
		glassImage = null;
		glassShadowImage = null;
		menuOptionsImage = null;
		glowImage = null;
		helpImage = null;
		menuImage = null;
		puzzleEndImage = null;
		goodLuckImage = null;
		helpMenuImage = null;
		helpStripImage = null;
		helpStripAltImage = null;
		// play(2) runs on the shared player when this screen is created. The menu and music
		// controls play and stop that player.
		GameConfig.musicPlayer.play(2);
	}

	/**
	 * Loads every image this screen draws, places the jars, then calls resetLevel, which needs
	 * glassImage for its sizes.
	 */
	public final void init() {
		try {
			backgroundImage = Image.createImage("/backGroundImg2.png");
			patternImage = Image.createImage("/Pattern.png");
			optionSelectionImage = Image.createImage("/7s_Option_Selection_img.png");
			arrowRightImage = Image.createImage("/7s_right.png");
			backImage = Image.createImage("/7s_back_img.png");
			pauseImage = Image.createImage("/pause.png");
			glassImage = Image.createImage("/4-Glass.png");
			glassShadowImage = Image.createImage("/Glass-shadow.png");
			fillImage = Image.createImage("/Fill.png");
			targetImage = Image.createImage("/Target.png");
			targetImageAlt = Image.createImage("/Target.png");
			fillCountImage = Image.createImage("/fillCount.png");
			transparentBgImage = Image.createImage("/transbg.png");
			jarLimitLeftImage = Image.createImage("/jarlimitleft.png");
			jarLimitRightImage = Image.createImage("/jarlimitright.png");
			fillTypeImage = Image.createImage("/filltype.png");
			glowHighlightImage = Image.createImage("/glowImg.png");
			glowImage = Image.createImage("/glow.png");
			menuOptionsImage = Image.createImage("/menuOptions.png");
			helpImage = Image.createImage("/help1.png");
			menuImage = Image.createImage("/menu2.png");
			puzzleEndImage = Image.createImage("/puzzleendImg.png");
			goodLuckImage = Image.createImage("/goodluckImg.png");
			helpMenuImage = Image.createImage("/helpm2.png");
			helpStripImage = Image.createImage("/helpStrip1.png");
			helpStripAltImage = Image.createImage("/helpStrip2.png");
			// The jars sit symmetrically around the center, each an eighth of the screen width
			// away from it: the left jar ends there and the right jar starts there. With a width
			// of 240 and a 200-wide glass image (50 per frame), jarX is {40, 150}.
			jarX = new int[] {
					(GameConfig.screenWidth >> 1) - (glassImage.getWidth() >> 2) - (GameConfig.screenWidth >> 3),
					(GameConfig.screenWidth >> 1) + (GameConfig.screenWidth >> 3) };
		} catch (Exception e) {
		}
		resetLevel();
	}

	/**
	 * Handles the option list in state 1. Pointer hits on a row select it, then list keys move or
	 * confirm the selection and switch state.
	 */
	private void handleOptionInput() {
		if (!GameConfig.showSolution) {
			for (int i = 0; i < 4; i++) {
				// Row i starts at H/2 - 2(h+L) + h/2 + i(h+L) - (h-L)/2 and is h tall, where h is
				// the bar height and L the lineHeight; the shift binds after the subtraction. With
				// H 320, h 40 and L 20, row i covers 50+60i to 90+60i. render places the bar with
				// the same formula, so both must change together.
				if (MainCanvas.pointerX >= (GameConfig.screenWidth >> 1) - (optionSelectionImage.getWidth() >> 1)
						&& MainCanvas.pointerX <= (GameConfig.screenWidth >> 1)
								+ (optionSelectionImage.getWidth() >> 1)
						&& MainCanvas.pointerY >= (GameConfig.screenHeight >> 1)
								- (optionSelectionImage.getHeight() + GameConfig.lineHeight) * 2
								+ (optionSelectionImage.getHeight() >> 1)
								+ (optionSelectionImage.getHeight() + GameConfig.lineHeight) * i
								- (optionSelectionImage.getHeight() - GameConfig.lineHeight >> 1)
						&& MainCanvas.pointerY <= (GameConfig.screenHeight >> 1)
								- (optionSelectionImage.getHeight() + GameConfig.lineHeight) * 2
								+ (optionSelectionImage.getHeight() >> 1)
								+ (optionSelectionImage.getHeight() + GameConfig.lineHeight) * i
								- (optionSelectionImage.getHeight() - GameConfig.lineHeight >> 1)
								+ optionSelectionImage.getHeight()) {
					selectedIndex = i;
					if (resetPending) {
						selectOffsetX = 0;
						slideWidth = 0;
						resetPending = false;
					}
					// Once the pointer is lifted, a single tap both selects a row and confirms it.
					// The pointer is cleared so the tap is not handled again on the next frame.
					if (!GameConfig.pointerDown) {
						MainCanvas.lastKeyMask |= 0x10;
						MainCanvas.pointerX = -1;
						MainCanvas.pointerY = -1;
					}
				}
			}
		} else if (GameConfig.showSolution) {
			// Solution mode has three rows, centered one row higher: row i starts at H/2 - (h+L) -
			// L/2 + i(h+L) - (h-L)/2, matching the bar drawn in render.
			for (int i = 0; i < 3; i++) {
				if (MainCanvas.pointerX >= (GameConfig.screenWidth >> 1) - (optionSelectionImage.getWidth() >> 1)
						&& MainCanvas.pointerX <= (GameConfig.screenWidth >> 1)
								+ (optionSelectionImage.getWidth() >> 1)
						&& MainCanvas.pointerY >= (GameConfig.screenHeight >> 1)
								- (optionSelectionImage.getHeight() + GameConfig.lineHeight)
								- (GameConfig.lineHeight >> 1)
								+ (optionSelectionImage.getHeight() + GameConfig.lineHeight) * i
								- (optionSelectionImage.getHeight() - GameConfig.lineHeight >> 1)
						&& MainCanvas.pointerY <= (GameConfig.screenHeight >> 1)
								- (optionSelectionImage.getHeight() + GameConfig.lineHeight)
								- (GameConfig.lineHeight >> 1)
								+ (optionSelectionImage.getHeight() + GameConfig.lineHeight) * i
								- (optionSelectionImage.getHeight() - GameConfig.lineHeight >> 1)
								+ optionSelectionImage.getHeight()) {
					selectedIndex = i;
					if (resetPending) {
						selectOffsetX = 0;
						slideWidth = 0;
						resetPending = false;
					}
					if (!GameConfig.pointerDown) {
						MainCanvas.lastKeyMask |= 0x10;
						MainCanvas.pointerX = -1;
						MainCanvas.pointerY = -1;
					}
				}
			}
		}
		// Key bits are handled after pointer hits, so a tap's 0x10 confirms the row that tap just
		// chose, in the same frame.
		if ((MainCanvas.lastKeyMask & 1) != 0) {
			selectOffsetX = 0;
			slideWidth = 0;
			// Moving past either end wraps to the other. The bound is optionCount, so the list
			// wraps at 3 or 4 rows.
			if (selectedIndex == 0)
				selectedIndex = optionCount - 1;
			else
				--selectedIndex;
		} else if ((MainCanvas.lastKeyMask & 2) != 0) {
			selectOffsetX = 0;
			slideWidth = 0;
			if (selectedIndex == optionCount - 1)
				selectedIndex = 0;
			else
				++selectedIndex;
		} else if ((MainCanvas.lastKeyMask & 0x10) != 0 || (MainCanvas.lastKeyMask & 0x40) != 0) {
			// Resetting both animations to 0 makes the slide-in play again when the list is next
			// shown.
			selectOffsetX = 0;
			slideWidth = 0;
			resetPending = true;
			// the reduced menu has no second entry, so later entries shift by one
			if (GameConfig.showSolution && selectedIndex > 0)
				selectedIndex++;
			// Case 0 resumes play with music on, 1 goes to the restart prompt, 2 to volume, and 3
			// to the leave prompt.
			switch (selectedIndex) {
			case 0:
				MusicPlayer.musicEnabled = true;
				GameConfig.musicPlayer.resumePlayer();
				state = 0;
				break;

			case 1:
				state = 2;
				break;

			case 2:
				MusicPlayer.musicEnabled = true;
				state = 3;
				break;

			case 3:
				state = 4;
				break;
			}
		}
	}

	/**
	 * Advances the running move by 2 pixels per call. When a move can go no further, it picks the
	 * message, sets animState back to 0 and clears selecting, so a move that starts blocked ends
	 * on its first call. In solution mode each finished step shows 27, or 53 if the goal is met.
	 * In play mode only meeting the goal changes the message, to 42.
	 */
	private void updateJarAnimation() {
		switch (animState) {
		case 4:
			if (jarFill[activeJar] < jarLimits[activeJar]) {
				jarFill[activeJar] += 2;
			} else {
				// The goal is exact: the left jar at targetCount units and the right jar empty.
				// With unitHeight 22 and target 4, that is jarFill {88, 0}.
				if (GameConfig.showSolution)
					if (jarFill[0] == targetCount * unitHeight && jarFill[1] <= 0)
						messageId = 53;
					else
						messageId = 27;
				else if (!GameConfig.showSolution && jarFill[0] == targetCount * unitHeight && jarFill[1] <= 0)
					messageId = 42;
				animState = 0;
				selecting = false;
			}
			break;

		case 5:
			// A pour ends when the receiver reaches its limit or the source is empty. Each frame
			// moves 2 pixels from one jar to the other, so their sum stays constant.
			if (jarFill[otherJar] < jarLimits[otherJar] && jarFill[activeJar] > 0) {
				jarFill[activeJar] -= 2;
				jarFill[otherJar] += 2;
			} else {
				if (GameConfig.showSolution)
					if (jarFill[0] == targetCount * unitHeight && jarFill[1] <= 0)
						messageId = 53;
					else
						messageId = 27;
				else if (!GameConfig.showSolution && jarFill[0] == targetCount * unitHeight && jarFill[1] <= 0)
					messageId = 42;
				animState = 0;
				selecting = false;
			}
			break;

		case 6:
			if (jarFill[activeJar] > 0) {
				jarFill[activeJar] -= 2;
			} else {
				if (GameConfig.showSolution)
					if (jarFill[0] == targetCount * unitHeight && jarFill[1] <= 0)
						messageId = 53;
					else
						messageId = 27;
				else if (!GameConfig.showSolution && jarFill[0] == targetCount * unitHeight && jarFill[1] <= 0)
					messageId = 42;
				animState = 0;
				selecting = false;
			}
			break;

		case 0:
		case 1:
		case 2:
		case 3:
		default:
			break;
		}
	}

	// Reads the next scripted move (source, target) pair and starts its animation.
	private void playNextStep() {
		// solutionSteps holds (source, target) jar numbers in pairs, so step n reads entries 2n and
		// 2n+1. In this data, 1 and 2 name the jars and 3 stands for the other end of a fill or
		// empty move.
		int index = stepIndex * 2;
		// Puzzle 0 played from its data: fill left {5,0}, pour {2,3}, empty right {2,0}, pour
		// {0,2}, fill {5,2}, pour {4,3}, empty right {4,0}. That meets target 4 in seven steps.
		switch (GameConfig.puzzleIndex) {
		case 0:
		case 2:
			// For puzzles 0 and 2, a source of 3 fills jar 0 and a target of 3 empties jar 1. Any
			// other pair pours between the jars it names.
			if (solutionSteps[index] - 1 == 2) {
				activeJar = 0;
				animState = 4;
			} else if (solutionSteps[index + 1] - 1 == 2) {
				activeJar = 1;
				animState = 6;
			} else {
				activeJar = solutionSteps[index] - 1;
				otherJar = solutionSteps[index + 1] - 1;
				animState = 5;
			}
			break;

		case 1:
			// Puzzle 1 reverses this: a source of 3 fills jar 1 and a target of 3 empties jar 0.
			// Its data fills the 4-unit jar and pours it into the 7-unit jar, ending at {5,0}
			// after eight steps.
			if (solutionSteps[index] == 3) {
				activeJar = 1;
				animState = 4;
			} else if (solutionSteps[index + 1] == 3) {
				activeJar = 0;
				animState = 6;
			} else {
				activeJar = solutionSteps[index] - 1;
				otherJar = solutionSteps[index + 1] - 1;
				animState = 5;
			}
			break;
		}
	}

	/**
	 * Called each frame. It advances the menu slide animations, then handles input for the current
	 * state. In state 0 input runs first and updateJarAnimation last, so a move started this frame
	 * already moves 2 pixels.
	 */
	public final void update() {
		if (selectOffsetX < 28)
			selectOffsetX += 7;
		if (slideWidth < optionSelectionImage.getWidth() - optionSelectionImage.getWidth() % 30)
			slideWidth += 30;
		switch (state) {
		case 0:
			blinkTimer += frameDelta;
			if (blinkTimer > 200)
				blinkTimer = 0;
			messageTimer += frameDelta;
			// While a play or solution end overlay shows, only bit 0x40 is handled: it closes the
			// music and hands control to canvas state 1.
			if (messageId == 42 || messageId == 53) {
				if ((MainCanvas.lastKeyMask & 0x40) != 0) {
					GameConfig.musicPlayer.stopPlayer();
					GameConfig.musicPlayer.closePlayer();
					GameConfig.canvas.setState(1);
				}
			} else {
				// Timed messages fall back to 48 after 2000. Messages 47 and 27 stay, and nothing
				// reverts while a jar is chosen.
				if (messageId != 47 && messageId != 27 && !selecting && messageTimer > 2000)
					messageId = 48;
				// Bit 0x20 opens help at the top of the text, with the scroll thumb at H/4, the
				// top of its track. Bit 0x40 stops music and opens the option list on row 0.
				if ((MainCanvas.lastKeyMask & 0x20) != 0) {
					scrollOffset = 0;
					MenuScreen.scrollY = (GameConfig.screenHeight >> 1) - (GameConfig.screenHeight >> 2);
					state = 5;
				} else if ((MainCanvas.lastKeyMask & 0x40) != 0) {
					selectOffsetX = 0;
					slideWidth = 0;
					MusicPlayer.musicEnabled = false;
					GameConfig.musicPlayer.stopPlayer();
					selectedIndex = 0;
					state = 1;
				}
				// A tap on a jar becomes bit 0x400 for the left jar or bit 1 for the right, so the
				// key handling below treats taps and keys alike. The tap area is a band jarLimits
				// + bottomMargin tall that ends a pause-button height above the screen bottom. Jar
				// taps are ignored in solution mode.
				for (int i = 0; i < 2; i++)
					if (!GameConfig.showSolution && MainCanvas.pointerX >= jarX[i]
							&& MainCanvas.pointerX <= jarX[i] + (glassImage.getWidth() >> 2)
							&& MainCanvas.pointerY >= GameConfig.screenHeight - (jarLimits[i] + bottomMargin)
									- pauseImage.getHeight()
							&& MainCanvas.pointerY <= GameConfig.screenHeight - pauseImage.getHeight()) {
						if (i == 0)
							MainCanvas.lastKeyMask |= 0x400;
						else if (i == 1)
							MainCanvas.lastKeyMask |= 1;
						MainCanvas.pointerX = -1;
						MainCanvas.pointerY = -1;
					}

				// While the move buttons show (message 10), each of three 93-pixel cells maps to
				// bit 4 (fill), 0x10 (pour) or 8 (empty). The pointer is not cleared here; render
				// clears it after drawing the glow on the cell.
				for (int i = 0; i < 3; i++)
					if (messageId == 10 && !GameConfig.showSolution
							&& MainCanvas.pointerX >= (GameConfig.screenWidth >> 1) - (fillTypeImage.getWidth() >> 1) + 9
									+ i * 93
							&& MainCanvas.pointerX < (GameConfig.screenWidth >> 1) - (fillTypeImage.getWidth() >> 1) + 9
									+ i * 93 + 93
							&& MainCanvas.pointerY >= (GameConfig.screenHeight >> 2) - fillTypeImage.getHeight() - 12
							&& MainCanvas.pointerY <= GameConfig.screenHeight >> 2) {
						if (i == 0)
							MainCanvas.lastKeyMask |= 4;
						else if (i == 1)
							MainCanvas.lastKeyMask |= 0x10;
						else if (i == 2)
							MainCanvas.lastKeyMask |= 8;
					}

				// In solution mode, any tap above the bottom 72 pixels counts as bit 0x10, which
				// plays the next step.
				if (GameConfig.showSolution && MainCanvas.pointerX >= 0 && MainCanvas.pointerX < GameConfig.screenWidth
						&& MainCanvas.pointerY >= 0 && MainCanvas.pointerY < GameConfig.screenHeight - 72) {
					MainCanvas.lastKeyMask |= 0x10;
					MainCanvas.pointerX = -1;
					MainCanvas.pointerY = -1;
				}
				// Pressing either jar while a jar is already chosen cancels with message 41
				// instead of switching jars.
				if ((MainCanvas.lastKeyMask & 0x400) != 0 && !GameConfig.showSolution && animState == 0) {
					activeJar = 0;
					otherJar = 1;
					if (selecting) {
						messageTimer = 0;
						selecting = false;
						messageId = 41;
					} else {
						selecting = true;
						messageId = 10;
					}
				} else if ((MainCanvas.lastKeyMask & 1) != 0 && !GameConfig.showSolution && animState == 0) {
					activeJar = 1;
					otherJar = 0;
					if (selecting) {
						messageTimer = 0;
						selecting = false;
						messageId = 41;
					} else {
						selecting = true;
						messageId = 10;
					}
				} else if ((MainCanvas.lastKeyMask & 4) != 0 && selecting && animState == 0) {
					// animState is set even when the jar is full. updateJarAnimation then ends the
					// move at once, and only the move count and the message differ.
					animState = 4;
					messageId = 10;
					if (jarFill[activeJar] < jarLimits[activeJar])
						moveCount++;
					else {
						messageTimer = 0;
						messageId = 44;
					}
				} else if ((MainCanvas.lastKeyMask & 0x10) != 0 && animState == 0) {
					// Bit 0x10 pours in play mode. In solution mode it plays one scripted step
					// while steps remain, and playNextStep reads stepIndex before it advances.
					if (selecting && !GameConfig.showSolution) {
						animState = 5;
						messageId = 10;
						// A pour counts only when the receiver has room and the source holds
						// liquid. An empty source reports 39, and otherwise a full receiver
						// reports 44.
						if (jarFill[otherJar] < jarLimits[otherJar] && jarFill[activeJar] > 0)
							moveCount++;
						else if (jarFill[activeJar] <= 0) {
							messageTimer = 0;
							messageId = 39;
						} else {
							messageTimer = 0;
							messageId = 44;
						}
					} else if (GameConfig.showSolution && stepsPlayed < solutionSteps.length / 2) {
						selecting = true;
						messageId = 10;
						stepsPlayed++;
						playNextStep();
						stepIndex++;
					}
				} else if ((MainCanvas.lastKeyMask & 8) != 0 && selecting && animState == 0) {
					animState = 6;
					messageId = 10;
					// Emptying counts only when the jar holds liquid; otherwise message 45 is
					// shown.
					if (jarFill[activeJar] > 0)
						moveCount++;
					else {
						messageTimer = 0;
						messageId = 45;
					}
				}
				// These are whole-mask comparisons: any mask other than 0, 0x400, 1, 0x40 or 0x20
				// counts as an unrelated key, including a mask with two bits set. Without a chosen
				// jar it restores message 48. With one, anything but exactly 4, 0x10 or 8 cancels
				// with 41.
				if (!GameConfig.showSolution && MainCanvas.lastKeyMask != 0 && MainCanvas.lastKeyMask != 1024
						&& MainCanvas.lastKeyMask != 1 && MainCanvas.lastKeyMask != 64
						&& MainCanvas.lastKeyMask != 32)
					if (!selecting) {
						if (MainCanvas.lastKeyMask != 0)
							messageId = 48;
					} else if (MainCanvas.lastKeyMask != 0 && MainCanvas.lastKeyMask != 4
							&& MainCanvas.lastKeyMask != 16 && MainCanvas.lastKeyMask != 8) {
						messageTimer = 0;
						messageId = 41;
						selecting = false;
					}
			}
			// Runs every frame in state 0, including under the end overlays, where animState is
			// already 0.
			updateJarAnimation();
			break;

		case 1:
			handleOptionInput();
			break;

		case 2:
			// Restart prompt: bit 0x20 goes back to the list, and 0x10 or 0x40 rebuilds the level
			// and resumes play.
			if ((MainCanvas.lastKeyMask & 0x20) != 0) {
				selectOffsetX = 0;
				slideWidth = 0;
				state = 1;
			} else if ((MainCanvas.lastKeyMask & 0x10) != 0 || (MainCanvas.lastKeyMask & 0x40) != 0) {
				resetLevel();
				state = 0;
			}
			break;

		case 3:
			if ((MainCanvas.lastKeyMask & 0x20) != 0) {
				selectOffsetX = 0;
				slideWidth = 0;
				MusicPlayer.musicEnabled = false;
				GameConfig.musicPlayer.stopPlayer();
				// Undoes the row shift made in handleOptionInput for solution mode, so the list
				// highlights the volume row again.
				if (GameConfig.showSolution && selectedIndex > 0)
					selectedIndex--;
				state = 1;
			} else if ((MainCanvas.lastKeyMask & 4) != 0) {
				// Volume moves in steps of 25 between 0 and 100. Reaching 0 turns music off, and
				// any higher value resumes the player.
				if (MusicPlayer.volumeLevel > 0)
					MusicPlayer.volumeLevel -= 25;
				if (MusicPlayer.volumeLevel <= 0) {
					MusicPlayer.musicEnabled = false;
					GameConfig.musicPlayer.stopPlayer();
				} else {
					GameConfig.musicPlayer.resumePlayer();
				}
			} else if ((MainCanvas.lastKeyMask & 8) != 0) {
				if (MusicPlayer.volumeLevel < 100)
					MusicPlayer.volumeLevel += 25;
				GameConfig.musicPlayer.resumePlayer();
			}
			break;

		case 4:
			// Leave prompt: 0x10 or 0x40 closes the music and switches the canvas to state 1. 0x20
			// returns to the list, undoing the row shift as in state 3.
			if ((MainCanvas.lastKeyMask & 0x10) != 0 || (MainCanvas.lastKeyMask & 0x40) != 0) {
				selectOffsetX = 0;
				slideWidth = 0;
				GameConfig.musicPlayer.stopPlayer();
				GameConfig.musicPlayer.closePlayer();
				GameConfig.canvas.setState(1);
			} else if ((MainCanvas.lastKeyMask & 0x20) != 0) {
				selectOffsetX = 0;
				slideWidth = 0;
				if (GameConfig.showSolution && selectedIndex > 0)
					selectedIndex--;
				state = 1;
			}
			break;

		case 5:
			if ((MainCanvas.lastKeyMask & 0x20) != 0) {
				selectOffsetX = 0;
				slideWidth = 0;
				state = 0;
			} else if ((MainCanvas.lastKeyMask & 1) != 0) {
				// Scrolling back up while text remains above clears scrollAtEnd, so scrolling down
				// is allowed again.
				if (scrollAtEnd && scrollOffset > 0)
					scrollAtEnd = false;
				if (!scrollAtEnd && scrollOffset > 0) {
					scrollOffset--;
					// Each line moves the thumb by (H/2 - helpMenuHeight + 20) * lineHeight /
					// (scrollLimit - H/2). With H 320, a helpMenu height of 40, lineHeight 20 and
					// a text height of 400, that is 140 * 20 / 240, about 11.7 pixels.
					MenuScreen.scrollY -= ((GameConfig.screenHeight >> 1) - helpMenuImage.getHeight() + 20)
							* GameConfig.lineHeight / (scrollLimit - (GameConfig.screenHeight >> 1));
				}
			} else if ((MainCanvas.lastKeyMask & 2) != 0 && !scrollAtEnd) {
				scrollOffset++;
				MenuScreen.scrollY += ((GameConfig.screenHeight >> 1) - helpMenuImage.getHeight() + 20)
						* GameConfig.lineHeight / (scrollLimit - (GameConfig.screenHeight >> 1));
			}
			break;
		}
	}

	/**
	 * Draws the tiled pattern, then the current state's screen. In state 5 it also reads drag
	 * input, so drag scrolling of help happens in render rather than update.
	 */
	public final void render() {
		// Counting to screen size / tile size inclusive adds one extra row and column to cover the
		// remainder. With a height of 320 and 64-pixel tiles, that is six rows, or 384 pixels.
		for (int y = 0; y <= GameConfig.screenHeight / patternImage.getHeight(); y++)
			for (int x = 0; x <= GameConfig.screenWidth / patternImage.getWidth(); x++)
				GameScene.graphics.drawImage(patternImage, x * patternImage.getWidth(), y * patternImage.getHeight(),
						0);

		switch (state) {
		case 0:
			GameScene.graphics.drawImage(backgroundImage,
					(GameConfig.screenWidth >> 1) - (backgroundImage.getWidth() >> 1),
					GameConfig.screenHeight - backgroundImage.getHeight(), 0);
			GameScene.graphics.drawImage(targetImage, 1, 0, 0);
			GameScene.font.drawLineAt(50,
					(targetImage.getWidth() >> 1) - (GameScene.font.measureLine(50) >> 1) - (GameConfig.lineHeight >> 1),
					(targetImage.getHeight() >> 1) - (GameConfig.lineHeight >> 1));
			GameScene.font.drawNumber(targetCount,
					(targetImage.getWidth() >> 1) + (GameScene.font.measureLine(50) >> 1)
							+ 3 * (GameConfig.lineHeight >> 2),
					(targetImage.getHeight() >> 1) - (GameConfig.lineHeight >> 1));
			// The message's wrapped height divided by lineHeight gives its line count, which sizes
			// the bubble behind the text.
			textHeight = GameScene.font.measureHeight(messageId, 0);
			// Liquid is the top jarFill pixels of fillImage, placed so its bottom sits
			// bottomMargin above the glass base, so it rises as jarFill grows. The glass frame is
			// drawn over it.
			for (int i = 0; i < 2; i++) {
				GameScene.graphics.drawRegion(fillImage, 0, 0, (glassImage.getWidth() >> 2) - 2, jarFill[i], 0,
						jarX[i] + 1, GameConfig.screenHeight - helpImage.getHeight() - bottomMargin - jarFill[i], 0);
				GameScene.graphics.drawRegion(glassImage, jarImageOffsets[i], 0, glassImage.getWidth() >> 2,
						glassImage.getHeight(), 0, jarX[i],
						GameConfig.screenHeight - glassImage.getHeight() - helpImage.getHeight(), 0);
				GameScene.graphics.drawImage(glassShadowImage, jarX[i],
						GameConfig.screenHeight - helpImage.getHeight() - 2, 0);
			}

			GameScene.graphics.drawImage(fillCountImage, jarX[0] + (glassImage.getWidth() >> 2) + 4,
					GameConfig.screenHeight - fillCountImage.getHeight() - helpImage.getHeight(), 0);
			// Integer division shows whole units, so during an animation the count changes one
			// unit at a time.
			GameScene.font.drawNumber(jarFill[0] / unitHeight,
					(jarX[0] + (glassImage.getWidth() >> 2) + 4 + (fillCountImage.getWidth() >> 1)) + 8,
					GameConfig.screenHeight - (fillCountImage.getHeight() >> 1) - (GameConfig.lineHeight >> 1)
							- helpImage.getHeight());
			GameScene.graphics.drawImage(fillCountImage, jarX[1] - fillCountImage.getWidth() - 4,
					GameConfig.screenHeight - fillCountImage.getHeight() - helpImage.getHeight(), 0);
			GameScene.font.drawNumber(jarFill[1] / unitHeight,
					(jarX[1] - (fillCountImage.getWidth() >> 1) - 4) + 8,
					GameConfig.screenHeight - (fillCountImage.getHeight() >> 1) - (GameConfig.lineHeight >> 1)
							- helpImage.getHeight());
			// Limit markers sit level with the top of each jar's capacity, jarLimits plus
			// bottomMargin above the base. The right marker is also placed using the left marker's
			// height.
			GameScene.graphics.drawImage(jarLimitLeftImage, jarX[0] - jarLimitLeftImage.getWidth(),
					(GameConfig.screenHeight - (jarLimits[0] + bottomMargin) - helpImage.getHeight()
							- jarLimitLeftImage.getHeight()) + (GameConfig.lineHeight >> 1),
					0);
			GameScene.graphics.drawImage(jarLimitRightImage, jarX[1] + (glassImage.getWidth() >> 2),
					(GameConfig.screenHeight - (jarLimits[1] + bottomMargin) - helpImage.getHeight()
							- jarLimitLeftImage.getHeight()) + (GameConfig.lineHeight >> 1),
					0);
			GameScene.font.drawNumber(leftJarCapacity,
					(jarX[0] - (jarLimitLeftImage.getWidth() >> 1)) + GameConfig.lineHeight / 5,
					(((GameConfig.screenHeight - (jarLimits[0] + bottomMargin) - helpImage.getHeight()
							- jarLimitLeftImage.getHeight()) + (GameConfig.lineHeight >> 1)
							+ (jarLimitLeftImage.getHeight() >> 1)) - (GameConfig.lineHeight >> 1)) - 1);
			GameScene.font.drawNumber(rightJarCapacity,
					(((jarX[1] + (glassImage.getWidth() >> 2)) + (jarLimitRightImage.getWidth() >> 1))
							+ GameConfig.lineHeight / 2),
					(((GameConfig.screenHeight - (jarLimits[1] + bottomMargin) - helpImage.getHeight()
							- jarLimitLeftImage.getHeight()) + (GameConfig.lineHeight >> 1)
							+ (jarLimitLeftImage.getHeight() >> 1)) - (GameConfig.lineHeight >> 1)) - 1);
			// Play mode draws the move buttons, the move counter, and either the message bubble or
			// the end overlay.
			if (!GameConfig.showSolution) {
				if (messageId == 10)
					GameScene.graphics.drawImage(fillTypeImage,
							(GameConfig.screenWidth >> 1) - (fillTypeImage.getWidth() >> 1),
							(GameConfig.screenHeight >> 2) - fillTypeImage.getHeight(), 0);
				GameScene.graphics.drawImage(targetImageAlt,
						(GameConfig.screenWidth - targetImageAlt.getWidth()) - 1, 0, 0);
				GameScene.font.drawLineAt(51,
						((((GameConfig.screenWidth - targetImageAlt.getWidth()) - 1)
								+ (targetImageAlt.getWidth() >> 1) - (GameScene.font.measureLine(51) >> 1))
								- (GameConfig.lineHeight >> 1) - (GameConfig.lineHeight >> 2)),
						(targetImageAlt.getHeight() >> 1) - (GameConfig.lineHeight >> 1));
				GameScene.font.drawNumber(moveCount,
						((((GameConfig.screenWidth - targetImageAlt.getWidth()) - 1)
								+ (targetImageAlt.getWidth() >> 1) + (GameScene.font.measureLine(51) >> 1))
								+ 3 * (GameConfig.lineHeight >> 2) + (GameConfig.lineHeight >> 2)),
						(targetImageAlt.getHeight() >> 1) - (GameConfig.lineHeight >> 1));
				// Both play-mode branches end in break, so the solution-mode block below never
				// runs in play mode.
				if (messageId != 42) {
					GameScene.graphics.drawImage(helpImage, 1, GameConfig.screenHeight - helpImage.getHeight() - 1, 0);
					GameScene.graphics.drawImage(pauseImage,
							(GameConfig.screenWidth - pauseImage.getWidth()) - 1,
							(GameConfig.screenHeight - pauseImage.getHeight()) - 1, 0);
					GameScene.graphics.setColor(0x34c9e);
					// Bubble size follows the message's line count. Two lines get half the line
					// width plus 18 and a height of 2L+10; one line gets the full width plus 8.
					// Message 10 and messages of three or more lines get no bubble. The x position
					// comes from text 27's width.
					if (textHeight / GameConfig.lineHeight == 2)
						GameScene.graphics.fillRect((GameConfig.screenWidth >> 1)
								- (GameScene.font.measureLine(27) >> 2) + 5 - 4,
								(GameConfig.screenHeight >> 2) + (GameConfig.lineHeight >> 1) - 5,
								(GameScene.font.measureLine(messageId) >> 1) + 18, 2 * GameConfig.lineHeight + 10);
					if (textHeight / GameConfig.lineHeight == 1 && messageId != 10)
						GameScene.graphics.fillRect((GameConfig.screenWidth >> 1)
								- (GameScene.font.measureLine(27) >> 2) + 5 - 4,
								(GameConfig.screenHeight >> 2) + (GameConfig.lineHeight >> 1) - 5,
								GameScene.font.measureLine(messageId) + 8, GameConfig.lineHeight + 10);
					GameScene.font.drawWrapped(messageId,
							((GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(27) >> 2)) + 5,
							(GameConfig.screenHeight >> 2) + (GameConfig.lineHeight >> 1),
							(GameConfig.screenHeight >> 1) + (GameConfig.screenHeight >> 2), 0);
					// Glow marks the move button under the pointer. touchActive and the pointer
					// are cleared after drawing, which ends the tap that update already turned
					// into a key bit.
					for (int i = 0; i < 3; i++) {
						if (messageId == 10
								&& MainCanvas.pointerX >= (GameConfig.screenWidth >> 1)
										- (fillTypeImage.getWidth() >> 1) + 9 + i * 93
								&& MainCanvas.pointerX <= (GameConfig.screenWidth >> 1)
										- (fillTypeImage.getWidth() >> 1) + 9 + i * 93 + 93
								&& MainCanvas.pointerY >= (GameConfig.screenHeight >> 2) - fillTypeImage.getHeight()
										- 10
								&& MainCanvas.pointerY <= GameConfig.screenHeight >> 2) {
							GameScene.graphics.drawImage(glowHighlightImage,
									(GameConfig.screenWidth >> 1) - (fillTypeImage.getWidth() >> 1) + i * 93 - 9,
									((GameConfig.screenHeight >> 2) - (fillTypeImage.getHeight() >> 1)
											- (glowHighlightImage.getHeight() >> 1)) - 1,
									0);
							GameConfig.touchActive = false;
							MainCanvas.pointerX = -1;
							MainCanvas.pointerY = -1;
						}
					}
					break;
				}
				// End overlay: dims the screen with tiled transbg, then shows the end image, text
				// 36, text 43 and the move count. If text 36 is wider than the screen, it is
				// wrapped from x 5 and the count line moves below it.
				if (messageId == 42) {
					for (int y = 0; y <= GameConfig.screenHeight / transparentBgImage.getHeight(); y++)
						for (int x = 0; x <= GameConfig.screenWidth / transparentBgImage.getWidth(); x++)
							GameScene.graphics.drawImage(transparentBgImage, x * transparentBgImage.getWidth(),
									y * transparentBgImage.getHeight(), 0);

					GameScene.graphics.drawImage(puzzleEndImage,
							(GameConfig.screenWidth >> 1) - (puzzleEndImage.getWidth() >> 1),
							GameConfig.screenHeight >> 3, 0);
					if (GameScene.font.measureLine(36) < GameConfig.screenWidth) {
						GameScene.font.drawLineAt(36, (GameConfig.screenWidth >> 1)
								- (GameScene.font.measureLine(36) >> 1),
								(GameConfig.screenHeight >> 3) + puzzleEndImage.getHeight() + 20);
						GameScene.font.drawLineAt(43, (GameConfig.screenWidth >> 1)
								- (GameScene.font.measureLine(36) >> 1),
								(GameConfig.screenHeight >> 3) + puzzleEndImage.getHeight() + 20 + 30);
						GameScene.font.drawNumber(moveCount,
								((GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(36) >> 1))
										+ GameScene.font.measureLine(43) + 40,
								(GameConfig.screenHeight >> 3) + puzzleEndImage.getHeight() + 20 + 30);
					} else {
						GameScene.font.drawWrapped(36, 5, (GameConfig.screenHeight >> 3) + puzzleEndImage.getHeight()
								+ 20, (GameConfig.screenHeight >> 1) + (GameConfig.screenHeight >> 2), 0);
						GameScene.font.drawLineAt(43, 5, (GameConfig.screenHeight >> 3) + puzzleEndImage.getHeight()
								+ 20 + 3 * GameConfig.lineHeight - 10);
						GameScene.font.drawNumber(moveCount, 5 + GameScene.font.measureLine(43) + 50,
								(GameConfig.screenHeight >> 3) + puzzleEndImage.getHeight() + 20 + 3 * GameConfig.lineHeight
										- 10 + 2);
					}
					GameScene.graphics.drawImage(menuImage,
							(GameConfig.screenWidth - menuImage.getWidth()) - 1,
							GameConfig.screenHeight - menuImage.getHeight(), 0);
					break;
				}
			}
			// Solution mode: message 53 gets the dimmed overlay with menuImage and goodLuckImage.
			// Any other message is centered, with a backing box unless it is message 10.
			if (GameConfig.showSolution) {
				GameScene.graphics.setColor(0x34c9e);
				if (messageId == 53) {
					for (int y = 0; y <= GameConfig.screenHeight / transparentBgImage.getHeight(); y++)
						for (int x = 0; x <= GameConfig.screenWidth / transparentBgImage.getWidth(); x++)
							GameScene.graphics.drawImage(transparentBgImage, x * transparentBgImage.getWidth(),
									y * transparentBgImage.getHeight(), 0);

					GameScene.graphics.drawImage(menuImage,
							(GameConfig.screenWidth - menuImage.getWidth()) - 1,
							(GameConfig.screenHeight - menuImage.getHeight()) - 1, 0);
					GameScene.font.drawWrapped(messageId,
							(GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(53) >> 1),
							(GameConfig.screenHeight >> 2) - GameConfig.lineHeight,
							(GameConfig.screenHeight >> 1) + (GameConfig.screenHeight >> 2), 0);
					GameScene.graphics.drawImage(goodLuckImage,
							(GameConfig.screenWidth >> 1) - (goodLuckImage.getWidth() >> 1),
							(GameConfig.screenHeight >> 2) + GameConfig.lineHeight, 0);
				} else {
					GameScene.graphics.drawImage(helpImage, 1, GameConfig.screenHeight - helpImage.getHeight(), 0);
					GameScene.graphics.drawImage(pauseImage,
							(GameConfig.screenWidth - pauseImage.getWidth()) - 1,
							(GameConfig.screenHeight - pauseImage.getHeight()) - 1, 0);
					if (messageId != 10)
						GameScene.graphics.fillRect(
								((GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(messageId) >> 1)) - 5,
								(GameConfig.screenHeight >> 2) - GameConfig.lineHeight - 3,
								GameScene.font.measureLine(messageId) + 10, GameConfig.lineHeight + 6);
					GameScene.font.drawWrapped(messageId,
							(GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(messageId) >> 1),
							(GameConfig.screenHeight >> 2) - GameConfig.lineHeight,
							(GameConfig.screenHeight >> 1) + (GameConfig.screenHeight >> 2), 0);
				}
			}
			break;

		case 1:
			GameScene.graphics.drawImage(arrowRightImage, GameConfig.screenWidth - arrowRightImage.getWidth(),
					(GameConfig.screenHeight - arrowRightImage.getHeight()) - 1, 0);
			if (!GameConfig.showSolution) {
				// Only slideWidth pixels of the bar are shown, taken from its left side and placed
				// to end at the bar's right edge, so the bar seems to grow leftward as slideWidth
				// rises.
				GameScene.graphics.drawRegion(optionSelectionImage, 0, 0, slideWidth, optionSelectionImage.getHeight(), 0,
						((GameConfig.screenWidth >> 1) + (optionSelectionImage.getWidth() >> 1)) - slideWidth,
						((GameConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() + GameConfig.lineHeight)
								* 2) + (optionSelectionImage.getHeight() >> 1)
								+ selectedIndex * (optionSelectionImage.getHeight() + GameConfig.lineHeight)
								- (optionSelectionImage.getHeight() - GameConfig.lineHeight >> 1),
						0);
				// Labels sit (h-L)/2 below the bar top, which centers each one vertically in its
				// bar. The selected label is drawn with drawColorLine and shifted by
				// selectOffsetX.
				for (int i = 0; i < 4; i++)
					if (i == selectedIndex)
						GameScene.font.drawColorLine(optionLabels[i],
								((GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(optionLabels[i]) >> 1))
										+ selectOffsetX,
								((GameConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() + GameConfig.lineHeight)
										* 2) + (optionSelectionImage.getHeight() >> 1)
										+ i * (optionSelectionImage.getHeight() + GameConfig.lineHeight));
					else
						GameScene.font.drawLineAt(optionLabels[i],
								(GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(optionLabels[i]) >> 1),
								((GameConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() + GameConfig.lineHeight)
										* 2) + (optionSelectionImage.getHeight() >> 1)
										+ i * (optionSelectionImage.getHeight() + GameConfig.lineHeight));

			} else {
				// Solution mode draws the bar whole, with no slide-in, using the three-row
				// placement.
				GameScene.graphics.drawImage(optionSelectionImage,
						(GameConfig.screenWidth >> 1) - (optionSelectionImage.getWidth() >> 1),
						((GameConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() + GameConfig.lineHeight))
								- (GameConfig.lineHeight >> 1)
								+ selectedIndex * (optionSelectionImage.getHeight() + GameConfig.lineHeight)
								- (optionSelectionImage.getHeight() - GameConfig.lineHeight >> 1),
						0);
				for (int i = 0; i < 3; i++)
					if (i == selectedIndex)
						GameScene.font.drawColorLine(optionLabels[i],
								((GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(optionLabels[i]) >> 1))
										+ selectOffsetX,
								((GameConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() + GameConfig.lineHeight))
										- (GameConfig.lineHeight >> 1)
										+ i * (optionSelectionImage.getHeight() + GameConfig.lineHeight));
					else
						GameScene.font.drawLineAt(optionLabels[i],
								(GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(optionLabels[i]) >> 1),
								((GameConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() + GameConfig.lineHeight))
										- (GameConfig.lineHeight >> 1)
										+ i * (optionSelectionImage.getHeight() + GameConfig.lineHeight));

			}
			break;

		case 2:
			// Text wider than the screen falls back to drawLines from x 5; otherwise it is
			// centered.
			if (GameScene.font.measureLine(14) > GameConfig.screenWidth)
				GameScene.font.drawLines(14, 5, (GameConfig.screenHeight >> 1) - GameConfig.lineHeight);
			else
				GameScene.font.drawLineAt(14, (GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(14) >> 1),
						(GameConfig.screenHeight >> 1) - (GameConfig.lineHeight >> 1));
			GameScene.graphics.drawImage(backImage, 0, GameConfig.screenHeight - backImage.getHeight() - 1, 0);
			GameScene.graphics.drawImage(arrowRightImage, GameConfig.screenWidth - arrowRightImage.getWidth(),
					(GameConfig.screenHeight - arrowRightImage.getHeight()) - 1, 0);
			break;

		case 3:
			// menuOptionsImage is cut into five equal bands. Band 1 is the heading here and band 3
			// in state 5, each with glowImage centered behind it.
			GameScene.graphics.drawRegion(menuOptionsImage, 0, 1 * (menuOptionsImage.getHeight() / 5),
					menuOptionsImage.getWidth(), 1 * (menuOptionsImage.getHeight() / 5), 0,
					(GameConfig.screenWidth >> 1) - (menuOptionsImage.getWidth() >> 1),
					((GameConfig.screenHeight >> 2) - menuOptionsImage.getHeight() / 5
							- menuOptionsImage.getHeight() / 10), 0);
			GameScene.graphics.drawImage(glowImage, (GameConfig.screenWidth >> 1) - (glowImage.getWidth() >> 1),
					((GameConfig.screenHeight >> 2) - menuOptionsImage.getHeight() / 5 - menuOptionsImage.getHeight() / 10)
							- (glowImage.getHeight() - menuOptionsImage.getHeight() / 5 >> 1),
					0);
			GameScene.font.drawLineAt(0,
					(GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(0) >> 1),
					(GameConfig.screenHeight >> 1) - optionSelectionImage.getHeight() * 2);
			GameScene.graphics.setColor(14549509);
			// Bar width is volumeLevel * 2, so volume 0 to 100 fills 0 to 200 pixels of the
			// 200-wide outline drawn next.
			GameScene.graphics.fillRoundRect((GameConfig.screenWidth >> 1) - 100,
					(GameConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() >> 1), MusicPlayer.volumeLevel * 2,
					23, 30, 30);
			GameScene.graphics.setColor(0xbbf0);
			GameScene.graphics.drawRoundRect((GameConfig.screenWidth >> 1) - 100,
					((GameConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() >> 1)) - 2, 200, 25, 30, 30);
			GameScene.graphics.drawImage(backImage, 0, GameConfig.screenHeight - backImage.getHeight() - 1, 0);
			break;

		case 4:
			if (GameScene.font.measureLine(58) > GameConfig.screenWidth)
				GameScene.font.drawLines(58, 5, (GameConfig.screenHeight >> 1) - GameConfig.lineHeight);
			else
				GameScene.font.drawLineAt(58, (GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(58) >> 1),
						(GameConfig.screenHeight >> 1) - (GameConfig.lineHeight >> 1));
			GameScene.graphics.drawImage(backImage, 0, GameConfig.screenHeight - backImage.getHeight() - 1, 0);
			GameScene.graphics.drawImage(arrowRightImage, GameConfig.screenWidth - arrowRightImage.getWidth(),
					(GameConfig.screenHeight - arrowRightImage.getHeight()) - 1, 0);
			break;

		case 5:
			GameScene.graphics.drawRegion(menuOptionsImage, 0, 3 * (menuOptionsImage.getHeight() / 5),
					menuOptionsImage.getWidth(), 1 * (menuOptionsImage.getHeight() / 5), 0,
					(GameConfig.screenWidth >> 1) - (menuOptionsImage.getWidth() >> 1),
					((GameConfig.screenHeight >> 2) - menuOptionsImage.getHeight() / 5
							- menuOptionsImage.getHeight() / 10), 0);
			GameScene.graphics.drawImage(glowImage, (GameConfig.screenWidth >> 1) - (glowImage.getWidth() >> 1),
					((GameConfig.screenHeight >> 2) - menuOptionsImage.getHeight() / 5 - menuOptionsImage.getHeight() / 10)
							- (glowImage.getHeight() - menuOptionsImage.getHeight() / 5 >> 1),
					0);
			GameScene.graphics.drawImage(backImage, 0, GameConfig.screenHeight - backImage.getHeight() - 1, 0);
			// The help text starts at line scrollOffset, and drawWrapped's result sets
			// scrollAtEnd, which update reads on the next key press.
			scrollAtEnd = GameScene.font.drawWrapped(29, GameConfig.screenWidth >> 5, GameConfig.screenHeight >> 2,
					(GameConfig.screenHeight >> 1) + (GameConfig.screenHeight >> 2), scrollOffset);
			// Height is measured every frame, so scrollLimit is available to both the key and drag
			// formulas.
			scrollLimit = GameScene.font.measureHeight(29, GameConfig.screenWidth >> 5);
			GameScene.graphics.drawImage(helpStripImage,
					(GameConfig.screenWidth - helpStripImage.getWidth()) - 2,
					(GameConfig.screenHeight >> 2) - helpStripImage.getHeight(), 0);
			// Scrollbar track: a top cap, H/2 copies of the middle strip one pixel apart, then the
			// top cap mirrored and turned at 3H/4. The track therefore spans H/4 to 3H/4.
			for (int i = 0; i < GameConfig.screenHeight >> 1; i++)
				GameScene.graphics.drawImage(helpStripAltImage,
						(GameConfig.screenWidth - helpStripAltImage.getWidth()) - 2,
						(GameConfig.screenHeight >> 2) + i, 0);
			GameScene.graphics.drawRegion(helpStripImage, 0, 0, helpStripImage.getWidth(), helpStripImage.getHeight(), Sprite.TRANS_MIRROR_ROT180,
					(GameConfig.screenWidth - helpStripImage.getWidth()) - 2, 3 * (GameConfig.screenHeight >> 2), 0);
			// The thumb is drawn at scrollY - 5, horizontally centered on the strip.
			GameScene.graphics.drawImage(helpMenuImage, (GameConfig.screenWidth
					- (helpStripAltImage.getWidth() >> 1) - (helpMenuImage.getWidth() >> 1) - 2) - 4,
					(int) MenuScreen.scrollY - 5, 0);
			// dragging the scrollbar thumb moves the help text
			if ((MainCanvas.touchFlags & 2) != 0 && MainCanvas.dragX > 0)
				if (MainCanvas.dragY > MainCanvas.pointerStartY) {
					// pointerStartY moves to the current drag point, so each frame adds only the
					// new distance.
					scrollDelta = MainCanvas.dragY - MainCanvas.pointerStartY;
					MainCanvas.pointerStartY = MainCanvas.dragY;
					// Moving down, the thumb stops at 3H/4 - (thumb height - 15). Moving up, it
					// stops at H/4.
					if (MenuScreen.scrollY + scrollDelta < ((GameConfig.screenHeight >> 1)
							+ (GameConfig.screenHeight >> 2)) - (helpMenuImage.getHeight() - 5 - 10))
						MenuScreen.scrollY += scrollDelta;
					else
						MenuScreen.scrollY = (GameConfig.screenHeight >> 1) + (GameConfig.screenHeight >> 2)
								- (helpMenuImage.getHeight() - 5 - 10);
					// Thumb position maps to a line offset: the distance from the track top, times
					// the hidden lines (scrollLimit - H/2)/lineHeight, divided by the travel H/2 -
					// (thumb height - 15). With H 320, a thumb of 40, lineHeight 20 and text 400,
					// the travel is 135 and there are 12 hidden lines, so the thumb at the bottom
					// gives offset 12.
					scrollOffset = (int) ((MenuScreen.scrollY - (GameConfig.screenHeight >> 2))
							* ((scrollLimit - (GameConfig.screenHeight >> 1)) / GameConfig.lineHeight)
							/ ((GameConfig.screenHeight >> 1) - (helpMenuImage.getHeight() - 5 - 10)));
				} else if (MainCanvas.dragY < MainCanvas.pointerStartY) {
					scrollDelta = MainCanvas.dragY - MainCanvas.pointerStartY;
					MainCanvas.pointerStartY = MainCanvas.dragY;
					// Dragging upward clears scrollAtEnd while text remains above, so key
					// scrolling down works again.
					if (scrollAtEnd && scrollOffset > 0)
						scrollAtEnd = false;
					if (MenuScreen.scrollY + scrollDelta >= (GameConfig.screenHeight >> 2))
						MenuScreen.scrollY += scrollDelta;
					else
						MenuScreen.scrollY = GameConfig.screenHeight >> 2;
					scrollOffset = (int) ((MenuScreen.scrollY - (GameConfig.screenHeight >> 2))
							* ((scrollLimit - (GameConfig.screenHeight >> 1)) / GameConfig.lineHeight)
							/ ((GameConfig.screenHeight >> 1) - (helpMenuImage.getHeight() - 5 - 10)));
				}
			break;
		}
	}

	/**
	 * Drops every image reference. update and render read these images, so init must run again
	 * before the screen is used.
	 */
	public final void destroy() {
		backgroundImage = null;
		patternImage = null;
		arrowRightImage = null;
		backImage = null;
		pauseImage = null;
		optionSelectionImage = null;
		fillImage = null;
		targetImage = null;
		targetImageAlt = null;
		fillCountImage = null;
		transparentBgImage = null;
		jarLimitLeftImage = null;
		jarLimitRightImage = null;
		fillTypeImage = null;
		glowHighlightImage = null;
		glassImage = null;
		glassShadowImage = null;
		menuOptionsImage = null;
		glowImage = null;
		helpImage = null;
		menuImage = null;
		puzzleEndImage = null;
		goodLuckImage = null;
		helpMenuImage = null;
		helpStripImage = null;
		helpStripAltImage = null;
	}

	/**
	 * Rebuilds the level for GameConfig.puzzleIndex and GameConfig.showSolution. It clears the
	 * move count, chosen jars and running move, sets up the option rows, and returns to state 0.
	 * glassImage must already be loaded. Called from init and from the restart prompt.
	 */
	private void resetLevel() {
		resetPending = true;
		state = 0;
		activeJar = -1;
		otherJar = -1;
		moveCount = 0;
		selecting = false;
		// With a 180-pixel glass, bottomMargin is 20 and unitHeight is (180-20)/7 = 22, so seven
		// units fill the glass above the margin and a 7-unit jar is 154 pixels tall.
		bottomMargin = glassImage.getHeight() / 9;
		unitHeight = (glassImage.getHeight() - bottomMargin) / 7;
		animState = 0;
		if (!GameConfig.showSolution) {
			// Play mode offers four rows. Solution mode drops text 38, which is why
			// handleOptionInput shifts later rows by one.
			optionLabels = new int[] { 9, 38, 5, 37 };
			messageId = 48;
			optionCount = 4;
		} else if (GameConfig.showSolution) {
			optionLabels = new int[] { 9, 5, 37 };
			messageId = 27;
			optionCount = 3;
		}
		// GameConfig.puzzleIndex picks the puzzle. A value outside 0 to 2 leaves the previous capacities
		// and limits in place.
		switch (GameConfig.puzzleIndex) {
		default:
			break;

		case 0:
			targetCount = 4;
			leftJarCapacity = 5;
			rightJarCapacity = 3;
			// Puzzle 0 shows glass frames 1 and 3; puzzles 1 and 2 use frames 0 and 2.
			jarImageOffsets = new int[] { (1 * glassImage.getWidth()) >> 2, (3 * glassImage.getWidth()) >> 2 };
			jarLimits = new int[] { leftJarCapacity * unitHeight, rightJarCapacity * unitHeight };
			jarFill = new int[2];
			if (GameConfig.showSolution) {
				// Seven steps that reach 4 units using the 5-unit and 3-unit jars, traced at
				// playNextStep.
				solutionSteps = new int[] { 3, 1, 1, 2, 2, 3, 1, 2, 3, 1, 1, 2, 2, 3 };
			} else {
				solutionSteps = null;
			}
			break;

		case 1:
			targetCount = 5;
			leftJarCapacity = 7;
			rightJarCapacity = 4;
			jarImageOffsets = new int[] { (0 * glassImage.getWidth()) >> 2, (2 * glassImage.getWidth()) >> 2 };
			jarLimits = new int[] { leftJarCapacity * unitHeight, rightJarCapacity * unitHeight };
			jarFill = new int[2];
			if (GameConfig.showSolution) {
				// Eight steps that end with 5 units in the 7-unit jar, traced at playNextStep.
				solutionSteps = new int[] { 3, 2, 2, 1, 3, 2, 2, 1, 1, 3, 2, 1, 3, 2, 2, 1 };
			} else {
				solutionSteps = null;
			}
			break;

		case 2:
			targetCount = 6;
			leftJarCapacity = 7;
			rightJarCapacity = 4;
			jarImageOffsets = new int[] { (0 * glassImage.getWidth()) >> 2, (2 * glassImage.getWidth()) >> 2 };
			jarLimits = new int[] { leftJarCapacity * unitHeight, rightJarCapacity * unitHeight };
			jarFill = new int[2];
			if (GameConfig.showSolution) {
				// Puzzle 2 reuses puzzle 0's steps. With 7-unit and 4-unit jars they give {7,0},
				// {3,4}, {3,0}, {0,3}, {7,3}, {6,4}, {6,0}, which meets target 6.
				solutionSteps = new int[] { 3, 1, 1, 2, 2, 3, 1, 2, 3, 1, 1, 2, 2, 3 };
			} else {
				solutionSteps = null;
			}
			break;
		}
	}
}
