/*
 * A one-line message that slides right to left near the bottom of the screen. update moves it
 * through four states, one step per tick, and draw paints it only while it moves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
	public int type;
	private int scrollX;
	private int posY;
	public int state;
	public int delay;
	public static int defaultDelay = 10;
	private String text;
	private static int scrollStep = 4;

	public ScrollingText(int type, String suffix) {
		this.type = type;
		// Type 2 puts the suffix before the table text, types 0 and 1 put it after, and any other
		// type ignores it.
		if (type == 2) {
			this.text = new StringBuffer().append(suffix)
					.append(GameConfig.warningMessageTexts[type]).toString();
		} else if (type != 0 && type != 1) {
			this.text = GameConfig.warningMessageTexts[type];
		} else {
			this.text = new StringBuffer()
					.append(GameConfig.warningMessageTexts[type])
					.append(suffix).toString();
		}
		this.scrollX = 270;
		// Centres the text vertically on y = 215, since posY is the top edge of the text.
		this.posY = 215 - (InputKeys.fontHeight >> 1);
		// With a delay of -1, state 0 never ends, because only a positive delay counts down; the
		// caller must set delay to start the scroll. A delay of 3 starts scrolling on the third
		// update.
		this.delay = -1;
		this.state = 0;
	}

	// States: 0 waiting for the delay, 1 scrolling in, 2 scrolling out, 3 done.
	public final void update() {
		switch (this.state) {
		case 0:
			if (this.delay > 0) {
				--this.delay;
				if (this.delay == 0) {
					this.state = 1;
					return;
				}
			}
			break;
		case 1:
			this.scrollX -= scrollStep;
			// Example: a 100 px text starts with its right edge at 370. At 4 px per tick, that
			// edge reaches 270 after 25 ticks and the text starts scrolling out; it then needs 55
			// more ticks until the edge is at 50.
			if (this.scrollX
					+ InputKeys.fontSmall.stringWidth(this.text) <= 270) {
				this.state = 2;
				return;
			}
			break;
		case 2:
			this.scrollX -= scrollStep;
			if (this.scrollX
					+ InputKeys.fontSmall.stringWidth(this.text) <= 50) {
				this.state = 3;
			}
		}

	}

	public final void draw(Graphics graphics) {
		if (this.state == 1 || this.state == 2) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so scrollX and posY place the text's
			// top-left corner.
			TextRenderer.drawBorderedText(graphics,
					this.text, this.scrollX, this.posY, 20,
					GameConfig.messageColor,
					GameConfig.messageEdgeColor);
		}

	}
}
