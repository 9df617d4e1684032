import javax.microedition.lcdui.Image;

public final class LoadingScreen implements Runnable {
	
	private Thread 		thread 		= null;
	
	private MainCanvas canvas;
	
	public volatile boolean running = false;
	
	private Image image = null;
	
	public static volatile int progress;
	
	private int	dotCount  = 0;

	public LoadingScreen(MainCanvas canvas) {

		this.canvas 	 = canvas;
		try {
			this.image = Image.createImage("/7s_loading_img.png");
		} catch (Exception e) {
		}
	}

	public final void start() {
		running  = true;
		progress = 0;
		thread = new Thread(this);
		thread.start();
	}

	public final void run() {
		while (running) {

			GameScene.graphics.setColor(0);
			GameScene.graphics.fillRect(0, 0, GameConfig.screenWidth,
					GameConfig.screenHeight);

			GameScene.font.drawLineAt(28,
					GameConfig.screenWidth >> 2, GameConfig.screenHeight >> 1);

			GameScene.graphics.setColor(0xDE0205);
			// The bar's left edge matches the image's. Its bottom sits 25 pixels above the image's
			// bottom edge, and it grows upward by progress.
			GameScene.graphics.fillRect(3*(GameConfig.screenWidth >> 2) - image.getWidth() - 5,
					(GameConfig.screenHeight >> 1)
							+ (image.getHeight() >> 1) - 25 - (progress),
					image.getWidth(), progress);
			
			GameScene.graphics.drawImage(this.image,
					3*(GameConfig.screenWidth >> 2) - image.getWidth() - 5,
					(GameConfig.screenHeight >> 1) - (image.getHeight() >> 1), 0);

			// Progress rises by 2 per frame until it is no longer below height minus 27. For a
			// 200-pixel image it stops at 174.
			if (progress < image.getHeight() - 27) {

				progress += 2;

			}

			for (int i = 0; i < dotCount; i++) {
				GameScene.font.drawGlyph((byte)14,
						(GameConfig.screenWidth>>2) 
								+ GameScene.font.measureLine(28) 
								+ 5 + i * 12,
								GameConfig.screenHeight >> 1);
			}
			// The first pass draws no dots. After that the count runs from 1 to 7 and wraps.
			dotCount++;

			if (dotCount > 7) {
				dotCount = 1;
			}

			try {

				canvas.flushGraphics();

			} catch (Exception e) {
				System.out.println("loading   " + e);
			}
		}
	}


	public final void stop() {
		running = false;
	}

	public final void dispose() {
		this.stop();
		thread = null;
		this.image = null;
		canvas     = null;
	}
}
