package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Resource loading, random numbers, text splitting and small geometry helpers.
 */
public final class ResourceUtil {

    private static final Random rng = new Random();

    /** A missing resource is an error of the build, so it fails loudly with its name. */
    public static DataInputStream openResource(String name) {
        // getResourceAsStream returns null for a missing resource.
        InputStream in = ResourceUtil.class.getResourceAsStream(name);
        if (in == null) {
            throw new RuntimeException("missing resource " + name);
        }
        return new DataInputStream(in);
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            throw new RuntimeException("missing image " + name);
        }
    }

    /**
     * Loads an image whose bytes are XORed with key; key 0 means a plain PNG.
     */
    public static Image loadImage(String name, byte key) {
        if (key == 0) {
            return loadImage(name);
        }
        try {
            InputStream in = openResource(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                // XOR with the same key restores the bytes. write keeps only the low 8 bits, so a
                // negative key's sign bits drop out.
                out.write(b ^ key);
            }
            in.close();
            byte[] data = out.toByteArray();
            return Image.createImage(data, 0, data.length);
        } catch (IOException e) {
            throw new RuntimeException("bad image " + name);
        }
    }

    /** A non-negative random int. */
    public static int random() {
        // >>> 1 clears the sign bit, giving 0 to 2^31 - 1. No input stays negative, unlike
        // Math.abs of MIN_VALUE.
        return rng.nextInt() >>> 1;
    }

    /** 0 .. n-1 */
    public static int randomBelow(int n) {
        // n must be positive. With n 0 the % throws ArithmeticException.
        return random() % n;
    }

    /** min .. max inclusive; the bounds may come in either order. */
    public static int randomRange(int min, int max) {
        if (min > max) {
            int t = min;
            min = max;
            max = t;
        }
        // Example: randomRange(5, 2) gives 2 to 5. The span max - min + 1 must stay positive as an
        // int.
        return min + random() % (max - min + 1);
    }

    public static boolean coinFlip() {
        // Tests only the lowest bit of the random int.
        return (rng.nextInt() & 1) == 0;
    }

    /** True with probability count/outOf. */
    public static boolean chance(int count, int outOf) {
        // Example: chance(3, 10) is true 30 % of the time. count 0 or less is never true, and
        // count >= outOf is always true.
        return randomBelow(outOf) < count;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // The result is truncated down: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1. dx *
        // dx overflows once |dx| exceeds 46340.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** True when (px, py) lies inside the rectangle. */
    public static boolean rectHit(int px, int py, int x, int y, int width, int height) {
        // Half-open: the right and bottom edges are outside.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // separator must not be empty, or indexOf keeps finding the same place and the loop never
        // ends.
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        // The tail is always added: "a,b," gives "a", "b" and "", and text without a separator
        // gives one element.
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Breaks text into lines no wider than width pixels in font, character by character. */
    public static String[] wrapText(Font font, String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); ++i) {
            // i > start puts at least one character on each line, even one wider than width.
            if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        // Empty text gives one empty line.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
