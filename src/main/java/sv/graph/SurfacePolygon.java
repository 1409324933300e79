package sv.graph;

import java.awt.Polygon;

/**
 * A face of a 3-D graph in screen pixels, with its centroid in model coordinates for depth
 * sorting.
 */
public class SurfacePolygon extends Polygon {

    private static final long serialVersionUID = 1L;

    /**
     * Centre of the face; its prime[2] is the depth of the face.
     */
    public Point4 centroid = new Point4();

    public int id;

    /**
     * The depth used by the sort, copied from centroid.prime[2].
     */
    public double prime2cache;

    /**
     * Pixel distance between vertices i and j, or 0 while the polygon has no such vertices.
     */
    public int get2DLength(int i, int j) {
        if (i >= npoints || j >= npoints) {
            return 0;
        }
        return (int) Math.hypot(xpoints[i] - xpoints[j], ypoints[i] - ypoints[j]);
    }
}
