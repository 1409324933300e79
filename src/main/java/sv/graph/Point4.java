package sv.graph;

import java.io.Serializable;

/**
 * A homogeneous 3-D point (x, y, z, w) and its projection. transform fills prime from p and
 * leaves p unchanged, so a point can be projected again for every new view.
 */
public class Point4 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The point in model coordinates.
     */
    public double[] p = new double[4];

    /**
     * The projected point: pixels in x and y (y up), depth in z (growing toward the viewer).
     */
    public double[] prime = new double[4];

    public Point4() {
    }

    /**
     * Copies the point a[i][j][0..3].
     */
    public Point4(double[][][] a, int i, int j) {
        for (int k = 0; k < 4; k++) {
            p[k] = a[i][j][k];
        }
    }

    public void set(double x, double y, double z, double w) {
        p[0] = x;
        p[1] = y;
        p[2] = z;
        p[3] = w;
    }

    public void transform(View v) {
        v.apply(p, prime);
    }
}
