package sv.graph;

import java.awt.Color;

/**
 * The X axis of a graph (direction 1).
 */
public class GXAxis extends GAxis {

    private static final long serialVersionUID = 1L;

    public GXAxis() {
        direction = 1;
        label = new GLabel("", 0.45f, 0.03f, "Serif", "Bold", 0.04f, Color.black, 0f);
    }
}
