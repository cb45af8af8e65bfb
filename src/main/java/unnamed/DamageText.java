package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A damage number rising above a map position for LIFETIME frames. The digits come from image,
 * a strip of the ten glyphs 0-9 of equal width. active is true while it shows; the scene keeps
 * finished ones and reuses them with reset.
 */
public final class DamageText {

    private static final int LIFETIME = 20;

    public int amount;
    public int x, y;
    public int kind;
    public Image image;
    public boolean active;
    private int age;

    public DamageText(int amount, int x, int y, int kind, Image image) {
        this.reset(amount, x, y, kind, image);
    }

    public void reset(int amount, int x, int y, int kind, Image image) {
        this.amount = amount;
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.image = image;
        this.age = 0;
        this.active = true;
    }

    public void update() {
        // Counts only while active; after 20 frames it stops drawing and waits for reset.
        if (this.active && ++this.age >= LIFETIME) {
            this.active = false;
        }
    }

    /** Draws the number centred on x, age pixels above y, minus the view origin. */
    public void draw(Graphics g, int viewX, int viewY) {
        if (!this.active) {
            return;
        }
        // The sign is dropped, so -35 draws as "35".
        String digits = String.valueOf(Math.abs(this.amount));
        int w = this.image.getWidth() / 10;
        int h = this.image.getHeight();
        // Centres the digits, e.g. three digits of width 8 start 12 pixels left of x.
        int left = this.x - viewX - digits.length() * w / 2;
        int top = this.y - viewY - this.age;
        for (int i = 0; i < digits.length(); ++i) {
            // Each digit picks its cell in the strip: '7' starts at 7 * w.
            g.drawRegion(this.image, (digits.charAt(i) - '0') * w, 0, w, h, 0, left + i * w, top, Graphics.TOP | Graphics.LEFT);
        }
    }
}
