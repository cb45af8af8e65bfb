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
        graphics.drawRect(x, y, width, height);
    }

    /**
     * The script panel across the bottom of the screen, GameCore.panelHeight high: black with a
     * white frame. The dialog text is drawn on it afterwards.
     */
    public static void drawDialogBox(Graphics graphics) {
        int top = InputKeys.screenHeight - GameCore.panelHeight;
        graphics.setColor(0x000000);
        graphics.fillRect(0, top, InputKeys.screenWidth, GameCore.panelHeight);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(0, top, InputKeys.screenWidth - 1, GameCore.panelHeight - 1);
    }
}
