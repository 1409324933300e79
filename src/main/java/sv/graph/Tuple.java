/*
 * One color group inside an XYBin, holding its color, a point, how many points fell into it, and
 * their indexes.
 */
package sv.graph;

import java.awt.Color;
import java.util.Vector;

/** @see sv.graph.XYBin
*/
public class Tuple {

    float indexValue;  // data value for internal use
    int frequency;
    Color color;
    Point4 point;

    /**
     * Integer indexes of counted points, one added per point in XYBin.
     */
    Vector indexList = new Vector();

    public Tuple () {
        indexValue = 0.0f;
        frequency = 0;
    }
    
    public Tuple (float v, int f, Color c, Point4 p, int which) {
        indexValue = v;
        frequency = f;
        color = c;
        point = p;
        Integer i = new Integer (which);
        indexList.add (i);
    }

} // Tuple
