package sv.graph;

import java.awt.Color;

/**
 * The Z axis of a graph (direction 3).
 */
public class GZAxis extends GAxis {

    private static final long serialVersionUID = 1L;

    public GZAxis() {
        direction = 3;
        label = new GLabel("", 0.45f, 0.03f, "Serif", "Bold", 0.04f, Color.black, 0f);
    }
}
