public final class GameConfig {
    public static MainCanvas input = null;
    public static MusicPlayer screen = null;
    public static int screenWidth;
    public static int screenHeight;
    public static ScoreStorage resources;
    public static int timer;
    public static boolean finished;
    public static boolean running = false;
    public static int lineHeight = 26;
    public static boolean introDone = false;
}
