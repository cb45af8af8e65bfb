package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Static text helpers: plain strings, text with a one-pixel outline, and the bottom script panel.
 */
public final class TextRenderer {
    public static void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws the text in outlineColor one pixel off in the eight directions, then in color on top.
     */
    public static void drawBorderedText(Graphics graphics, String text, int x, int y, int anchor, int color, int outlineColor) {
        graphics.setColor(outlineColor);

        // Eight offset copies make the outline. The centre copy is skipped here and drawn last in
        // color, so it sits on top.
        for (int dx = -1; dx <= 1; ++dx) {
            for (int dy = -1; dy <= 1; ++dy) {
                if (dx != 0 || dy != 0) {
                    graphics.drawString(text, x + dx, y + dy, anchor);
                }
            }
        }

        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * A filled box with a one-pixel frame, such as the name plate over an actor.
     */
    public static void drawPanel(Graphics graphics, int x, int y, int width, int height, int borderColor, int fillColor) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(borderColor);
        // drawRect covers width + 1 by height + 1 pixels, so the frame reaches one pixel past the
        // fill on the right and bottom.
        graphics.drawRect(x, y, width, height);
    }

    /**
     * The script panel across the bottom of the screen, GameCore.panelHeight high: black with a
     * white frame. The dialog text is drawn on it afterwards. The choice box instead stands in the
     * middle, around the question and options GameCore centres there.
     */
    public static void drawDialogBox(Graphics graphics) {
        int left = 0;
        int height = GameCore.panelHeight;
        if (Globals.choiceActive) {
            // The choice box is inset an eighth of the screen on each side. Its height holds the
            // text lines, the options and one spare line: 2 lines and 3 options at 16 px give 96
            // px.
            left = InputKeys.screenWidth >> 3;
            height = (Globals.textLines.length + Globals.choiceOptions.length + 1) * InputKeys.lineHeight;
        }
        // >> binds looser than -, so this is (screenHeight - height) / 2, which centres the box.
        int top = Globals.choiceActive ? InputKeys.screenHeight - height >> 1 : InputKeys.screenHeight - height;
        graphics.setColor(0x000000);
        graphics.fillRect(left, top, InputKeys.screenWidth - (left << 1), height);
        graphics.setColor(0xFFFFFF);
        // One less than the fill, so the frame's right and bottom edges stay inside the filled
        // area.
        graphics.drawRect(left, top, InputKeys.screenWidth - (left << 1) - 1, height - 1);
    }
}
