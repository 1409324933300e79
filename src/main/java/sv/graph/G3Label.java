package sv.graph;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A label anchored at a point of the 3-D unit cube. transform projects the
 * anchor and places the label there in panel fractions.
 */
public class G3Label extends GLabel {

    Point4 anchor = new Point4();

    /** Copies text and attributes of the template; the anchor is (x, y, z). */
    public G3Label(double x, double y, double z, GLabel template) {
        super(template.text, template.originX, template.originY, template.fontFamily,
                template.fontStyle, template.height, template.color, template.rotation);
        type = template.type;
        exponent = template.exponent;
        drawIndex = template.drawIndex;
        indexValue = template.indexValue;
        enforceMinHeight = template.enforceMinHeight;
        anchor.set(x, y, z, 1.0);
    }

    /** Projects the anchor with the view (y up) and moves the label there. */
    public void transform(View view, Dimension d) {
        anchor.transform(view);
        setLocation((float) (anchor.prime[0] / d.getWidth()), (float) (anchor.prime[1] / d.getHeight()));
    }

    /** Draws the text ending at the anchor, vertically centred on it. */
    public void drawCenteredRightJustify(Graphics g, Graphics2D g2, Dimension d) {
        drawRightJustify(g, g2, d, 0.0, -0.35);
    }
}
