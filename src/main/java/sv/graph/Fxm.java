package sv.graph;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A sequence of images ("Image sequence") shown one at a time in a graph cell, GraphPanel type 8.
 * It is stepped like an indexed graph; the current image is scaled to fill the panel.
 */
public class Fxm extends Fx {
    private static final long serialVersionUID = 6047180773422916525L;
    /**
     * The image files, in showing order.
     */
    File[] images;
    /**
     * Position of the shown image in images.
     */
    public int indexElement = 0;
    private transient Image image;
    private transient int imageElement = -1;

    public Fxm(String name, File[] images) {
        super(name);
        this.images = images;
    }

    /**
     * Shows the image nearest to the fraction (0..1) of the sequence.
     */
    protected void setIndexPercent(float percent) {
        if (images.length == 0) {
            return;
        }
        indexElement = (int) ((images.length - 1) * percent + .5);
        indexElement = Math.max(0, Math.min(indexElement, images.length - 1));
    }

    /**
     * Steps to the next image; past the last one it wraps to the first.
     */
    protected int incrementIndex() {
        if (images.length > 0) {
            indexElement = (indexElement + 1) % images.length;
        }
        return indexElement;
    }

    /**
     * Steps to the previous image; before the first one it wraps to the last.
     */
    protected int decrementIndex() {
        if (images.length > 0) {
            indexElement = (indexElement + images.length - 1) % images.length;
        }
        return indexElement;
    }

    protected int beginIndex() {
        return indexElement = 0;
    }

    protected int endIndex() {
        return indexElement = Math.max(0, images.length - 1);
    }

    /**
     * Draws the current image over the whole panel. The panel does not clear type-8 cells, so an
     * unreadable image clears it here.
     */
    @Override
    protected void draw(Graphics g, Graphics2D g2) {
        if (getGraphPanel() == null || images.length == 0) {
            return;
        }
        Dimension window = getGraphPanel().getSize();
        if (imageElement != indexElement) {
            try {
                image = ImageIO.read(images[indexElement]);
            } catch (IOException e) {
                System.out.println("Fxm::draw cannot read " + images[indexElement] + " " + e);
                image = null;
            }
            imageElement = indexElement;
        }
        if (image == null) {
            g2.clearRect(0, 0, window.width, window.height);
        } else {
            g2.drawImage(image, 0, 0, window.width, window.height, null);
        }
    }
}
