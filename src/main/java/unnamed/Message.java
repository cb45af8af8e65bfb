package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A queued one-line message (a map title, for example), shown for duration milliseconds in a
 * band across the middle of the screen. While one that waitsForKey shows, the game is held until
 * a key is pressed.
 */
public final class Message {
    public int duration = 2000;
    public boolean waitsForKey;
    private String text;

    public Message(String text, boolean waitsForKey) {
        this.text = text;
        this.waitsForKey = waitsForKey;
    }

    public final void draw(Graphics graphics) {
        // Subtraction binds before >>. Example: height 320 and font 16 give top = 304 >> 1 = 152.
        int top = InputKeys.screenHeight - InputKeys.fontHeight >> 1;
        graphics.setColor(0x000000);
        // The band reaches 4 pixels above and below the text line.
        graphics.fillRect(0, top - 4, InputKeys.screenWidth, InputKeys.fontHeight + 8);
        graphics.setFont(InputKeys.fontSmall);
        // Anchor 17 is HCENTER | TOP, so the text is centred on x = screenWidth / 2.
        TextRenderer.drawBorderedText(graphics, this.text, InputKeys.screenWidth >> 1, top, 17, 0xFFFFFF, 0x000000);
    }
}
