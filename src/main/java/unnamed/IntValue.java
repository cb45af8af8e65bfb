/*
 * Mutable int holder; SpawnManager.lookup shares one instance per script variable id.
 */
package unnamed;

/**
 * A script variable cell.
 */
public final class IntValue {
    public int value;

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
