/**
 * Holds program-wide static settings shared by scenes and the font, including the screen size used
 * for layout, a 26-pixel line height matching BitmapFont's, and pointer flags.
 */
public final class GameConfig {
    public static MainCanvas canvas = null;
    public static MusicPlayer musicPlayer = null;
    public static int screenWidth;
    public static int screenHeight;
    public static ScoreStorage scoreStorage;
    public static int puzzleIndex;
    public static boolean showSolution;
    public static boolean touchActive = false;
    public static int lineHeight = 26;
    public static boolean pointerDown = false;
}
