/*
 * Runs the startup menu scene as a four-state machine. State 0 offers two options, and confirming
 * one sets MusicPlayer's flag and volume. States 1 and 2 each show a logo until the timer passes
 * 1200, and state 3 shows a poster with a blinking prompt until a press, which asks the canvas for
 * state 1. update handles input and advances the timer, while render draws and also performs the
 * 1→2→3 transitions. Images load in init and are dropped in destroy, and both update and render
 * need optionImage to be loaded.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen2 extends GameScene {
    /**
     * 0 is the two-option choice, 1 and 2 are the logo screens, and 3 is the poster waiting for a
     * press.
     */
    private int state;
    /**
     * Sums frameDelta; every timing threshold below compares against it.
     */
    private int timer;
    private Image logoImage;
    private Image devLogoImage;
    private Image posterImage;
    private Image arrowImage;
    private Image optionImage;
    /**
     * Blink cycle for the poster prompt: drawn while below 500, hidden until above 1000, then
     * reset.
     */
    private int posterTimer;
    /**
     * Rightward shift of the highlighted option text, growing by 7 per update up to 28.
     */
    private int slideOffset;
    /**
     * Width of the revealed selection bar, growing by 30 per update up to the image width rounded
     * down to a multiple of 30; a 170-pixel image stops at 150.
     */
    private int revealWidth;
    private int selection;
    /**
     * Set by init; the first pointer hover over an option restarts the bar animation once and
     * clears the flag.
     */
    private boolean firstEntry;

    public MenuScreen2() {
        state = 0;
        timer = 0;
        selection = 1;
        logoImage = null;
        devLogoImage = null;
        posterImage = null;
        arrowImage = null;
        optionImage = null;
        posterTimer = 0;
        slideOffset = 0;
        revealWidth = 0;
        currentTime = System.currentTimeMillis();
    }

    public final void update() {
        timer += frameDelta;
        if (slideOffset < 28) {
            slideOffset += 7;
        }
        if (revealWidth < optionImage.getWidth() - optionImage.getWidth() % 30) {
            revealWidth += 30;
        }
        if (state == 0) {
            for (int option = 0; option < 2; ++option) {
                // Option n's hit box matches its drawn bar, with top = screenHeight/2 - 2h +
                // (n+1)(h+15) - (h-26)/2; with screen height 320 and a 40-pixel image, that is 128
                // for option 0 and 183 for option 1.
                if (MainCanvas.pointerX >= (GameConfig.screenWidth >> 1) - (optionImage.getWidth() >> 1)
                        && MainCanvas.pointerX <= (GameConfig.screenWidth >> 1) + (optionImage.getWidth() >> 1)
                        && MainCanvas.pointerY >= (GameConfig.screenHeight >> 1) - 2 * optionImage.getHeight() + (option + 1)
                        * (optionImage.getHeight() + 15) - (optionImage.getHeight() - GameConfig.lineHeight >> 1)
                        && MainCanvas.pointerY <= (GameConfig.screenHeight >> 1) - 2 * optionImage.getHeight() + (option + 1)
                        * (optionImage.getHeight() + 15) - (optionImage.getHeight() - GameConfig.lineHeight >> 1)
                        + optionImage.getHeight()) {
                    selection = option;
                    if (firstEntry) {
                        slideOffset = 0;
                        revealWidth = 0;
                        firstEntry = false;
                    }

                    // Once the pointer is up, the hover becomes a confirm press, bit 0x10, and the
                    // pointer is moved off screen so it fires only once.
                    if (!GameConfig.pointerDown) {
                        MainCanvas.lastKeyMask |= 0x10;
                        MainCanvas.pointerX = -1;
                        MainCanvas.pointerY = -1;
                    }
                }
            }

            // Bits 1 and 2 each move the selection with wraparound; with two options both just
            // toggle it, and the return skips confirmation for that frame.
            if ((MainCanvas.lastKeyMask & 1) != 0) {
                slideOffset = 0;
                revealWidth = 0;
                if (selection == 0) {
                    selection = 1;
                } else {
                    --selection;
                }

                return;
            }

            if ((MainCanvas.lastKeyMask & 2) != 0) {
                slideOffset = 0;
                revealWidth = 0;
                if (selection == 1) {
                    selection = 0;
                } else {
                    ++selection;
                }

                return;
            }

            // Only bit 16 or bit 64 confirms the choice.
            if ((MainCanvas.lastKeyMask & 16) == 0 && (MainCanvas.lastKeyMask & 64) == 0) {
                return;
            }

            timer = 0;
            state = 1;
            // Option 0 turns music on at volume 50 and option 1 turns it off; the logo screens
            // follow either way.
            if (selection == 0) {
                MusicPlayer.musicEnabled = true;
                MusicPlayer.volumeLevel = 50;
            } else {
                MusicPlayer.musicEnabled = false;
            }
        } else if (state == 3) {
            // Any tap inside the screen while the pointer is up counts as a confirm press.
            if (MainCanvas.pointerX >= 0 && MainCanvas.pointerX <= GameConfig.screenWidth && MainCanvas.pointerY >= 0
                    && MainCanvas.pointerY <= GameConfig.screenHeight && !GameConfig.pointerDown) {
                MainCanvas.lastKeyMask |= 0x10;
                MainCanvas.pointerX = -1;
                MainCanvas.pointerY = -1;
            }

            if ((MainCanvas.lastKeyMask & 16) != 0 || (MainCanvas.lastKeyMask & 64) != 0) {
                timer = 0;
                // Hands control to the canvas with state 1, leaving this scene.
                GameConfig.canvas.setState(1);
            }
        }
    }

    public final void render() {
        GameScene.graphics.setColor(0);
        GameScene.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (state) {
            case 0:
                // The bar is right-aligned to the option column's right edge and grows leftward as
                // revealWidth increases, on the selected option's row.
                GameScene.graphics.drawRegion(optionImage, 0, 0, revealWidth, optionImage.getHeight(), 0, (GameConfig.screenWidth
                        >> 1) + (optionImage.getWidth() >> 1) - revealWidth, (GameConfig.screenHeight >> 1) - 2 * optionImage.getHeight() + (selection + 1)
                        * (optionImage.getHeight() + 15) - (optionImage.getHeight() - GameConfig.lineHeight >> 1), 0);
                GameScene.font.drawLineAt(0, (GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(0) >> 1), (GameConfig.screenHeight
                        >> 1) - 2 * optionImage.getHeight() + 0 * (optionImage.getHeight() + 15));

                for (int option = 0; option < 2; ++option) {
                    if (option == selection) {
                        GameScene.font.drawColorLine(option + 1, (GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(1) >> 1)
                                + slideOffset, (GameConfig.screenHeight >> 1) - 2 * optionImage.getHeight() + (option + 1) * (optionImage.getHeight()
                                + 15));
                    } else {
                        GameScene.font.drawLineAt(option + 1, (GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(1) >> 1), (GameConfig.screenHeight
                                >> 1) - 2 * optionImage.getHeight() + (option + 1) * (optionImage.getHeight() + 15));
                    }
                }

                GameScene.graphics.drawImage(arrowImage, GameConfig.screenWidth - arrowImage.getWidth(), GameConfig.screenHeight
                        - arrowImage.getHeight() - 1, 0);
                return;
            case 1:
                GameScene.graphics.drawImage(logoImage, (GameConfig.screenWidth >> 1) - (logoImage.getWidth() >> 1), (GameConfig.screenHeight >> 1)
                        - (logoImage.getHeight() >> 1), 0);
                // The logo screens advance here in render, not in update, once accumulated time
                // passes 1200.
                if (timer > 1200) {
                    timer = 0;
                    state = 2;
                }
                break;
            case 2:
                GameScene.graphics.drawImage(devLogoImage, (GameConfig.screenWidth >> 1) - (devLogoImage.getWidth() >> 1), (GameConfig.screenHeight
                        >> 1) - (devLogoImage.getHeight() >> 1), 0);
                if (timer > 1200) {
                    timer = 0;
                    // Entering state 3 marks the pointer as down, so update ignores taps there
                    // until the flag is cleared.
                    GameConfig.pointerDown = true;
                    state = 3;
                }
                break;
            case 3:
                posterTimer += frameDelta;
                GameScene.graphics.drawImage(posterImage, (GameConfig.screenWidth >> 1) - (posterImage.getWidth() >> 1), (GameConfig.screenHeight
                        >> 1) - (posterImage.getHeight() >> 1), 0);
                if (posterTimer < 500) {
                    GameScene.graphics.drawRegion(optionImage, 0, 0, optionImage.getWidth(), optionImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, (GameConfig.screenWidth >> 1)
                            - optionImage.getWidth(), (GameConfig.screenHeight >> 1) - (GameConfig.lineHeight >> 1) - (optionImage.getHeight()
                            - GameConfig.lineHeight >> 1), 0);
                    GameScene.graphics.drawRegion(optionImage, 0, 0, optionImage.getWidth(), optionImage.getHeight(), Sprite.TRANS_MIRROR, GameConfig.screenWidth >> 1,
                            (GameConfig.screenHeight >> 1) - (GameConfig.lineHeight >> 1) - (optionImage.getHeight() - GameConfig.lineHeight >> 1), 0);
                    GameScene.font.drawColorLine(27, (GameConfig.screenWidth >> 1) - (GameScene.font.measureLine(27) >> 1), (GameConfig.screenHeight
                            >> 1) - (GameConfig.lineHeight >> 1));
                } else if (posterTimer > 1000) {
                    posterTimer = 0;
                }
        }
    }

    public final void init() {
        try {
            logoImage = Image.createImage("/Mobi 3D.png");
            devLogoImage = Image.createImage("/7s_dev_Logo.png");
            posterImage = Image.createImage("/Poster.png");
            arrowImage = Image.createImage("/7s_right.png");
            optionImage = Image.createImage("/7s_Option_Selection_img.png");
            // Reached only when every image loaded; a failure is swallowed and leaves later images
            // null, so update and render need init to succeed first.
            firstEntry = true;
        } catch (Exception e) {
        }
    }

    /**
     * Drops the image references; init must run again before this scene updates or renders.
     */
    public final void destroy() {
        logoImage = null;
        devLogoImage = null;
        posterImage = null;
        arrowImage = null;
        optionImage = null;
    }
}
