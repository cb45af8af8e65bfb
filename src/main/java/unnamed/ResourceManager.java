/*
 * A single lazily created instance holds the image table, so every caller of getInstance shares
 * the same Image objects; ScriptRunner.releaseCache empties it before a map loads.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images by short name ("ui09" is /ui09.png) and keeps each one until clear().
 */
public final class ResourceManager {
    private static ResourceManager instance;
    private Hashtable images = new Hashtable();

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }

        return instance;
    }

    public final Image getImage(String name) {
        Image image = (Image) this.images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name + ".png");
                this.images.put(name, image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return image;
    }

    public final void clear() {
        this.images.clear();
    }
}
