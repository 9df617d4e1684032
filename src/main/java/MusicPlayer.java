/*
 * Holds one MIDI player for either the menu tune or the game tune. MainCanvas reads the shared
 * musicEnabled and volumeLevel values. play() only loads and prefetches the tune. Sound starts
 * when resumePlayer() is called, and stopPlayer() halts it while the canvas is paused.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {

	public static boolean musicEnabled = false;

	private VolumeControl volumeControl;

	public static int volumeLevel = 0;

	public Player player;


	public MusicPlayer() {
	}

	/**
	 * At end of media this closes the player that raised the event and then starts the current
	 * player.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		if (event.equals(PlayerListener.END_OF_MEDIA)) {
			try {
				player.stop();
				player.deallocate();
				player.close();
				this.player.start();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * A value of 1 loads the menu tune and 2 the game tune. Any other value leaves player
	 * unchanged. A loop count of -1 repeats the tune without end. Failures are ignored.
	 */
	public final void play(int what) {
		try {
				if (what == 1) {
					player = Manager .createPlayer(getClass().getResourceAsStream(
									             "/MenuBG.mid"), "audio/midi");
					player.realize();
					player.prefetch();
					player.setLoopCount(-1);
					this.volumeControl = (VolumeControl) player
								            .getControl("VolumeControl");
				}
					    			
				if (what == 2) {
							player = Manager .createPlayer(getClass().getResourceAsStream(
										        	"/GameBG.mid"), "audio/midi");
							player.realize();
							player.prefetch();
							player.setLoopCount(-1);
							this.volumeControl = (VolumeControl) player
										            .getControl("VolumeControl");
				}

		} catch (Exception e) {
		}
	}
	
	public final void closePlayer() {
		try {
			if (player == null) {
				return;
			}
			
			player.stop();
			player.deallocate();
			player.close();
		} catch (Exception e) {
		}
	}

	public final void stopPlayer() {
		try {
			if (player == null) {
				return;
			}
			player.stop();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("stop players:");
		}
	}

	/**
	 * The volume is applied before the null check, so it is set even when no player exists.
	 */
	public final void resumePlayer() {
		try {
			if (this.volumeControl != null)
				volumeControl.setLevel(volumeLevel);

			if (player == null) {
				return;
			}
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the reference only. It does not stop or close the player.
	 */
	public final void releasePlayer() {
		player = null;
	}

}
