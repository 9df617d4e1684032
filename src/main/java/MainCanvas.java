import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas {
	
	/** The midlet. */
	public static MainMIDlet	midlet;
	
	/** The state. */
	private GameScene 			state;
	
	/** The loading screen. */
	private LoadingScreen 		loadingScreen;
	
	/** Bits of the keys currently held. */
	public static	int 		keyMask 	= 0;
	
	/** Bits of the keys handed to the state for this frame. */
	public static	int		lastKeyMask = 0;
	
	/** The state id. */
	private int					stateId 	= 0;
	
	/** The phase. */
	private int 				phase;
	
	/** The pointer x. */
	public static int 			pointerX = -1;
	
	/** The pointer y. */
	public static int			 pointerY = -1;
	
	/** The pointer start x. */
	public static int 			pointerStartX = -1;
	
	/** The pointer start y. */
	public static int 			pointerStartY = -1;
	
	/** Bits of the keys pressed since the last frame. */
	private int					pendingKeys = 0;
	

	public static int       dragX = -1;
    public static int       dragY = -1;
	public static int       touchFlags = 0;
    public static float     dragAngle = 0;
	
	
	/**
	 * Instantiates a new main canvas.
	 *
	 * @param midlet the midlet
	 */
	public MainCanvas(MainMIDlet midlet) {
		// Starts in phase 5; runFrame then steps 5, 4, 2, 6 and reaches 0 for normal play.
		super(false);
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.phase  = 5;
		this.stateId = 0;
	}
		
	/**
	 * Sets the state.
	 *
	 * @param state the new state
	 */
	public final void setState( int state ) {
		// Phase 1 destroys the current state on the next frame, then phase 2 builds the one for
		// this id.
		this.stateId = state;
		this.phase   = 1;
	}
	
	/**
	 * Creates the state.
	 */
	private void createState() {
		switch (stateId) {
		case 0:
			this.state = new MenuScreen2();
			break;
			
		case 1:
			this.state = new MenuScreen();
			break;
			
		case 2:
			this.state = new PuzzleScreen();
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#sizeChanged(int, int)
	 */
	public final void sizeChanged(int w, int h) {
		GameConfig.screenWidth = w;
		GameConfig.screenHeight = h;
		GameScene.graphics = this.getGraphics();
	}
	
	/**
	 * This method pause the game.
	 */
	public final void pauseGame() {
		// Only a running state can pause; pausing during loading or setup would leave that phase
		// unfinished.
		if ( phase != 0 ) {
			return;
		}
		phase = 3; // pause
		if ( GameConfig.musicPlayer != null ) {
			GameConfig.musicPlayer.stopPlayer();
		}
	}
	

	public final void hideNotify() {
		this.pauseGame();
	}

	
	
	/**
	 * Advances the current phase by one frame.
	 */
	public final void runFrame() {
		switch (this.phase) {
		case 0:
			// Keys pressed since the last frame are handed to the state once, then cleared, so a
			// tap counts for exactly one update.
			lastKeyMask 		= this.pendingKeys;
			this.pendingKeys 	= 0;
			
		// An exception from the state is printed and the frame still flushes, so one bad frame
		// does not stop the loop.
		try {
				state.tickTimer();
				state.update();
				state.render();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 1: //destroy current state
			if (state != null) {
				if ( this.loadingScreen != null) {
					// The loading screen exists only after phase 4, so the first state is
					// destroyed and built without it.
					if ( !this.loadingScreen.running ) {
						this.loadingScreen.start();
					}
				}
				
				state.destroy();
				System.gc();
			}
			phase = 2;
			break;
			
		case 2: //create new state
			// An id other than 0, 1 or 2 leaves the previous state object in place.
			createState();
			state.init();
			phase = 6;
			this.pendingKeys = 0;
			// Returns without flushing, so this frame shows whatever was last drawn.
			return;
			
		case 3: //handle pause condition
			
			GameScene.graphics.setColor( 0 );
			GameScene.graphics.fillRect(0,0, GameConfig.screenWidth, GameConfig.screenHeight);
			
			// Text wider than the screen is wrapped from a 5 pixel margin; otherwise it is centred
			// horizontally.
			if( GameScene.font.measureLine(27) > GameConfig.screenWidth ) {
				GameScene.font.drawLines	(27,
								 			 5, (GameConfig.screenHeight >> 1) - (GameConfig.lineHeight >> 1));
			} else {
				GameScene.font.drawLineAt(27,
						  (GameConfig.screenWidth >> 1)   - (GameScene.font.measureLine(27) >> 1), 
						  (GameConfig.screenHeight >> 1)  - (GameConfig.lineHeight >> 1) );
			}
			break;
			
		case 4: //initialize data
			// Screen size and graphics must be set before the font and loading screen that draw
			// with them.
			GameConfig.screenWidth  = 	this.getWidth();
			GameConfig.screenHeight = 	this.getHeight();
			GameConfig.musicPlayer	    = 	new MusicPlayer();
			GameScene.graphics	    = 	this.getGraphics();
			GameScene.font			= 	new BitmapFont (GameScene.graphics, "7s_Font", 1);
			this.loadingScreen		= 	new LoadingScreen(this);
			phase = 2;
			break;
			
		case 5: //first frame
			phase = 4;
			break;
			
		case 6: //check loading
		
			// Id 0 skips waiting for progress and stops at once any loading screen that phase 1
			// started.
			if(stateId == 0){
            this.loadingScreen.stop();
            System.gc();
			lastKeyMask 		= 0;
            MainCanvas.pointerX = -1;
            MainCanvas.pointerY = -1;
            this.pendingKeys = 0;
            this.phase = 0;
            GameScene.resetTimer();
            }
            else if(LoadingScreen.progress >= 160 ) {
				this.loadingScreen.stop();
				System.gc();
				lastKeyMask 		= 0;
	            MainCanvas.pointerX = -1;
	            MainCanvas.pointerY = -1;
	            this.pendingKeys = 0;
				this.phase = 0;
				GameScene.resetTimer();
				if (MusicPlayer.musicEnabled) {
					GameConfig.musicPlayer.resumePlayer();
				}
				
			}
			break;
		}
		this.flushGraphics();
	}
	
	
	/**
	 * This method captures the keys pressed in the game.
	 * 
	 * @param keyCode
	 */
	public final void keyPressed(int keyCode) {
		// While paused, any key only resumes and is not passed on as input.
		if ( this.phase == 3 ) {
			if (MusicPlayer.musicEnabled) {
				GameConfig.musicPlayer.resumePlayer();
			}
			this.phase = 0;
			// Resets only the current time; the next tick's delta still spans the whole pause.
			GameScene.currentTime = System.currentTimeMillis();
			return;
		}
		switch (keyCode) {
		
		/** Soft Left */
		case -6:
		case -21:
			keyMask 	|= 0x20;
			pendingKeys |= 0x20;
			break;
			
		/** Soft Right */
		case -7:
		case -22:
			keyMask 	|= 0x40;
			pendingKeys |= 0x40;		
			break;
			
		/** # */
		case KEY_POUND:
			keyMask 	|= 0x80;
			pendingKeys |= 0x80;
			break;
			
		/** * */
		case KEY_STAR:
			keyMask 	|= 0x100;
			pendingKeys |= 0x100;
			break;
			
		/** Up */
		case -1:
		case KEY_NUM2:
			// In state 2 with PuzzleScreen.state 0, the arrow and fire keys give bit 0x200, the
			// same as key 0; digit keys 2, 4, 5, 6 and 8 keep their own bits.
			if( stateId == 2 && PuzzleScreen.state == 0 && keyCode == -1 ){
				keyMask 	 |= 0x200;
				pendingKeys  |= 0x200;		
			}else{
				keyMask 	|= 1;
				pendingKeys |= 1;
			}
			break;
			
		/** Down */
		case -2:
		case KEY_NUM8:
			if( stateId == 2 && PuzzleScreen.state == 0 && keyCode == -2 ){
				keyMask 	 |= 0x200;
				pendingKeys  |= 0x200;		
			}else{
				keyMask 	|= 2;
				pendingKeys |= 2;
			}
			break;
			
		/** Left */
		case -3:
		case KEY_NUM4:
			if( stateId == 2 && PuzzleScreen.state == 0 && keyCode == -3 ){
				keyMask 	 |= 0x200;
				pendingKeys  |= 0x200;		
			}else{
				keyMask 	|= 4;
				pendingKeys |= 4;
			}
			break;
			
		/** Right */
		case -4:
		case KEY_NUM6:
			if( stateId == 2 && PuzzleScreen.state == 0 && keyCode == -4 ){
				keyMask 	 |= 0x200;
				pendingKeys  |= 0x200;		
			}else{
				keyMask 	|= 8;
				pendingKeys |= 8;
			}
			break;
			
		/** Fire */
		case -5:
		case KEY_NUM5:
			if( stateId == 2 && PuzzleScreen.state == 0 && keyCode == -5 ){
				keyMask 	 |= 0x200;
				pendingKeys  |= 0x200;		
			}else{
				keyMask 	|= 0x10;
				pendingKeys |= 0x10;
			}
			break;
			
			/** 0 */
		case KEY_NUM0:
				keyMask 	|= 0x200;
				pendingKeys |= 0x200;
				break;
			
		/** 1 */
		case KEY_NUM1:
				keyMask 	|= 0x400;
				pendingKeys |= 0x400;
				break;
					
		/** 3 */
		case KEY_NUM3:
				keyMask 	|= 0x800;
				pendingKeys |= 0x800;
				break;
					
		/** 7 */
		case KEY_NUM7:
				keyMask 	|= 0x1000;
				pendingKeys |= 0x1000;
				break;
		/** 9 */
		case KEY_NUM9:
				keyMask 	|= 0x2000;
				pendingKeys |= 0x2000;
				break;
		
			
		default:
			break;
		}
	}
	
	/**
	 * This method captures the keys released in the game.
	 * 
	 * @param keyCode
	 */
	public final void keyReleased(int keyCode) {
		// Key code 0 does not resume from pause.
		if ( this.phase == 3 && keyCode != 0 ) {
			if (MusicPlayer.musicEnabled) {
				GameConfig.musicPlayer.resumePlayer();
			}
			this.phase 		= 0;
			GameScene.currentTime = System.currentTimeMillis();
			return;
		}
		switch (keyCode) {
		
		/** Soft Left */
		case -6:
		case -21:
			// Release flips the bit with XOR instead of clearing it, so a release without a
			// matching press sets the bit.
			keyMask ^= 0x20;
			break;
			
		/** Soft Right */
		case -7:
		case -22:
			keyMask ^= 0x40;
			break;
			
		/** # */
		case KEY_POUND:
			keyMask ^= 0x80;
			break;
			
		/** * */
		case KEY_STAR:
			keyMask ^= 0x100;
			break;
			
		/** Up */
		case -1:
		// An arrow or fire released in state 2 with PuzzleScreen.state 0 flips 0x200, the bit its
		// press set.
		case KEY_NUM2:
			keyMask ^= ( stateId == 2 && PuzzleScreen.state == 0 && keyCode == -1 ) ? 0x200 : 1;
			break;
			
		/** Down */
		case -2:
		case KEY_NUM8:
			keyMask ^= ( stateId == 2 && PuzzleScreen.state == 0 && keyCode == -2 ) ? 0x200 : 2;
			break;
			
		/** Left */
		case -3:
		case KEY_NUM4:
			keyMask ^= ( stateId == 2 && PuzzleScreen.state == 0 && keyCode == -3 ) ? 0x200 : 4;
			break;
			
		/** Right */
		case -4:
		case KEY_NUM6:
			keyMask ^= ( stateId == 2 && PuzzleScreen.state == 0 && keyCode == -4 ) ? 0x200 : 8;
			break;
			
		/** Fire */
		case -5:
		case KEY_NUM5:
			keyMask ^= ( stateId == 2 && PuzzleScreen.state == 0 && keyCode == -5 ) ? 0x200 : 0x10;
			break;
				
			/** 0 */
		case KEY_NUM0:
				keyMask 	^= 0x200;
				break;
			
		/** 1 */
		case KEY_NUM1:
				keyMask 	^= 0x400;
				break;
					
		/** 3 */
		case KEY_NUM3:
				keyMask 	^= 0x800;
				break;
							
		/** 7 */
		case KEY_NUM7:
				keyMask 	^= 0x1000;
				break;
		/** 9 */
		case KEY_NUM9:
				keyMask 	^= 0x2000;
				break;
				
		default:
			break;
		}
	}
	
	/**
	 * This method captures the pointers pressed in the game.
	 * 
	 * @param px X co-ordinate of the key pressed.
	 * @param py Y co-ordinate of the key pressed.
	 */
	public final void pointerPressed(int px, int py) {
		
		try {
			pointerX 	  = px;
			pointerY 	  = py;
			pointerStartX = px;
			pointerStartY = py;
				
			// These flags mark an active touch and are cleared again on release.
			GameConfig.touchActive   	= true;
	     	GameConfig.pointerDown 	= true;
				
				if ( phase == 3 ) {
					if (MusicPlayer.musicEnabled) {
						GameConfig.musicPlayer.resumePlayer();
					}
									
					phase = 0;
					GameScene.currentTime = System.currentTimeMillis();
					// The touch that resumes the game is discarded so it is not read as input.
					pointerStartX = pointerX = pointerStartY = pointerY = -1;
					return;
				}
				
				// Touches near the right edge, from 30 above to 80 below MenuScreen.scrollY, set
				// touch flag 2.
				if(pointerY <= MenuScreen.scrollY + 80 && pointerY >= MenuScreen.scrollY - 30 && 
						pointerX >= GameConfig.screenWidth-90 && pointerX <= GameConfig.screenWidth){
					this.touchFlags |= 2;
				}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("exception arised\t"+pointerX+"\t"+pointerY);
		}
	}
	
	/**
	 * This method captures the pointers released in the game.
	 * 
	 * @param px X co-ordinate of the key pressed.
	 * @param py Y co-ordinate of the key pressed.
	 */
	public final void pointerReleased(int px, int py) {
		// A release in the 74 by 72 pixel bottom-left corner acts as a left soft key press; the
		// bottom-right corner acts as right soft.
		if ( (pointerX >= 0 && pointerX <= 74) && (pointerY >= GameConfig.screenHeight - 72 && pointerY <= GameConfig.screenHeight ) ) {
			this.keyPressed( -6 );
			pointerY = pointerX = -1;
			GameConfig.touchActive   	= false;

		}
		
		else if( (pointerX >= (GameConfig.screenWidth-74) && pointerX <= GameConfig.screenWidth) && (pointerY >= GameConfig.screenHeight - 72 && pointerY <= GameConfig.screenHeight ) ) {
			this.keyPressed( -7 );
			pointerY = -1;
			pointerX = -1;
			GameConfig.touchActive   	= false;
		}
		GameConfig.pointerDown 	= false;
		MainCanvas.touchFlags   = 0;
		pointerStartX = pointerStartY = dragX = dragY = -1;
        dragAngle = 0;
	}
	
	/**
	 * This method captures the pointers dragged in the game.
	 * 
	 * @param px X co-ordinate of the key pressed.
	 * @param py Y co-ordinate of the key pressed.
	 */
	public final void pointerDragged(int px, int py) {
     	dragX = px;
        dragY = py;
        // The angle is taken from the drag point back toward the start, in degrees from -180 to
        // 180.
        dragAngle 	= (float)MathUtil.atan2(pointerStartX-dragX,pointerStartY-dragY);
        dragAngle 	= (float)(dragAngle * 180.0F / Math.PI);
        // Drags turn into keys only once per touch, because touchActive is cleared at the end of the
        // first drag event.
        if( GameConfig.touchActive && ( stateId != 2 || PuzzleScreen.state != 0 ) ) {
        	// Up and down come from touches that start at least 80 pixels left or right of the
        	// centre; any other angle there counts as up.
        	if(pointerX >= (GameConfig.screenWidth>>1)+(80) || pointerX <= (GameConfig.screenWidth>>1)-(80) ) {
        		if((dragAngle > 140 && dragAngle <= 180) || (dragAngle < -140 && dragAngle > -179)) {
        			this.keyPressed( -2 );
        		} else {
        			this.keyPressed( -1 );
        		}
        	}
        }
        
        if(  GameConfig.touchActive && ( stateId != 2 || PuzzleScreen.state != 0 ) ) {
        	// Angles between 40 and 140 give left, and between -40 and -140 give right.
        	if(dragAngle > 40 && dragAngle < 140) {
        		this.keyPressed( -3 );
        	} else if(dragAngle < -40 && dragAngle > -140) {
        		this.keyPressed( -4 );
        	}
        }
       GameConfig.touchActive = false;
	}
	
	/**
	 * Release.
	 */
	public final void release() {
		// Tears down the state, loading screen and player, and clears the shared GameConfig
		// references.
		midlet = null;
		if ( state != null ) {
			state.destroy();
		}
		state = null;
		if ( this.loadingScreen != null ) {
			this.loadingScreen.dispose();
		}
		this.loadingScreen = null;
		GameConfig.canvas = null;
		if ( GameConfig.musicPlayer != null ) {
			GameConfig.musicPlayer.releasePlayer();
		}
		GameConfig.musicPlayer = null;
		GameConfig.scoreStorage = null;
	}
}
