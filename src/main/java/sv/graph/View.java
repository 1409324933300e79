package sv.graph;

/**
 * Orthographic view of a 3-D graph. A point is rotated by phi about the vertical (y) axis, then
 * tilted by theta about the horizontal (x) axis, scaled and translated. The result is in pixels
 * with y up, and its z grows toward the viewer.
 */
public class View {

    private double cosPhi, sinPhi, cosTheta, sinTheta;

    private double xScale, yScale, zScale;

    private double tx, ty, tz;

    /**
     * @param phi rotation about the vertical axis, in radians
     * @param theta elevation, in radians; a positive angle looks down on the graph
     * @param scale pixels per model unit
     * @param xScale extra stretch of x (width over the smaller side)
     * @param yScale extra stretch of y (height over the smaller side)
     */
    public View(double phi, double theta, double scale, double xScale, double yScale) {
        cosPhi = Math.cos(phi);
        sinPhi = Math.sin(phi);
        cosTheta = Math.cos(theta);
        sinTheta = Math.sin(theta);
        this.xScale = scale * xScale;
        this.yScale = scale * yScale;
        this.zScale = scale;
    }

    public void setTranslation(double tx, double ty, double tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    /**
     * Projects the homogeneous point in into out.
     */
    public void apply(double[] in, double[] out) {
        double x1 = in[0] * cosPhi + in[2] * sinPhi;
        double z1 = -in[0] * sinPhi + in[2] * cosPhi;
        double y2 = in[1] * cosTheta - z1 * sinTheta;
        double z2 = in[1] * sinTheta + z1 * cosTheta;
        out[0] = tx + xScale * x1;
        out[1] = ty + yScale * y2;
        out[2] = tz + zScale * z2;
        out[3] = in[3];
    }
}
