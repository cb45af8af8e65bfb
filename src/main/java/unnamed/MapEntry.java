package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A box placed on a map by the boxes table (InputKeys.boxEntries): it joins the actors of every
 * map whose file name starts with mapName, at the centre of tile (tileX, tileY).
 *
 * Record (DataInputStream): UTF mapName; int id; short tileX; short tileY; UTF sprite; UTF name
 * (sprite "" = none, name "" = no name plate).
 */
public final class MapEntry extends Actor {

    public String mapName;

    /**
     * Reads one record. The reads must stay in the record order given above.
     */
    public void readFrom(DataInputStream in) throws IOException {
        this.mapName = in.readUTF();
        this.id = in.readInt();
        this.tileX = in.readShort();
        this.tileY = in.readShort();
        String sprite = in.readUTF();
        String name = in.readUTF();
        // An empty sprite leaves anim as it was, so the box may have no animation.
        if (sprite.length() > 0) {
            this.anim = new ImageRef(sprite);
        }
        // An empty name is stored as null, so no plate is drawn.
        this.name = name.length() > 0 ? name : null;
        // The box is made active only after the whole record is read.
        this.active = true;
    }
}
