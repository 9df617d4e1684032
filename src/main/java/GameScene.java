import javax.microedition.lcdui.Graphics;

/**
 * Base class for game states.
 */
public abstract class GameScene {
	
	/** The graphics. */
	public static Graphics graphics = null;
	
	/** The font. */
	public static BitmapFont font ;
	
	/** Milliseconds between the last two ticks. */
	public static int  		frameDelta = 0;
	
	/** Time of the current tick. */
	public static long	  	currentTime = 0L;
	

	public static long		lastTime 	= 0L;
	
	/** Frames counted in the current second. */
	private int frameCount   = 0;
	
	/** Milliseconds accumulated in the current second. */
	private int elapsed 	  = 0;
	
	/**
	 * Initialises the state once it has been created.
	 */
	public abstract void init();
	
	/**
	 * Destroy.
	 */
	public abstract void destroy();
	
	/**
	 * Update, called every frame.
	 */
	public abstract void update();
	
	/**
	 * Render, called every frame after update.
	 */
	public abstract void render();
	
	/**
	 * Tick timer.
	 */
	public final void tickTimer() {
		
		// Deltas are measured from the previous tick, so resetTimer must be called after a long
		// gap or the first delta includes the whole pause.
		lastTime 		= 	currentTime;
		currentTime 	= 	System.currentTimeMillis();
		frameDelta 		= 	(int)(currentTime - lastTime);
		elapsed  += frameDelta;
		frameCount += 1 ;
		
		// Keeps the remainder past one second, so a 1030 ms total leaves 30 ms toward the next
		// second.
		if(elapsed >= 1000)
		{
			elapsed 	-= 1000;
			frameCount  = 0;
		}
		
	}
	
	/**
	 * Reset timer.
	 */
	public static void resetTimer() {
		// Sets both times equal so the next tick's delta counts only time since this call.
		currentTime = System.currentTimeMillis();
		lastTime 	= currentTime;
		frameDelta 	= 0;
	}
}
