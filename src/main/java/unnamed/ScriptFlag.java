package unnamed;

/**
 * A script trigger or switch: state 0 is off (not yet fired), 1 is on.
 */
public final class ScriptFlag {
	public int state;

	public final void set(boolean on) {
		// Only 0 and 1 are ever written here.
		this.state = on ? 1 : 0;
	}
}
