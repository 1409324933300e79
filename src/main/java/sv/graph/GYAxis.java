package sv.graph;

import java.awt.Color;

/**
 * The Y axis of a graph (direction 2).
 */
public class GYAxis extends GAxis {

    private static final long serialVersionUID = 1L;

    public GYAxis() {
        direction = 2;
        label = new GLabel("", 0.03f, 0.45f, "Serif", "Bold", 0.04f, Color.black, -1.5707964f);
    }
}
