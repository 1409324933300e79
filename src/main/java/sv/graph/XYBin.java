package sv.graph;

import java.awt.Color;
import java.util.Vector;

/** A bin collecting the colors of points at one x-y location.
    @see sv.graph.Tuple
*/
public class XYBin {

    float x, y;  // location of this bin

    Vector segmentV = new Vector();

    public int total = 0;  // number of points at this XYBin
    public int maxCount = 0;  // max freq of one maximally represented color
    public Point4 origin;

    /**
     * Starts with one Tuple holding this point, so total and maxCount both begin at 1.
     */
    public XYBin (float x, float y, Color color, 
                  float indexValue, int which) {

        this.x = x;
        this.y = y;
        origin = new Point4();
        Point4 p = new Point4();

        // first Tuple, frequency 1
        Tuple t = new Tuple (indexValue, 1, color, p, which);
        segmentV.add (t);
        total = 1;
        maxCount = 1;
    }
    

    /** Adds a point: counts it on the first Tuple of similar color,
        or starts a new Tuple.
        @param c is the color of the point
    */    
    public void setColor (Color c, float indexValue, int which) {

        // Colors match when every RGB channel differs by less than 60 on the 0-255 scale: (200, 0,
        // 0) joins (150, 40, 30) but not (130, 0, 0). The first matching Tuple in list order takes
        // the point and keeps its own indexValue, while the new indexValue is dropped.
        int used = 0;
        for (int i=0; i<segmentV.size(); i++) {       
            Tuple t = (Tuple) segmentV.elementAt (i);
            Color tc = t.color;
            double diff = 60.0f;  
            if (
                (  Math.abs(tc.getRed() - c.getRed()) < diff)
                && (  Math.abs(tc.getGreen() - c.getGreen()) < diff)
                && (  Math.abs(tc.getBlue() - c.getBlue()) < diff)) {
                // the same color, increment the frequency
                t.frequency++;
                
                // add which to the Tuple Vector for retrieval from the color boxes
                Integer in = new Integer (which);
                t.indexList.add (in);
                if (t.frequency > maxCount) maxCount = t.frequency;
                segmentV.setElementAt (t, i);
                used = 1;
                total++;
                break;
            }
        }

        // A new Tuple starts at frequency 1, which cannot exceed maxCount, so maxCount is left
        // unchanged.
        if (used == 0) {
            // create the Tuple, new color
            Point4 p = new Point4();
            Tuple t = new Tuple (indexValue, 1, c, p, which);
            segmentV.add (t);
            total++;
        }
    }

    
    public void print () {

        System.out.println ("XYBin: " + x +" " + y + "  nPoints = " + total + ",  nColors = " + segmentV.size ()
                                  + ",  maxCount = " + maxCount);

        for (int i=0; i<segmentV.size(); i++) {
            Tuple t = (Tuple) segmentV.elementAt (i);
            System.out.println ("  " + t.frequency + " " + t.color + " " + t.indexValue);
        }
    }

} // class XYBin
