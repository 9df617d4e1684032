/*
 * Runs a menu as a small state machine and draws it: update() reads key bits and pointer fields
 * from MainCanvas, and render() draws whichever state is in currentState. States 0 (five items), 1
 * (three items) and 6 (two items) are lists. States 2 to 5 are single pages: a volume bar, a text
 * page, scrolling help and an exit prompt. A new state is only requested through pendingState, and
 * the next update() applies it before reading input. init() must run before update() or render(),
 * because both dereference the loaded images. The static scrollY is shared between key scrolling
 * in update() and drag scrolling in render().
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen extends GameScene {
    /**
     * Static, so it outlives an instance, but a new instance overwrites it on its first update()
     * because pendingState starts at 0.
     */
    public static int currentState = 0;
    public int selectedIndex = 0;
    /**
     * Holds -1 when no change is waiting. Any other value is copied into currentState on the next
     * update(), so a selection made in one tick is displayed from the following tick on.
     */
    private int pendingState = 0;
    /**
     * Number of rows in the current list, used by the wrap-around navigation and the hit-test
     * loops. Only states 0, 1 and 6 set it, so states 2 to 5 keep the count of the list they were
     * entered from.
     */
    private int itemCount = 0;
    private Image selectionImage = null;
    private Image subSelectionImage = null;
    private Image horizontalLine = null;
    private Image verticalLine = null;
    private Image arrowImage = null;
    private Image backImage = null;
    private Image backgroundImage = null;
    private Image menuOptionsImage = null;
    private Image glowImage = null;
    private Image puzzleImage = null;
    private Image helpImage = null;
    private Image helpStripOne = null;
    private Image helpStripTwo = null;
    /**
     * Row chosen in state 6 (0 or 1). selectedIndex keeps the row chosen in state 1 while state 6
     * is showing.
     */
    private int subSelectedIndex = 0;
    private int animationTick = 0;
    /**
     * Refreshed every frame in state 4 from the return value of font.drawWrapped. While it is
     * true, bit 2 cannot scroll further down, and a move up clears it first when scrollSteps is
     * above 0.
     */
    private boolean scrollLocked;
    private float scrollRange = 0.0F;
    /**
     * Scroll position of the help text, passed to font.drawWrapped. Keys change it by 1, and a
     * drag recomputes it from the thumb position scrollY.
     */
    private int scrollSteps = 0;
    /**
     * Vertical position of the help scroll thumb. Its range is a quarter of the screen height at
     * the top down to the clamp applied while dragging in render().
     */
    public static float scrollY = GameConfig.screenHeight >> 2;
    private int scrollDelta = 0;
    /**
     * Extra x shift of the highlighted row's text. It is reset to 0 on every move or selection and
     * then grows back over a few ticks.
     */
    private int cursorOffset = 0;
    /**
     * Width of the selection image drawn so far. The image's right edge stays fixed, so the
     * highlight appears to grow leftwards.
     */
    private int revealWidth = 0;
    /**
     * Distance of the four horizontal lines from their anchors. It runs back and forth between 0
     * and half the screen height.
     */
    private float bounceOffset = 0.0F;
    /**
     * Distance of the four vertical lines from their anchors. It runs back and forth between 0 and
     * half the screen width, 4 pixels per tick.
     */
    private int slideOffset = 0;
    private int bounceDirection = 0;
    private int slideDirection = 0;
    /**
     * Set on a select press and at the end of a successful init(). The next tick with the pointer
     * over a row restarts the cursor and reveal animations once, then clears the latch so a
     * resting pointer does not restart them every tick.
     */
    private boolean pressLatched = false;
   
    /**
     * Starts music through the shared player with argument 1 as soon as the menu object is built,
     * before init() has loaded any images.
     */
    public MenuScreen() {
      GameConfig.musicPlayer.play(1);
   }

    /**
     * Runs once per tick. Either it applies a pending state change and returns without animating
     * or reading input, or it advances the animations and then handles pointer hits and key bits
     * for the current state.
     */
    public final void update() {
      int touchedIndex;
      // a requested state change is applied on the next tick before any input is handled
      if (this.pendingState != -1) {
         // States 2 to 5 have no case here, so itemCount keeps its previous value when they are
         // entered.
         switch(this.pendingState) {
         case 0:
            this.itemCount = 5;
            break;
         case 1:
            this.itemCount = 3;
            break;
         case 6:
            this.itemCount = 2;
            this.subSelectedIndex = 0;
         }

         currentState = this.pendingState;
         this.pendingState = -1;
      } else {
         // Steps 0, 7, 14, 21, 28, then stays at 28 until the next reset.
         if (this.cursorOffset < 28) {
            this.cursorOffset += 7;
         }

         if (currentState != 6) {
            // The limit is the image width rounded down to a multiple of 30. For example, a width
            // of 200 gives 180, reached after six steps of 30, so revealWidth never exceeds the
            // image width.
            if (this.revealWidth < this.selectionImage.getWidth() - this.selectionImage.getWidth() % 30) {
               this.revealWidth += 30;
            }
         } else if (this.revealWidth < this.subSelectionImage.getWidth() - this.subSelectionImage.getWidth() % 30) {
            this.revealWidth += 30;
         }

         // The step is 4 scaled by height/width. Both line pairs then take (screenWidth>>1)/4
         // ticks to cross half the screen. On a 240x320 screen that is 30 ticks: the step is 5.33
         // and covers 160 pixels, while slideOffset covers 120 pixels at 4 per tick.
         switch(this.bounceDirection) {
         case 0:
            if (this.bounceOffset < GameConfig.screenHeight >> 1) {
               this.bounceOffset += 4.0F * ((float)(GameConfig.screenHeight >> 1) / (float)(GameConfig.screenWidth >> 1));
               break;
            }

            this.bounceDirection = 1;
            break;
         case 1:
            if (this.bounceOffset > 0.0F) {
               this.bounceOffset -= 4.0F * ((float)(GameConfig.screenHeight >> 1) / (float)(GameConfig.screenWidth >> 1));
               break;
            }

            this.bounceDirection = 0;
         }
      
         // The same back-and-forth as bounceOffset, but with a fixed step of 4 pixels along the
         // width.
         switch(this.slideDirection) {
         case 0:
            if (this.slideOffset < GameConfig.screenWidth >> 1) {
               this.slideOffset += 4;
               break;
            }

            this.slideDirection = 1;
            break;
         case 1:
            if (this.slideOffset > 0) {
               this.slideOffset -= 4;
               break;
            }

            this.slideDirection = 0;
         }

         switch(currentState) {
         case 0:
            // Row i's touch box matches its drawn highlight. The top is h/4 + i*(imgH+10) - ((imgH
            // - lineHeight)>>1) and the box is imgH tall; shift binds looser than minus, so the
            // halving applies to the difference. For example, h=320, imgH=40 and lineHeight=20 put
            // row 1 between 120 and 160.
            for(touchedIndex = 0; touchedIndex < this.itemCount; ++touchedIndex) {
               if (MainCanvas.pointerX >= (GameConfig.screenWidth >> 1) - (this.selectionImage.getWidth() >> 1) && MainCanvas.pointerX <= (GameConfig.screenWidth >> 1) + (this.selectionImage.getWidth() >> 1) && MainCanvas.pointerY >= (GameConfig.screenHeight >> 2) + touchedIndex * (this.selectionImage.getHeight() + 10) - (this.selectionImage.getHeight() - GameConfig.lineHeight >> 1) && MainCanvas.pointerY <= (GameConfig.screenHeight >> 2) + touchedIndex * (this.selectionImage.getHeight() + 10) - (this.selectionImage.getHeight() - GameConfig.lineHeight >> 1) + this.selectionImage.getHeight()) {
                  this.selectedIndex = touchedIndex;
                  // Resets the animations only on the first hover after a latch, so the highlight
                  // restarts when the pointer lands on a row.
                  if (this.pressLatched) {
                     this.cursorOffset = 0;
                     this.revealWidth = 0;
                     this.pressLatched = false;
                  }

                  // Once the pointer is lifted, a touch on an item acts as a select press, and the
                  // pointer is moved off screen so the same touch is not read again.
                  if (!GameConfig.pointerDown) {
                     MainCanvas.lastKeyMask |= 0x10;
                     MainCanvas.pointerX = -1;
                     MainCanvas.pointerY = -1;
                  }
               }
            }

            // Key bits are checked after the touch loop, so a select bit set there is acted on in
            // the same tick. Bit 1 moves up with wrap-around: from row 0 with five items, the
            // index goes to -1 and then to 4.
            if ((MainCanvas.lastKeyMask & 1) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               --this.selectedIndex;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = this.itemCount - 1;
               }
            } else if ((MainCanvas.lastKeyMask & 2) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               ++this.selectedIndex;
               if (this.selectedIndex >= this.itemCount) {
                  this.selectedIndex = 0;
               }
            } else if ((MainCanvas.lastKeyMask & 0x10) != 0 || (MainCanvas.lastKeyMask & 0x40) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               this.pressLatched = true;
               // Entering the help state puts the thumb at the top of its track (h/2 - h/4, which
               // is 80 on a 320-high screen) and the text at step 0.
               if (this.selectedIndex == 3) {
                  this.scrollSteps = 0;
                  scrollY = (GameConfig.screenHeight >> 1) - (GameConfig.screenHeight >> 2);
               }

               // Row i opens state i+1, so rows 0 to 4 map to states 1 to 5. selectedIndex is left
               // unchanged, so returning keeps the cursor on the same row.
               this.pendingState = this.selectedIndex + 1;
            }
            break;
         case 1:
            for(touchedIndex = 0; touchedIndex < this.itemCount; ++touchedIndex) {
               // This layout starts at h/2 - 2*imgH with a spacing of imgH+15, matching the rows
               // drawn in state 1 of render().
               if (MainCanvas.pointerX >= (GameConfig.screenWidth >> 1) - (this.selectionImage.getWidth() >> 1) && MainCanvas.pointerX <= (GameConfig.screenWidth >> 1) + (this.selectionImage.getWidth() >> 1) && MainCanvas.pointerY >= (GameConfig.screenHeight >> 1) - 2 * this.selectionImage.getHeight() + touchedIndex * (this.selectionImage.getHeight() + 15) - (this.selectionImage.getHeight() - GameConfig.lineHeight >> 1) && MainCanvas.pointerY <= (GameConfig.screenHeight >> 1) - 2 * this.selectionImage.getHeight() + touchedIndex * (this.selectionImage.getHeight() + 15) - (this.selectionImage.getHeight() - GameConfig.lineHeight >> 1) + this.selectionImage.getHeight()) {
                  this.selectedIndex = touchedIndex;
                  if (this.pressLatched) {
                     this.cursorOffset = 0;
                     this.revealWidth = 0;
                     this.pressLatched = false;
                  }

                  if (!GameConfig.pointerDown) {
                     MainCanvas.lastKeyMask |= 0x10;
                     MainCanvas.pointerX = -1;
                     MainCanvas.pointerY = -1;
                  }
               }
            }

            // Unlike state 0, this list checks bit 0x20 first. Going back resets the cursor to row
            // 0, the row that led here.
            if ((MainCanvas.lastKeyMask & 0x20) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               this.selectedIndex = 0;
               this.pendingState = 0;
            } else if ((MainCanvas.lastKeyMask & 1) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               --this.selectedIndex;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = this.itemCount - 1;
               }
            } else if ((MainCanvas.lastKeyMask & 2) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               ++this.selectedIndex;
               if (this.selectedIndex >= this.itemCount) {
                  this.selectedIndex = 0;
               }
            } else if ((MainCanvas.lastKeyMask & 0x10) != 0 || (MainCanvas.lastKeyMask & 0x40) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               this.pressLatched = true;
               // selectedIndex still holds the chosen row of this list. State 6 uses it to pick
               // its labels, and the game start copies it into GameConfig.puzzleIndex.
               this.pendingState = 6;
            }
            break;
         case 2:
            // The volume moves in steps of 25 between 0 and 100. Bit 4 lowers it and bit 8 raises
            // it, and each change restarts or stops the player.
            if ((MainCanvas.lastKeyMask & 0x20) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               this.pendingState = 0;
            } else if ((MainCanvas.lastKeyMask & 4) != 0) {
               // For example, at 25 a press takes the level to 0, which disables music and stops
               // the player. A press already at 0 changes nothing but stops the player again.
               if (MusicPlayer.volumeLevel > 0) {
                  MusicPlayer.volumeLevel -= 25;
               }

               if (MusicPlayer.volumeLevel <= 0) {
                  MusicPlayer.musicEnabled = false;
                  GameConfig.musicPlayer.stopPlayer();
               } else {
                  GameConfig.musicPlayer.resumePlayer();
               }
            } else if ((MainCanvas.lastKeyMask & 8) != 0) {
               // Raising from 0 re-enables music before the level becomes 25. At 100 the level
               // stays put, and only the resume call runs.
               if (MusicPlayer.volumeLevel <= 0) {
                  MusicPlayer.musicEnabled = true;
               }

               if (MusicPlayer.volumeLevel < 100) {
                  MusicPlayer.volumeLevel += 25;
               }

               GameConfig.musicPlayer.resumePlayer();
            }
            break;
         case 3:
            if ((MainCanvas.lastKeyMask & 0x20) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               this.pendingState = 0;
            }
            break;
         case 4:
            if ((MainCanvas.lastKeyMask & 0x20) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               this.pendingState = 0;
            } else if ((MainCanvas.lastKeyMask & 1) != 0) {
               // A move up first clears the lock when there is room to go back, so the upper
               // direction always works from step 1 or more.
               if (this.scrollLocked) {
                  if (this.scrollSteps > 0) {
                     this.scrollLocked = false;
                  }
               }

               if (!this.scrollLocked && this.scrollSteps > 0) {
                  --this.scrollSteps;
                  // The thumb moves one text line's share of its track. For example, h=320, a
                  // 30-pixel thumb, lineHeight 20 and scrollRange 460 give 150*20/300 = 10 pixels
                  // per step.
                  scrollY = scrollY - ((GameConfig.screenHeight >> 1) - this.helpImage.getHeight() + 20) * GameConfig.lineHeight / (this.scrollRange - (GameConfig.screenHeight >> 1));
               }
            } else if ((MainCanvas.lastKeyMask & 2) != 0 && !this.scrollLocked) {
               // There is no upper bound on scrollSteps other than the lock, which only render()
               // refreshes.
               ++this.scrollSteps;
               scrollY = scrollY + ((GameConfig.screenHeight >> 1) - this.helpImage.getHeight() + 20) * GameConfig.lineHeight / (this.scrollRange - (GameConfig.screenHeight >> 1));
            }
            break;
         case 5:
            if ((MainCanvas.lastKeyMask & 0x20) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               this.pendingState = 0;
            } else if ((MainCanvas.lastKeyMask & 0x10) != 0 || (MainCanvas.lastKeyMask & 0x40) != 0) {
               // Bit 0x10 or 0x40 on this page calls exitGame on the MIDlet held by MainCanvas.
               MainCanvas.midlet.exitGame();
            }
            break;
         case 6:
            for(touchedIndex = 0; touchedIndex < this.itemCount; ++touchedIndex) {
               if (MainCanvas.pointerX >= (GameConfig.screenWidth >> 1) - (font.measureLine(30 + touchedIndex) >> 1) && MainCanvas.pointerX <= (GameConfig.screenWidth >> 1) + (font.measureLine(30 + touchedIndex) >> 1) && MainCanvas.pointerY >= (GameConfig.screenHeight >> 1) - ((this.selectionImage.getHeight() >> 1) + GameConfig.lineHeight) + touchedIndex * (2 * (this.selectionImage.getHeight() >> 1) + GameConfig.lineHeight) - (this.selectionImage.getHeight() - GameConfig.lineHeight >> 1) && MainCanvas.pointerY <= (GameConfig.screenHeight >> 1) - ((this.selectionImage.getHeight() >> 1) + GameConfig.lineHeight) + touchedIndex * (2 * (this.selectionImage.getHeight() >> 1) + GameConfig.lineHeight) - (this.selectionImage.getHeight() - GameConfig.lineHeight >> 1) + this.selectionImage.getHeight()) {
                  this.subSelectedIndex = touchedIndex;
                  if (this.pressLatched) {
                     this.cursorOffset = 0;
                     this.revealWidth = 0;
                     this.pressLatched = false;
                  }

                  if (!GameConfig.pointerDown) {
                     MainCanvas.lastKeyMask |= 0x10;
                     MainCanvas.pointerX = -1;
                     MainCanvas.pointerY = -1;
                  }
               }
            }

            if ((MainCanvas.lastKeyMask & 0x20) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               // Returning to state 1 goes through pendingState, so itemCount becomes 3 again, and
               // selectedIndex still marks the row chosen earlier.
               this.pendingState = 1;
            } else if ((MainCanvas.lastKeyMask & 1) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               --this.subSelectedIndex;
               if (this.subSelectedIndex < 0) {
                  this.subSelectedIndex = this.itemCount - 1;
               }
            } else if ((MainCanvas.lastKeyMask & 2) != 0) {
               this.cursorOffset = 0;
               this.revealWidth = 0;
               ++this.subSelectedIndex;
               if (this.subSelectedIndex >= this.itemCount) {
                  this.subSelectedIndex = 0;
               }
            } else if ((MainCanvas.lastKeyMask & 0x10) != 0 || (MainCanvas.lastKeyMask & 0x40) != 0) {
               // subSelectedIndex 0 and 1 both copy the chosen item from state 1 into
               // GameConfig.puzzleIndex and differ only in the showSolution flag.
               if (this.subSelectedIndex == 0) {
                  GameConfig.puzzleIndex = this.selectedIndex;
                  GameConfig.showSolution = false;
               }

               if (this.subSelectedIndex == 1) {
                  GameConfig.puzzleIndex = this.selectedIndex;
                  GameConfig.showSolution = true;
               }

               // leave the menu and switch to the game scene
               GameConfig.musicPlayer.stopPlayer();
               GameConfig.musicPlayer.closePlayer();
               GameConfig.canvas.setState(2);
            }
         default:
         }
      }
   }

    /**
     * Called every frame: fills the background, draws the animated lines, then draws the title,
     * rows and icons for currentState. In state 4 it also applies pointer drags to the scroll
     * position.
     */
    public final void render() {
      graphics.setColor(53);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      graphics.drawImage(this.backgroundImage, (GameConfig.screenWidth >> 1) - (this.backgroundImage.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (this.backgroundImage.getHeight() >> 1), 0);
      // frameDelta accumulates into animationTick, which wraps to 0 once it passes 250.
      this.animationTick += frameDelta;
      if (this.animationTick > 250) {
         this.animationTick = 0;
      }

      // Each horizontal pair moves from the top and the bottom toward the middle while the middle
      // pair spreads outwards, so the lines cross as bounceOffset runs its cycle.
      graphics.drawImage(this.horizontalLine, (GameConfig.screenWidth >> 1) - (this.horizontalLine.getWidth() >> 1), 0 + (int)this.bounceOffset, 0);
      graphics.drawImage(this.horizontalLine, (GameConfig.screenWidth >> 1) - (this.horizontalLine.getWidth() >> 1), GameConfig.screenHeight - (int)this.bounceOffset, 0);
      graphics.drawImage(this.horizontalLine, (GameConfig.screenWidth >> 1) - (this.horizontalLine.getWidth() >> 1), (GameConfig.screenHeight >> 1) - (int)this.bounceOffset, 0);
      graphics.drawImage(this.horizontalLine, (GameConfig.screenWidth >> 1) - (this.horizontalLine.getWidth() >> 1), (GameConfig.screenHeight >> 1) + (int)this.bounceOffset, 0);
      graphics.drawImage(this.verticalLine, 0 + this.slideOffset, (GameConfig.screenHeight >> 1) - (this.verticalLine.getHeight() >> 1), 0);
      graphics.drawImage(this.verticalLine, GameConfig.screenWidth - this.slideOffset, (GameConfig.screenHeight >> 1) - (this.verticalLine.getHeight() >> 1), 0);
      graphics.drawImage(this.verticalLine, (GameConfig.screenWidth >> 1) - this.slideOffset, (GameConfig.screenHeight >> 1) - (this.verticalLine.getHeight() >> 1), 0);
      graphics.drawImage(this.verticalLine, (GameConfig.screenWidth >> 1) + this.slideOffset, (GameConfig.screenHeight >> 1) - (this.verticalLine.getHeight() >> 1), 0);
      switch(currentState) {
      case 0:
         // menuOptionsImage is five equal strips stacked vertically. States 0, 2, 3, 4 and 5 use
         // strips 0 to 4 in that order, each drawn one and a half strip heights above the quarter
         // line.
         graphics.drawRegion(this.menuOptionsImage, 0, 0 * (this.menuOptionsImage.getHeight() / 5), this.menuOptionsImage.getWidth(), 1 * (this.menuOptionsImage.getHeight() / 5), 0, (GameConfig.screenWidth >> 1) - (this.menuOptionsImage.getWidth() >> 1), (GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10, 0);
         // The glow is centred vertically on the title strip by subtracting half of (glow height
         // minus strip height).
         graphics.drawImage(this.glowImage, (GameConfig.screenWidth >> 1) - (this.glowImage.getWidth() >> 1), (GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10 - (this.glowImage.getHeight() - this.menuOptionsImage.getHeight() / 5 >> 1), 0);
         // The destination x is the image's right edge minus revealWidth, so the visible part
         // grows from the right as revealWidth increases.
         graphics.drawRegion(this.selectionImage, 0, 0, this.revealWidth, this.selectionImage.getHeight(), 0, (GameConfig.screenWidth >> 1) + (this.selectionImage.getWidth() >> 1) - this.revealWidth, (GameConfig.screenHeight >> 2) + this.selectedIndex * (this.selectionImage.getHeight() + 10) - (this.selectionImage.getHeight() - GameConfig.lineHeight >> 1), 0);

         for(int i = 0; i < this.itemCount; ++i) {
            if (i == this.selectedIndex) {
               font.drawColorLine(4 + i, (GameConfig.screenWidth >> 1) - (font.measureLine(4 + i) >> 1) + this.cursorOffset, (GameConfig.screenHeight >> 2) + i * (this.selectionImage.getHeight() + 10));
            } else {
               font.drawLineAt(4 + i,(GameConfig.screenWidth >> 1) - (font.measureLine(4 + i) >> 1), (GameConfig.screenHeight >> 2) + i * (this.selectionImage.getHeight() + 10));
            }
         }

         graphics.drawImage(this.arrowImage, GameConfig.screenWidth - this.arrowImage.getWidth(), GameConfig.screenHeight - this.arrowImage.getHeight() - 1, 0);
         break;
      case 1:
         graphics.drawRegion(this.selectionImage, 0, 0, this.revealWidth, this.selectionImage.getHeight(), 0, (GameConfig.screenWidth >> 1) + (this.selectionImage.getWidth() >> 1) - this.revealWidth, (GameConfig.screenHeight >> 1) - 2 * this.selectionImage.getHeight() + this.selectedIndex * (this.selectionImage.getHeight() + 15) - (this.selectionImage.getHeight() - GameConfig.lineHeight >> 1), 0);
         graphics.drawImage(this.puzzleImage, (GameConfig.screenWidth >> 1) - (this.puzzleImage.getWidth() >> 1), (GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10, 0);
         graphics.drawImage(this.glowImage, (GameConfig.screenWidth >> 1) - (this.glowImage.getWidth() >> 1), (GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10 - (this.glowImage.getHeight() - this.menuOptionsImage.getHeight() / 5 >> 1), 0);

         for(int i = 0; i < this.itemCount; ++i) {
            if (i == this.selectedIndex) {
               font.drawColorLine(24 + i,(GameConfig.screenWidth >> 1) - (font.measureLine(24 + i) >> 1) + this.cursorOffset,(GameConfig.screenHeight >> 1) - 2 * this.selectionImage.getHeight() + i * (this.selectionImage.getHeight() + 15));
            } else {
               font.drawLineAt(24 + i, (GameConfig.screenWidth >> 1) - (font.measureLine(24 + i) >> 1), (GameConfig.screenHeight >> 1) - 2 * this.selectionImage.getHeight() + i * (this.selectionImage.getHeight() + 15));
            }
         }

         graphics.drawImage(this.backImage, 0, GameConfig.screenHeight - this.backImage.getHeight() - 1, 0);
         graphics.drawImage(this.arrowImage, GameConfig.screenWidth - this.arrowImage.getWidth(), GameConfig.screenHeight - this.arrowImage.getHeight() - 1, 0);
         break;
      case 2:
         graphics.drawRegion(this.menuOptionsImage, 0, 1 * (this.menuOptionsImage.getHeight() / 5), this.menuOptionsImage.getWidth(), 1 * (this.menuOptionsImage.getHeight() / 5), 0, (GameConfig.screenWidth >> 1) - (this.menuOptionsImage.getWidth() >> 1), (GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10, 0);
         graphics.drawImage(this.glowImage, (GameConfig.screenWidth >> 1) - (this.glowImage.getWidth() >> 1), (GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10 - (this.glowImage.getHeight() - this.menuOptionsImage.getHeight() / 5 >> 1), 0);
         font.drawLineAt(0, (GameConfig.screenWidth >> 1) - (font.measureLine(0) >> 1),(GameConfig.screenHeight >> 1) - this.selectionImage.getHeight() * 2);
         // volume bar: filled part scales with the volume level, outline is the full range
         graphics.setColor(14549509);
         // The fill width is twice the volume level, so 100 fills the full 200-pixel outline and
         // 50 fills half of it.
         graphics.fillRoundRect((GameConfig.screenWidth >> 1) - 100, (GameConfig.screenHeight >> 1) - (this.selectionImage.getHeight() >> 1), MusicPlayer.volumeLevel * 2, 23, 30, 30);
         graphics.setColor(48112);
         graphics.drawRoundRect((GameConfig.screenWidth >> 1) - 100, (GameConfig.screenHeight >> 1) - (this.selectionImage.getHeight() >> 1) - 2, 200, 25, 30, 30);
         graphics.drawImage(this.backImage, 0, GameConfig.screenHeight - this.backImage.getHeight() - 1, 0);
         break;
      case 3:
          graphics.drawRegion(this.menuOptionsImage, 0, 2 * (this.menuOptionsImage.getHeight() / 5), this.menuOptionsImage.getWidth(), 1 * (this.menuOptionsImage.getHeight() / 5), 0, (GameConfig.screenWidth >> 1) - (this.menuOptionsImage.getWidth() >> 1),(GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10, 0);
          graphics.drawImage(this.glowImage, (GameConfig.screenWidth >> 1) - (this.glowImage.getWidth() >> 1), (GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10 - (this.glowImage.getHeight() - this.menuOptionsImage.getHeight() / 5 >> 1), 0);
          graphics.drawImage(this.backImage, 0, GameConfig.screenHeight - this.backImage.getHeight() - 1, 0);

          for(int i = 0; i < 7; ++i) {
             font.drawLineAt(15 + i, (GameConfig.screenWidth >> 1) - (font.measureLine(15 + i) >> 1), (GameConfig.screenHeight >> 2) - (GameConfig.lineHeight >> 1) + (GameConfig.lineHeight + 5) * i);
          }
          font.drawLineAt(61, (GameConfig.screenWidth >> 1) - (font.measureLine(61) >> 1), (GameConfig.screenHeight >> 2) - (GameConfig.lineHeight >> 1) + (GameConfig.lineHeight + 5) * 7);
          break;
      case 4:
         graphics.drawRegion(this.menuOptionsImage, 0, 3 * (this.menuOptionsImage.getHeight() / 5), this.menuOptionsImage.getWidth(), 1 * (this.menuOptionsImage.getHeight() / 5), 0, (GameConfig.screenWidth >> 1) - (this.menuOptionsImage.getWidth() >> 1), (GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10, 0);
         graphics.drawImage(this.glowImage, (GameConfig.screenWidth >> 1) - (this.glowImage.getWidth() >> 1), (GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10 - (this.glowImage.getHeight() - this.menuOptionsImage.getHeight() / 5 >> 1), 0);
         graphics.drawImage(this.backImage, 0, GameConfig.screenHeight - this.backImage.getHeight() - 1, 0);
         this.scrollLocked = font.drawWrapped(29, GameConfig.screenWidth >> 5, GameConfig.screenHeight >> 2, (GameConfig.screenHeight >> 1) + (GameConfig.screenHeight >> 2), this.scrollSteps);
         this.scrollRange = font.measureHeight(29, GameConfig.screenWidth >> 5);
         graphics.drawImage(this.helpStripOne, GameConfig.screenWidth - this.helpStripOne.getWidth() - 2, (GameConfig.screenHeight >> 2) - this.helpStripOne.getHeight(), 0);

         // Repeats the one-pixel-high middle piece once per row to build a track as tall as half
         // the screen, from h/4 to 3h/4.
         for(int row = 0; row < GameConfig.screenHeight >> 1; ++row) {
            graphics.drawImage(this.helpStripTwo, GameConfig.screenWidth - this.helpStripTwo.getWidth() - 2, (GameConfig.screenHeight >> 2) + row, 0);
         }

         // TRANS_MIRROR_ROT180 draws the top cap flipped to close the bottom of the strip.
         graphics.drawRegion(this.helpStripOne, 0, 0, this.helpStripOne.getWidth(), this.helpStripOne.getHeight(), Sprite.TRANS_MIRROR_ROT180, GameConfig.screenWidth - this.helpStripOne.getWidth() - 2, 3 * (GameConfig.screenHeight >> 2), 0);
         // The thumb is centred on the strip, inset 6 pixels from the screen edge, and drawn 5
         // pixels above scrollY.
         graphics.drawImage(this.helpImage, GameConfig.screenWidth - (this.helpStripTwo.getWidth() >> 1) - (this.helpImage.getWidth() >> 1) - 2 - 4, (int)scrollY - 5, 0);
         // dragging the pointer moves the scroll thumb and recomputes the text scroll position
         if ((MainCanvas.touchFlags & 2) != 0 && MainCanvas.dragX > 0) {
            if (MainCanvas.dragY > MainCanvas.pointerStartY) {
               this.scrollDelta = MainCanvas.dragY - MainCanvas.pointerStartY;
               MainCanvas.pointerStartY = MainCanvas.dragY;
               // Downward drags stop at h/2 + h/4 - (thumbH - 15). With h=320 and a 30-pixel
               // thumb, that is 225.
               if (scrollY + this.scrollDelta < (GameConfig.screenHeight >> 1) + (GameConfig.screenHeight >> 2) - (this.helpImage.getHeight() - 5 - 10)) {
                  scrollY += this.scrollDelta;
               } else {
                  scrollY = (GameConfig.screenHeight >> 1) + (GameConfig.screenHeight >> 2) - (this.helpImage.getHeight() - 5 - 10);
               }

               // Maps the thumb position back to a step count. With the same numbers and scrollY
               // at 155, this gives 75 * (300/20) / 145, which is 7.76, truncated to 7.
               this.scrollSteps = (int)((scrollY - (GameConfig.screenHeight >> 2)) * ((this.scrollRange - (GameConfig.screenHeight >> 1)) / GameConfig.lineHeight) / ((GameConfig.screenHeight >> 1) - (this.helpImage.getHeight() - 5 - 10)));
            } else if (MainCanvas.dragY < MainCanvas.pointerStartY) {
               this.scrollDelta = MainCanvas.dragY - MainCanvas.pointerStartY;
               MainCanvas.pointerStartY = MainCanvas.dragY;
               // Dragging up frees the lock in the same way as the key for moving up.
               if (this.scrollLocked && this.scrollSteps > 0) {
                  this.scrollLocked = false;
               }

               // Upward drags stop at the top of the track, a quarter of the screen height.
               if (scrollY + this.scrollDelta >= GameConfig.screenHeight >> 2) {
                  scrollY += this.scrollDelta;
               } else {
                  scrollY = GameConfig.screenHeight >> 2;
               }

               this.scrollSteps = (int)((scrollY - (GameConfig.screenHeight >> 2)) * ((this.scrollRange - (GameConfig.screenHeight >> 1)) / GameConfig.lineHeight) / ((GameConfig.screenHeight >> 1) - (this.helpImage.getHeight() - 5 - 10)));
            }
         }
         break;
      case 5:
         graphics.drawRegion(this.menuOptionsImage, 0, 4 * (this.menuOptionsImage.getHeight() / 5), this.menuOptionsImage.getWidth(), 1 * (this.menuOptionsImage.getHeight() / 5), 0, (GameConfig.screenWidth >> 1) - (this.menuOptionsImage.getWidth() >> 1), (GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10, 0);
         graphics.drawImage(this.glowImage, (GameConfig.screenWidth >> 1) - (this.glowImage.getWidth() >> 1), (GameConfig.screenHeight >> 2) - this.menuOptionsImage.getHeight() / 5 - this.menuOptionsImage.getHeight() / 10 - (this.glowImage.getHeight() - this.menuOptionsImage.getHeight() / 5 >> 1), 0);
         if (font.measureLine(11) > GameConfig.screenWidth) {
            font.drawLines(11, 5, (GameConfig.screenHeight >> 1) - 16);
         } else {
            font.drawLineAt(11, (GameConfig.screenWidth >> 1) - (font.measureLine(11) >> 1), (GameConfig.screenHeight >> 1) - (GameConfig.lineHeight >> 1));
         }

         graphics.drawImage(this.backImage, 0, GameConfig.screenHeight - this.backImage.getHeight() - 1, 0);
         graphics.drawImage(this.arrowImage, GameConfig.screenWidth - this.arrowImage.getWidth(), GameConfig.screenHeight - this.arrowImage.getHeight() - 1, 0);
         break;
      case 6:

         graphics.drawImage(this.backImage, 0, GameConfig.screenHeight - this.backImage.getHeight() - 1, 0);
         graphics.drawImage(this.arrowImage, GameConfig.screenWidth - this.arrowImage.getWidth(), GameConfig.screenHeight - this.arrowImage.getHeight() - 1, 0);
         // The highlight is anchored 10 pixels further right than in the other lists. Rows sit at
         // h/2 - (subH/2 + lineHeight) plus i*(subH + lineHeight): for example, subH 40 and
         // lineHeight 20 give 120 and 180 on a 320-high screen.
         graphics.drawRegion(this.subSelectionImage, 0, 0, this.revealWidth, this.subSelectionImage.getHeight(), 0, ((GameConfig.screenWidth >> 1) + (this.subSelectionImage.getWidth() >> 1) + 10) - this.revealWidth, (GameConfig.screenHeight >> 1) - ((this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight) + this.subSelectedIndex * (2 * (this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight) - (this.subSelectionImage.getHeight() - GameConfig.lineHeight >> 1), 0);
         switch(this.selectedIndex) {
         case 0:
            for(int i = 0; i < 2; ++i) {
               if (i == this.subSelectedIndex) {
                  font.drawColorLine(i + 30, (GameConfig.screenWidth >> 1) - (font.measureLine(i + 30) >> 1) + this.cursorOffset, (GameConfig.screenHeight >> 1) - ((this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight) + i * (2 * (this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight));
               } else {
                  font.drawLineAt(i + 30, (GameConfig.screenWidth >> 1) - (font.measureLine(i + 30) >> 1), (GameConfig.screenHeight >> 1) - ((this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight) + i * (2 * (this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight));
               }
            }

            return;
         case 1:
            for(int i = 0; i < 2; ++i) {
               if (i == this.subSelectedIndex) {
                  font.drawColorLine(i + 32, (GameConfig.screenWidth >> 1) - (font.measureLine(i + 32) >> 1) + this.cursorOffset, (GameConfig.screenHeight >> 1) - ((this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight) + i * (2 * (this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight));
               } else {
                  font.drawLineAt(i + 32, (GameConfig.screenWidth >> 1) - (font.measureLine(i + 32) >> 1), (GameConfig.screenHeight >> 1) - ((this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight) + i * (2 * (this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight));
               }
            }

            return;
         case 2:
            for(int i = 0; i < 2; ++i) {
               if (i == this.subSelectedIndex) {
                  font.drawColorLine(i + 34, (GameConfig.screenWidth >> 1) - (font.measureLine(i + 34) >> 1) + this.cursorOffset, (GameConfig.screenHeight >> 1) - ((this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight) + i * (2 * (this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight));
               } else {
                  font.drawLineAt(i + 34, (GameConfig.screenWidth >> 1) - (font.measureLine(i + 34) >> 1), (GameConfig.screenHeight >> 1) - ((this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight) + i * (2 * (this.subSelectionImage.getHeight() >> 1) + GameConfig.lineHeight));
               }
            }
         default:
            return;
         }
      }
   }

    /**
     * Loads every image the menu draws. If any load throws, the exception is printed, the images
     * not yet loaded stay null, and pressLatched is not set.
     */
    public final void init() {
      try {
         this.helpImage = Image.createImage("/helpm2.png");
         this.helpStripOne = Image.createImage("/helpStrip1.png");
         this.helpStripTwo = Image.createImage("/helpStrip2.png");
         this.selectionImage = Image.createImage("/7s_Option_Selection_img.png");
         // The same resource is loaded into a second Image, used for the state 6 highlight.
         this.subSelectionImage = Image.createImage("/7s_Option_Selection_img.png");
         this.horizontalLine = Image.createImage("/horizontalline.png");
         this.verticalLine = Image.createImage("/verticalline.png");
         this.arrowImage = Image.createImage("/7s_right.png");
         this.backImage = Image.createImage("/7s_back_img.png");
         this.backgroundImage = Image.createImage("/backGroundImg.png");
         this.menuOptionsImage = Image.createImage("/menuOptions.png");
         this.glowImage = Image.createImage("/glow.png");
         this.puzzleImage = Image.createImage("/puzzleImg.png");
         pressLatched = true;
      } catch (Exception e) {
         System.out.println("Menu Images creating exception");
         e.printStackTrace();
      }

      // A saved volume above 0 turns music back on. At 0 the flag is left as it was.
      if (MusicPlayer.volumeLevel > 0) {
         MusicPlayer.musicEnabled = true;
      }

   }

    /**
     * Drops the menu's image references so they can be reclaimed once nothing else holds them.
     * update() and render() must not run again until init() reloads them.
     */
    public final void destroy() {

      this.selectionImage = null;
      this.subSelectionImage = null;
      this.horizontalLine = null;
      this.verticalLine = null;
      this.arrowImage = null;
      this.backImage = null;
      this.backgroundImage = null;
      this.menuOptionsImage = null;
      this.glowImage = null;
      this.puzzleImage = null;
      this.helpImage = null;
      this.helpStripOne = null;
      this.helpStripTwo = null;
   }
}
