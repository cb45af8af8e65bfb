package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the maker platform's SMS billing dialog, which is not part of this program. It
 * sends no SMS and charges nothing: it shows the offer and, when the player leaves it with either
 * command, answers "not paid" (result 1, a failure code for GameCore) and hands the display back
 * to the game canvas. While it is up, result is -1 (no answer yet). Only a test's own call to
 * answerPaid(true) makes it answer "paid" (result 2).
 */
public class LevelDialog extends Form implements CommandListener {
    public static int result = -1;
    private static boolean paid;
    private Display display;
    private Displayable back;

    public LevelDialog(MIDlet midlet, Display display, Displayable back, int id, String option, String content, int count, int mode) {
        super(option);
        this.display = display;
        this.back = back;
        this.append(content);
        this.append("\n（本版本不含计费功能，不会扣费。）");
        this.addCommand(new Command("确定", Command.OK, 1));
        this.addCommand(new Command("返回", Command.BACK, 1));
        this.setCommandListener(this);
    }

    static void answerPaid(boolean answer) {
        paid = answer;
    }

    public void show() {
        result = -1;
        this.display.setCurrent(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        result = paid ? 2 : 1;
        this.display.setCurrent(this.back);
    }
}
