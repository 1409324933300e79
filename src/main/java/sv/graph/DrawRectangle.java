package sv.graph;

import java.awt.geom.Rectangle2D;

/**
 * The zoom rectangle dragged over a graph. Its position and size are kept in unit coordinates:
 * fractions of the panel, with y measured from the bottom. The drag is kept inside the plot area
 * (the limit), and the rectangle gives the translation and zoom that bring it to fill the plot.
 */
public class DrawRectangle {

    /**
     * Lower-left corner and size, in fractions of the panel (y from the bottom); uw, uh >= 0.
     */
    public float ux, uy, uw, uh;

    /**
     * The point where the drag started, in the same units.
     */
    public float uOriginalx, uOriginaly;

    private float panelW = 1, panelH = 1;

    /**
     * The plot area in panel pixels, or null for the whole panel.
     */
    private Rectangle2D.Float limit;

    private boolean zoomIn = true;

    /**
     * A rectangle given in unit coordinates.
     */
    public DrawRectangle(float ux, float uy, float uw, float uh) {
        this.ux = ux;
        this.uy = uy;
        this.uw = uw;
        this.uh = uh;
        uOriginalx = ux;
        uOriginaly = uy;
    }

    /**
     * A rectangle given in panel pixels (x, y is its top-left corner, y down) on a panel of
     * panelW by panelH pixels. The drag starts at x, y.
     */
    public DrawRectangle(int x, int y, int w, int h, int panelW, int panelH) {
        this((float) x / panelW, 1f - (float) (y + h) / panelH, (float) w / panelW,
                (float) h / panelH);
        this.panelW = panelW;
        this.panelH = panelH;
        uOriginaly = 1f - (float) y / panelH;
    }

    /**
     * A copy with all the state of r.
     */
    public DrawRectangle(DrawRectangle r) {
        this(r.ux, r.uy, r.uw, r.uh);
        uOriginalx = r.uOriginalx;
        uOriginaly = r.uOriginaly;
        panelW = r.panelW;
        panelH = r.panelH;
        limit = (r.limit == null ? null : (Rectangle2D.Float) r.limit.clone());
        zoomIn = r.zoomIn;
    }

    public void setLimit(Rectangle2D.Float limit) {
        this.limit = limit;
    }

    /**
     * @param zoomIn true to zoom into the rectangle, false to zoom out by its size
     */
    public void setDirection(boolean zoomIn) {
        this.zoomIn = zoomIn;
    }

    /**
     * Stretches the rectangle from the start point to the pointer at x, y (panel pixels), kept
     * inside the limit. With shift the rectangle keeps the shape of the plot (plotW by plotH, in
     * panel fractions), so both axes zoom by the same factor.
     */
    public void setSize(int x, int y, int panelW, int panelH, float plotW, float plotH,
            boolean shift) {
        this.panelW = panelW;
        this.panelH = panelH;
        float left = 0, right = 1, bottom = 0, top = 1;
        if (limit != null) {
            left = limit.x / panelW;
            right = (limit.x + limit.width) / panelW;
            top = 1f - limit.y / panelH;
            bottom = 1f - (limit.y + limit.height) / panelH;
        }
        float cx = Math.max(left, Math.min(right, (float) x / panelW));
        float cy = Math.max(bottom, Math.min(top, 1f - (float) y / panelH));
        float dx = cx - uOriginalx;
        float dy = cy - uOriginaly;
        if (shift && plotW > 0 && plotH > 0) {
            // The larger of the two relative sizes wins, as far as the limit allows.
            float m = Math.max(Math.abs(dx) / plotW, Math.abs(dy) / plotH);
            m = Math.min(m, (dx >= 0 ? right - uOriginalx : uOriginalx - left) / plotW);
            m = Math.min(m, (dy >= 0 ? top - uOriginaly : uOriginaly - bottom) / plotH);
            dx = (dx >= 0 ? m : -m) * plotW;
            dy = (dy >= 0 ? m : -m) * plotH;
        }
        ux = Math.min(uOriginalx, uOriginalx + dx);
        uy = Math.min(uOriginaly, uOriginaly + dy);
        uw = Math.abs(dx);
        uh = Math.abs(dy);
    }

    /**
     * Zoom factors {x, y} that make the rectangle fill the plot; inverted when zooming out. An
     * axis on which the rectangle has no size (a click without a drag) gets 1.
     */
    public double[] getZoom() {
        double[] z = {1, 1};
        if (uw > 0) {
            z[0] = zoomIn ? spanX() / uw : uw / spanX();
        }
        if (uh > 0) {
            z[1] = zoomIn ? spanY() / uh : uh / spanY();
        }
        return z;
    }

    /**
     * Shift of the rectangle's centre from the plot's centre, as a fraction of the plot width; 0
     * when the rectangle has no width.
     */
    public double getTranslateX() {
        if (uw == 0) {
            return 0;
        }
        float left = (limit == null ? 0 : limit.x / panelW);
        return (ux + uw / 2.0 - (left + spanX() / 2.0)) / spanX();
    }

    /**
     * Shift of the rectangle's centre from the plot's centre, as a fraction of the plot height,
     * positive up; 0 when the rectangle has no height.
     */
    public double getTranslateY() {
        if (uh == 0) {
            return 0;
        }
        float bottom = (limit == null ? 0 : 1f - (limit.y + limit.height) / panelH);
        return (uy + uh / 2.0 - (bottom + spanY() / 2.0)) / spanY();
    }

    private float spanX() {
        return (limit == null ? 1 : limit.width / panelW);
    }

    private float spanY() {
        return (limit == null ? 1 : limit.height / panelH);
    }
}
