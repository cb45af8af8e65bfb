package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** Save sink: strings as writeUTF, ints as writeInt, read back with a DataInputStream. */
public final class StateWriter {

    private DataOutputStream out;

    public StateWriter(DataOutputStream out) {
        this.out = out;
    }

    /**
     * Written length-prefixed, so readUTF on a DataInputStream reads it back in the same order.
     */
    public void write(String value) {
        try {
            this.out.writeUTF(value);
        } catch (IOException e) {
            // An I/O failure is rethrown unchecked, so a save stops at the first write that fails.
            throw new RuntimeException("save: " + e);
        }
    }

    public void write(int value) {
        try {
            this.out.writeInt(value);
        } catch (IOException e) {
            throw new RuntimeException("save: " + e);
        }
    }
}
