package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A sprite resource: one image, its frames and the actions that play them. Sheets are shared
 * by name; each get() must be matched by one release(), and the last release drops the sheet.
 *
 * Resource layout (DataInputStream, big-endian), e.g. "/U03":
 *   UTF   image                         image resource ("/" added when missing)
 *   short frameCount
 *   frameCount x { short x, y, width, height      region of the image
 *                  short offsetX, offsetY         top-left of the picture relative to the anchor
 *                  byte  boxCount
 *                  boxCount x { byte type; short x, y, width, height } }   relative to the anchor
 *   short actionCount
 *   actionCount x { byte  flags                   1 interactive, 2 touchable
 *                   short steps
 *                   steps x { short frame; byte ticks } }   ticks: how many updates the frame shows
 */
public final class SpriteSheet {

    /**
     * Static and keyed by resource name, so all users of a name share one sheet.
     */
    private static final Hashtable sheets = new Hashtable();

    public String name;
    public Image image;
    public Frame[] frames;
    public Frame[][] actions;
    public byte[][] ticks;
    public byte[] flags;
    private int users;

    public static SpriteSheet get(String name) {
        SpriteSheet sheet = (SpriteSheet) sheets.get(name);
        if (sheet == null) {
            sheet = new SpriteSheet();
            sheet.name = name;
            try {
                // A read failure throws before put, so no half-read sheet is ever cached.
                sheet.read(ResourceUtil.openResource(name));
            } catch (IOException e) {
                throw new RuntimeException("sprite " + name + ": " + e);
            }
            sheets.put(name, sheet);
        }
        // The count goes up for new and cached sheets alike, and each get needs one release.
        ++sheet.users;
        return sheet;
    }

    public void release() {
        // <= 0 also covers extra releases. Only image is dropped, so holders of a sheet released
        // to 0 keep frames with no image.
        if (--this.users <= 0) {
            // The next get reads the file again into a new sheet.
            sheets.remove(this.name);
            this.image = null;
        }
    }

    private void read(DataInputStream in) throws IOException {
        String imageName = in.readUTF();
        // The sheet image is always loaded as a plain PNG, never with an XOR key.
        this.image = ResourceUtil.loadImage(imageName.startsWith("/") ? imageName : "/" + imageName);
        this.frames = new Frame[in.readShort()];
        for (int i = 0; i < this.frames.length; ++i) {
            Frame f = new Frame();
            f.x = in.readShort();
            f.y = in.readShort();
            f.width = in.readShort();
            f.height = in.readShort();
            f.offsetX = in.readShort();
            f.offsetY = in.readShort();
            // The box count is a signed byte and must be 0 to 127.
            f.boxes = new Hitbox[in.readByte()];
            for (int j = 0; j < f.boxes.length; ++j) {
                f.boxes[j] = new Hitbox(in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readShort());
            }
            this.frames[i] = f;
        }
        // Counts are signed shorts, at most 32767.
        int count = in.readShort();
        this.actions = new Frame[count][];
        this.ticks = new byte[count][];
        this.flags = new byte[count];
        for (int i = 0; i < count; ++i) {
            this.flags[i] = in.readByte();
            int steps = in.readShort();
            this.actions[i] = new Frame[steps];
            this.ticks[i] = new byte[steps];
            for (int j = 0; j < steps; ++j) {
                // A step's frame index must be below frameCount. Several steps may share one Frame
                // object.
                this.actions[i][j] = this.frames[in.readShort()];
                this.ticks[i][j] = in.readByte();
            }
        }
        // read closes the stream itself, so get does not.
        in.close();
    }
}
