package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Draws the profiles of an indexed graph as a surface inside a unit cube centred on the origin:
 * x across, the profile value up and the index in depth (larger index toward the back). The
 * surface is cut into quads between neighbouring points of neighbouring profiles, which are
 * depth-sorted and filled back to front in a colour for their height. The view follows the
 * Projector that the panel's wheels turn; like StackGraph, every view change projects again.
 */
public class Surface extends Fx {

    private static final long serialVersionUID = 2794830465116394412L;

    // Pi over 180, to float precision.
    static final float degreesToRadians = 0.017453292F;

    // Estimated bytes per data point (its Point4 and its share of a quad), and the most quads
    // across or deep drawn while skipping.
    private static final int BYTES_PER_POINT = 400, SKIPPING_QUADS = 16;

    // View parameters
    float zoom = 0.5F;
    Projector projector = null;
    private boolean skipping = false;
    private boolean limitedMemory = false;
    private transient GraphFrame graphFrame;

    // Data: the padded profiles, one point per data point of each profile shown, and the bounds
    // and axis of x, the profile value and the index
    private Fxi fxi;
    private Point4[][] grid;
    private double[] lo = new double[3], hi = new double[3];
    private GAxis[] axes;

    // Projection of the last view change
    private transient SurfacePolygon[] polygons, faces;
    private transient Color[] polygonColors;
    private transient Vector<SurfaceTick> ticks;
    private transient G3Label[] axisLabels;
    private transient Dimension viewSize;

    private static final Comparator<SurfacePolygon> BACK_TO_FRONT =
            (a, b) -> Double.compare(a.prime2cache, b.prime2cache);

    // Cube corners by bits (1 = +x, 2 = +y, 4 = +z), and the corners of its six faces.
    private static final int[][] FACE_CORNERS = {
            {0, 2, 6, 4}, {1, 3, 7, 5}, {0, 1, 5, 4}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 5, 7, 6}};

    public Surface(String title, Fxi data) {
        super(title);
        plotOriginX = 0.0F;
        plotOriginY = 0.0F;
        plotWidth = 1.0F;
        plotHeight = 1.0F;
        fxi = data.toSurface();
        xAxis = fxi.xAxis;
        yAxis = fxi.yAxis;
        cg.changeGradient(0F, 1F);
        createGrid();
    }

    /**
     * Places every point of the profiles in the unit cube. If memory is short only the first
     * profiles are kept (limited memory mode); if not even two fit, ElVisMemoryException.
     */
    private void createGrid() {
        axes = new GAxis[] {fxi.xAxis, fxi.yAxis, fxi.zAxis};
        lo[0] = fxi.xAxisMinSet ? fxi.xAxisMIN : fxi.dataXMin;
        hi[0] = fxi.xAxisMaxSet ? fxi.xAxisMAX : fxi.dataXMax;
        lo[1] = fxi.yAxisMinSet ? fxi.yAxisMIN : fxi.dataYMin;
        hi[1] = fxi.yAxisMaxSet ? fxi.yAxisMAX : fxi.dataYMax;
        // The index runs over the data's profiles. The padding profiles just outside them are
        // clipped onto the first and last, so the surface drops straight to the floor.
        int steps = fxi.stepV.size();
        lo[2] = fxi.zAxisMinSet ? fxi.zAxisMIN : fxi.stepV.get(1).firstElement().index;
        hi[2] = fxi.zAxisMaxSet ? fxi.zAxisMAX : fxi.stepV.get(steps - 2).firstElement().index;

        int points = fxi.stepV.firstElement().firstElement().nPoints;
        Runtime rt = Runtime.getRuntime();
        long free = rt.maxMemory() - rt.totalMemory() + rt.freeMemory();
        long fit = free / 2 / ((long) points * BYTES_PER_POINT);
        if (fit < 2) {
            throw new ElVisMemoryException("No memory for a surface of " + points + " points");
        }
        limitedMemory = fit < steps;
        int rows = (int) Math.min(steps, fit);

        grid = new Point4[rows][];
        for (int i = 0; i < rows; i++) {
            Data1DIndex d = fxi.stepV.get(i).firstElement();
            grid[i] = new Point4[d.nPoints];
            double z = -unit(d.index, 2);
            for (int j = 0; j < d.nPoints; j++) {
                grid[i][j] = new Point4();
                grid[i][j].set(unit(d.x[j], 0), unit(d.fx[j], 1), z, 1.0);
            }
        }
    }

    /**
     * Maps a value of axis a into -0.5..0.5 (in decades on a log axis), clipped to the axis
     * bounds.
     */
    private double unit(double v, int a) {
        double min = lo[a];
        double max = hi[a];
        if (axes[a].getScaleStyle() == LOGARITHMIC) {
            v = Math.log10(v);
            min = Math.log10(min);
            max = Math.log10(max);
        }
        if (max == min) {
            return 0.0;
        }
        return Math.max(-0.5, Math.min(0.5, (v - min) / (max - min) - 0.5));
    }

    /**
     * The value of axis a at u in -0.5..0.5; the inverse of unit.
     */
    private double value(double u, int a) {
        if (axes[a].getScaleStyle() == LOGARITHMIC) {
            double min = Math.log10(lo[a]);
            return Math.pow(10.0, min + (u + 0.5) * (Math.log10(hi[a]) - min));
        }
        return lo[a] + (u + 0.5) * (hi[a] - lo[a]);
    }

    protected void setProjector(Projector projector) {
        viewChange(projector);
    }

    protected void setZoom(float f) {
        this.zoom = f;
    }

    /**
     * While skipping (a wheel, slider or mouse drag) the surface is drawn with fewer, larger quads;
     * either way the view is projected again.
     */
    public void setSkipping(boolean trueFalse) {
        skipping = trueFalse;
        viewChange(this.projector);
    }

    public boolean inLimitedMemoryMode() {
        return limitedMemory;
    }

    public void setGraphFrame(GraphFrame graphFrame) {
        this.graphFrame = graphFrame;
    }

    /**
     * Projects the cube, the surface, the ticks and the axis labels for the projector's angles,
     * the zoom and the panel size, and sorts the faces back to front.
     */
    protected void viewChange(Projector projector) {
        this.projector = projector;
        if (projector == null) {
            return;
        }
        Dimension d = (getGraphPanel() == null ? new Dimension() : getGraphPanel().getSize());
        viewSize = d;
        double width = d.width;
        double height = d.height;
        // Fallback size for a panel that has not been laid out yet.
        if (width == 0.0 || height == 0.0) {
            width = 512;
            height = 384;
        }
        double scale = Math.min(width, height) * zoom;
        View view = new View(projector.getRotationAngle() * degreesToRadians,
                projector.getElevationAngle() * degreesToRadians, scale,
                width / Math.min(width, height), height / Math.min(width, height));
        view.setTranslation(width / 2, height / 2, 0);
        int flip = (int) height - 1;

        for (Point4[] row : grid) {
            for (Point4 p : row) {
                p.transform(view);
            }
        }

        int[] rows = strided(grid.length);
        Vector<SurfacePolygon> quads = new Vector<SurfacePolygon>();
        Vector<Color> quadColors = new Vector<Color>();
        for (int r = 0; r + 1 < rows.length; r++) {
            Point4[] front = grid[rows[r]];
            Point4[] back = grid[rows[r + 1]];
            int[] cols = strided(Math.min(front.length, back.length));
            for (int c = 0; c + 1 < cols.length; c++) {
                Point4[] corners = {front[cols[c]], front[cols[c + 1]], back[cols[c + 1]],
                        back[cols[c]]};
                SurfacePolygon sp = polygon(corners, view, flip);
                sp.id = quads.size();
                quads.add(sp);
                quadColors.add(cg.dataToColor((float) (sp.centroid.p[1] + 0.5)));
            }
        }
        polygons = quads.toArray(new SurfacePolygon[quads.size()]);
        polygonColors = quadColors.toArray(new Color[quadColors.size()]);
        Arrays.sort(polygons, BACK_TO_FRONT);

        Point4[] cube = new Point4[8];
        for (int i = 0; i < 8; i++) {
            cube[i] = new Point4();
            cube[i].set((i & 1) - 0.5, ((i >> 1) & 1) - 0.5, ((i >> 2) & 1) - 0.5, 1.0);
            cube[i].transform(view);
        }
        faces = new SurfacePolygon[6];
        for (int f = 0; f < 6; f++) {
            Point4[] corners = new Point4[4];
            for (int k = 0; k < 4; k++) {
                corners[k] = cube[FACE_CORNERS[f][k]];
            }
            faces[f] = polygon(corners, view, flip);
        }
        Arrays.sort(faces, BACK_TO_FRONT);

        Dimension labelSize = new Dimension((int) width, (int) height);
        createTicks(cube);
        for (SurfaceTick t : ticks) {
            t.transform(view, labelSize);
        }
        for (G3Label l : axisLabels) {
            l.transform(view, labelSize);
        }
    }

    /**
     * The indices 0, s, 2s, ... and n - 1, with s = 1 unless skipping.
     */
    private int[] strided(int n) {
        int s = (skipping ? Math.max(1, n / SKIPPING_QUADS) : 1);
        int count = (n + s - 2) / s + 1;
        int[] idx = new int[Math.max(count, 0)];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = Math.min(i * s, n - 1);
        }
        return idx;
    }

    /**
     * The screen polygon of projected corners, with its centroid projected for its depth.
     */
    private SurfacePolygon polygon(Point4[] corners, View view, int flip) {
        SurfacePolygon sp = new SurfacePolygon();
        double[] c = new double[3];
        for (Point4 p : corners) {
            sp.addPoint((int) p.prime[0], flip - (int) p.prime[1]);
            for (int k = 0; k < 3; k++) {
                c[k] += p.p[k] / corners.length;
            }
        }
        sp.centroid.set(c[0], c[1], c[2], 1.0);
        sp.centroid.transform(view);
        sp.prime2cache = sp.centroid.prime[2];
        return sp;
    }

    /**
     * Five labelled ticks on each axis and the axis labels: x and the index along the nearer
     * bottom edges, the profile value up the vertical edge leftmost on screen.
     */
    private void createTicks(Point4[] cube) {
        double zx = (cube[4].prime[2] + cube[5].prime[2] > cube[0].prime[2] + cube[1].prime[2]
                ? 0.5 : -0.5);
        double xz = (cube[1].prime[2] + cube[5].prime[2] > cube[0].prime[2] + cube[4].prime[2]
                ? 0.5 : -0.5);
        int left = 0;
        for (int c : new int[] {1, 4, 5}) {
            if (cube[c].prime[0] < cube[left].prime[0]) {
                left = c;
            }
        }
        double ex = (left & 1) - 0.5;
        double ez = ((left >> 2) & 1) - 0.5;
        ticks = new Vector<SurfaceTick>();
        for (int i = 0; i <= 4; i++) {
            double u = i / 4.0 - 0.5;
            tick(new SurfaceTick(u, -0.5, zx),
                    zx > 0 ? SurfaceTick.X_Zpositive : SurfaceTick.X_Znegative, value(u, 0));
            tick(new SurfaceTick(ex, u, ez),
                    ex > 0 ? SurfaceTick.Y_Xpositive : SurfaceTick.Y_Xnegative, value(u, 1));
            tick(new SurfaceTick(xz, -0.5, u),
                    xz > 0 ? SurfaceTick.Z_Xpositive : SurfaceTick.Z_Xnegative, value(-u, 2));
        }
        axisLabels = new G3Label[] {new G3Label(0.0, -0.6, 1.5 * zx, fxi.xAxis.label),
                new G3Label(1.2 * ex, 0.0, 1.2 * ez, fxi.yAxis.label),
                new G3Label(1.5 * xz, -0.6, 0.0, fxi.indexLabel)};
        axisLabels[2].drawIndex = false;
        for (G3Label l : axisLabels) {
            // The ticks show whole values, so the axis exponent is left off.
            l.exponent = 0;
        }
    }

    private void tick(SurfaceTick t, int orientation, double v) {
        t.setShape(SurfaceTick.Major, orientation);
        t.label.setName(String.format("%.3g", v));
        t.drawExponent = false;
        ticks.add(t);
    }

    @Override
    protected void draw(Graphics g, Graphics2D g2) {
        if (getGraphPanel() == null) {
            return;
        }
        Dimension d = getGraphPanel().getSize();
        if (polygons == null || !d.equals(viewSize)) {
            viewChange(projector);
        }
        if (polygons == null) {
            return;
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The three farthest faces of the cube are the walls behind the surface.
        for (int f = 0; f < 3; f++) {
            g2.setColor(f == 0 ? Color.lightGray : new Color(0.9F, 0.9F, 0.9F));
            g2.fill(faces[f]);
            g2.setColor(Color.gray);
            g2.draw(faces[f]);
        }
        for (SurfacePolygon sp : polygons) {
            g2.setColor(polygonColors[sp.id]);
            g2.fill(sp);
            if (!skipping) {
                g2.setColor(Color.darkGray);
                g2.draw(sp);
            }
        }
        g2.setColor(Color.black);
        for (SurfaceTick t : ticks) {
            t.draw(g, g2, d, d.height);
        }
        for (G3Label l : axisLabels) {
            l.drawCentered(g, g2, d);
        }
        drawLabels(g, g2, d);
    }

    /**
     * Applies the editor's log settings (refused with a message for an axis with values of 0 or
     * less) and otherwise its label and legend settings.
     */
    @Override
    protected void setGraphValues(GraphEditor ge) {
        if (ge.scaleStyleChange) {
            logScale(0, ge.xLog, "X");
            logScale(1, ge.yLog, "Y");
            logScale(2, ge.zLog, "Z");
            createGrid();
            viewChange(projector);
        } else if (!ge.applyGradient) {
            // The surface has no datasets of its own, so only the label and legend branches
            // apply.
            super.setGraphValues(ge);
            if (ge.labelID == 3) {
                fxi.indexLabel.setLabel(ge.currentL);
            }
        }
    }

    private void logScale(int a, boolean log, String name) {
        if (log && lo[a] <= 0) {
            getGraphPanel().surfaceLogError(name);
            log = false;
        }
        axes[a].setScaleStyle(log ? LOGARITHMIC : LINEAR);
    }
}
