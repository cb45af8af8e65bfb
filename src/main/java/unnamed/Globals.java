package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The script dialog, message and script-progress state that the core and the play scene share.
 * Screen, font and key members are InputKeys' own, reached through this class as well.
 */
public final class Globals extends InputKeys {
	// The script dialog GameCore draws: one of these boxes is open at a time.
	public static boolean dialogActive;
	public static boolean confirmActive;
	public static boolean choiceActive;
	public static boolean creditsActive;
	// Text of the open box, and colors[i] starts at character colorBreaks[i] (colorBreaks[0] is 0).
	public static String[] textLines;
	public static int[] colorBreaks;
	public static int[] colors;
	public static String[] choiceOptions;
	public static String leftSoftLabel;
	public static String rightSoftLabel;
	public static int creditsX;
	public static int creditsY;
	// Timed messages (shown one at a time) and the effects drawn over the play scene.
	public static Vector messageQueue = new Vector();
	public static Vector effects = new Vector();
	public static Message currentMessage;
	public static boolean messageShowing;
	public static long messageStartTime;
	public static int messageDuration;
	// Script progress, kept in the save.
	public static int progress;
	public static int sceneProgress;
	/**
	 * All three arrays have 32 entries, each created in the static block, so no entry is null.
	 */
	public static ScriptFlag[] triggers = new ScriptFlag[32];
	public static IntValue[] counters = new IntValue[32];
	public static ScriptFlag[] switches = new ScriptFlag[32];
	// TimelineEvent by name.
	public static Hashtable timelines = new Hashtable();

	static {
		// triggers.length sizes the loop for all three arrays, so they must stay the same length.
		for (int i = 0; i < triggers.length; ++i) {
			triggers[i] = new ScriptFlag();
			switches[i] = new ScriptFlag();
			counters[i] = new IntValue();
		}
	}

	/**
	 * Drops the queued messages, the effects and any open box, so nothing of the play scene shows
	 * after it is left. Script progress stays.
	 */
	public static void releaseAll() {
		// The timelines table and the script counters are left as they are.
		messageQueue.removeAllElements();
		effects.removeAllElements();
		currentMessage = null;
		messageShowing = false;
		// With every flag false, GameCore draws no dialog, confirm, choice or credits box.
		dialogActive = confirmActive = choiceActive = creditsActive = false;
	}
}
