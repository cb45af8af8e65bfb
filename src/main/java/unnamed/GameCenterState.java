package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Graphics;

/**
 * The "精彩推荐" page (GameCore.extraScene): the main menu's right soft key opens it, and so does
 * confirming "游戏退出", which then sets openedFromMenu. Left soft or fire opens the game centre
 * and quits; right soft quits when openedFromMenu is set, and otherwise goes back to the menu.
 */
public final class GameCenterState implements Scene {
    public boolean openedFromMenu;
    private GameCore host;
    private String[] lines;

    public GameCenterState(GameCore host) {
        this.host = host;
    }

    public final void init() {
        // Init clears the flag, so the quit path has to set it after calling init.
        this.openedFromMenu = false;
        // Wraps to the screen width less 40, which leaves 20 px on each side to match the x of 20
        // used in paint.
        this.lines = ResourceUtil.wrapText(InputKeys.font, "更多精彩游戏，尽在游戏中心。按确定进入游戏中心（将关闭游戏程序），按返回离开。", InputKeys.screenWidth - 40);
    }

    public final void update() {
        if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
            try {
                // The address comes from the application property "GameCenterUrl". If the request
                // fails, the error is printed and the game quits anyway.
                MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.host.flushCanvas();
        } else if (InputKeys.isRightSoftPressed()) {
            if (this.openedFromMenu) {
                this.host.flushCanvas();
            } else {
                this.host.setGameState(this.host.mapState, -1, false, false, false);
            }
        }

        // Cleared every frame, so a press is never read again on the next frame.
        InputKeys.clearKeys();
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, InputKeys.screenWidth, InputKeys.screenHeight);
        graphics.setFont(InputKeys.font);
        // Anchor 17 is TOP|HCENTER.
        TextRenderer.drawBorderedText(graphics, "精彩推荐", InputKeys.screenWidth >> 1, 20, 17, 0xFFE156, 0x991C04);
        graphics.setColor(0xFFFFFF);

        for (int i = 0; i < this.lines.length; ++i) {
            TextRenderer.drawString(graphics, this.lines[i], 20, 60 + i * InputKeys.fontHeight, 20);
        }

        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which puts the labels in the two lower
        // corners.
        TextRenderer.drawString(graphics, "确定", 0, InputKeys.screenHeight, 36);
        TextRenderer.drawString(graphics, "返回", InputKeys.screenWidth, InputKeys.screenHeight, 40);
    }

    public final void releaseResources() {
        this.lines = null;
    }
}
