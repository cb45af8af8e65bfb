package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Keeps the images of the map's image sprites, one per file name, so many sprites drawn from
 * the same picture share it. clear drops them all.
 */
public abstract class MapBase {

    private Hashtable images = new Hashtable();

    /**
     * The cache key is name as passed, so "a.png" and "/a.png" load the image twice.
     */
    public Image loadImage(String name, byte key) {
        Image image = (Image) this.images.get(name);
        if (image == null) {
            // key is not part of the cache key. A second request with another key gets the first
            // image.
            image = ResourceUtil.loadImage(name.startsWith("/") ? name : "/" + name, key);
            this.images.put(name, image);
        }
        return image;
    }

    public void clear() {
        this.images.clear();
    }
}
