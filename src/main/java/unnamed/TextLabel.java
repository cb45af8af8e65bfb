package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font: glyph i of the glyph list is cell i of the image, counting cells left to right and
 * then row by row. Characters not in the list leave their cell empty.
 */
public final class TextLabel {
    private String glyphs;
    private int cellWidth;
    private int cellHeight;
    private Image image;

    public TextLabel(char[] glyphs, int cellWidth, int cellHeight, Image image) {
        // Kept as a String so indexOf gives a character's cell index directly.
        this.glyphs = new String(glyphs);
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.image = image;
    }

    /**
     * hAnchor is Graphics.HCENTER (1), LEFT (4) or RIGHT (8) for x; vAnchor is VCENTER (2), TOP
     * (16) or BOTTOM (32) for y.
     */
    public final void draw(Graphics graphics, String text, int x, int y, int hAnchor, int vAnchor) {
        // Every character advances one cell, so 5 characters with 8-px cells are 40 px wide.
        int width = text.length() * this.cellWidth;
        if (hAnchor == Graphics.HCENTER) {
            x -= width >> 1;
        } else if (hAnchor == Graphics.RIGHT) {
            x -= width;
        }

        if (vAnchor == Graphics.VCENTER) {
            y -= this.cellHeight >> 1;
        } else if (vAnchor == Graphics.BOTTOM) {
            y -= this.cellHeight;
        }

        // Only whole cells count: a 100x32 image with 16x16 cells gives 6 columns and 12 cells.
        int columns = this.image.getWidth() / this.cellWidth;
        int cells = columns * (this.image.getHeight() / this.cellHeight);

        for (int i = 0; i < text.length(); ++i) {
            int index = this.glyphs.indexOf(text.charAt(i));
            if (index >= 0 && index < cells) {
                // 20 is TOP | LEFT, because the anchors were already applied to x and y above.
                graphics.drawRegion(this.image, index % columns * this.cellWidth, index / columns * this.cellHeight, this.cellWidth, this.cellHeight, 0, x + i * this.cellWidth, y, 20);
            }
        }
    }

    public final void release() {
        this.image = null;
        this.glyphs = null;
    }
}
