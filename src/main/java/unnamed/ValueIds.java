package unnamed;

/**
 * Ids of the script variables the engine itself reads or writes, for SpawnManager.lookup. ids[2]
 * is the option selected in a choice box.
 */
public final class ValueIds {
    /**
     * Indexes 0 to 2; ids[2] holds the choice-option variable id.
     */
    public static int[] ids = {0, 1, 2};
}
