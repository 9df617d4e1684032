import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
    private MainMIDlet midlet;
    private String key = encryptedStrings[1];
    private static final String[] encryptedStrings = new String[]{xorDecode(toCharArrayXor("\u004a\t\u002a\u007f")), xorDecode(toCharArrayXor("\u004a\n\u002a\u007e"))};

    public SplashCanvas(MainMIDlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
    }

    public void start() {
        (new Thread(this)).start();
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    protected void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        Image image;
        if ((image = this.loadImage()) != null) {
            int i;
            if ((i = this.scale(this.getWidth())) > this.digitValue(this.key.charAt(this.digitValue(this.key.charAt(0))))) {
                int j;
                if ((j = this.scale(this.getHeight())) > this.digitValue(this.key.charAt(this.digitValue(this.key.charAt(0))))) {
                    int k;
                    if ((k = this.scale(this.digitValue(this.key.charAt(0)) * this.digitValue(this.key.charAt(1)))) == this.digitValue(this.key.charAt(this.digitValue(this.key.charAt(3))))) {
                        graphics.drawImage(image, i, j, k);
                        return;
                    }
                }
            }
        }

        this.exitMidlet();
    }

    private int scale(int value) {
        return value >> this.digitValue(this.key.charAt(this.digitValue(this.key.charAt(this.digitValue(this.key.charAt(3))))));
    }

    private Image loadImage() {
        Image image = null;

        try {
            byte[] source = this.midlet.splashImage;
            byte[] out = new byte[source.length];

            for (int i = 0; i < out.length; ++i) {
                byte decoded = (byte) (~source[i] - this.digitValue(this.key.charAt(1)));
                if (i % this.digitValue(this.key.charAt(0)) == this.digitValue(this.key.charAt(2))) {
                    ++decoded;
                }

                out[i] = decoded;
            }

            image = Image.createImage(out, 0, out.length);
        } catch (Exception e) {
            this.exitMidlet();
        }

        return image;
    }

    public int digitValue(char c) {
        return Integer.parseInt(String.valueOf(c));
    }

    private void exitMidlet() {
        this.midlet.notifyDestroyed();
    }

    public void run() {
        try {
            Thread.sleep(Long.parseLong(encryptedStrings[0]));
            this.midlet.createCanvas();
            this.midlet.showCanvas();
        } catch (Exception e) {
            this.exitMidlet();
        }

    }

    private static char[] toCharArrayXor(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'G');
        }

        return chars;
    }

    private static String xorDecode(char[] data) {
        int length = data.length;

        for (int pos = 0; length > pos; ++pos) {
            data[pos] = (char) (data[pos] ^ (pos % 5 != 0 ? (pos % 5 != 1 ? (pos % 5 != 2 ? (pos % 5 != 3 ? 71 : 79) : 26) : 57) : 120));
        }

        return new String(data);
    }
}
