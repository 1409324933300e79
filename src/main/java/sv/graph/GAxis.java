package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An axis of a graph: its label, scale style (3 linear, 4 logarithmic), number
 * style (1 algebraic, 2 scientific; forced or automatic), the ticks found by
 * computeTicks, and the drawing of line, ticks, numbers and label.
 * direction is 1 for x, 2 for y, 3 for z.
 * <p>
 * Linear: tick i (firstTick..lastTick) is at i*granularity, every minorMod-th
 * one is major. Logarithmic: dmin and dmax are in log10 units; with minorMod 3
 * (1, 2, 5) or 9 (1..9) tick i counts from 0 at the decade of dmin, otherwise
 * i is the decade exponent itself.
 */
public class GAxis implements Serializable {

    private static final long serialVersionUID = 1L;

    public GLabel label;
    int direction;
    int numberStyle = Fx.ALGEBRAIC;
    int forcedNumberStyle = Fx.AUTOMATIC;
    int scaleStyle = Fx.LINEAR;
    /** Distance between neighbouring ticks; on a log axis the power of ten at the low end. */
    double granularity = 1;
    int minorMod = 1;
    int firstTick, lastTick;
    double dmin, dmax = 1;
    /** Sides that get the numbers (and the axis line). */
    boolean labelLeftBottom = true, labelRightTop = false;
    /** Tick lengths as fractions of the plot extent across the axis. */
    float majorTickLength = 0.02f, minorTickLength = 0.01f;
    boolean grid;
    /** Height of the numbers, fraction of the panel height. */
    float numberHeight = 0.025f;
    private float originalNumberHeight = -1;

    public GAxis() {
        label = new GLabel();
    }

    public int getDirection() {
        return direction;
    }

    public GLabel getLabel() {
        return label;
    }

    public void setLabel(GLabel label) {
        this.label = label;
    }

    public int getScaleStyle() {
        return scaleStyle;
    }

    public void setScaleStyle(int style) {
        scaleStyle = style;
    }

    public void setForcedNumberStyle(int style) {
        forcedNumberStyle = style;
        if (style != Fx.AUTOMATIC) {
            numberStyle = style;
        }
    }

    public void showGrid(boolean grid) {
        this.grid = grid;
    }

    public boolean getGrid() {
        return grid;
    }

    public double getDmin() {
        return dmin;
    }

    public double getDmax() {
        return dmax;
    }

    public void setDmin(double d) {
        dmin = d;
    }

    public void setDmax(double d) {
        dmax = d;
    }

    public void setMajorTickLength(float l) {
        majorTickLength = l;
    }

    public void setMinorTickLength(float l) {
        minorTickLength = l;
    }

    /** Scales the numbers; resetHeight goes back to the size before the first scaling. */
    public void scaleHeight(float factor) {
        if (originalNumberHeight < 0) {
            originalNumberHeight = numberHeight;
        }
        numberHeight *= factor;
    }

    public void resetHeight() {
        if (originalNumberHeight >= 0) {
            numberHeight = originalNumberHeight;
            originalNumberHeight = -1;
        }
    }

    private static boolean bad(float f) {
        return Float.isNaN(f) || Float.isInfinite(f);
    }

    /**
     * Finds the ticks for [min, max] on an axis pixelLength pixels long.
     * neatness 1 widens the range outward to major ticks, 0 and 2 keep it
     * (0 still widens an empty range, 2 never changes it). On a log axis a
     * min &lt;= 0 is replaced by positiveMin.
     *
     * @return the range {min, max}
     */
    public float[] computeTicks(float min, float max, float pixelLength, int neatness, float positiveMin) {
        if (scaleStyle != Fx.LOGARITHMIC) {
            return computeLinearTicks(min, max, pixelLength, neatness);
        }
        if (!(min > 0)) {
            min = positiveMin;
        }
        if (!(min > 0) || Float.isInfinite(min)) {
            min = (max > 0 && !Float.isInfinite(max)) ? max / 10 : 1;
        }
        if (!(max >= min) || Float.isInfinite(max)) {
            max = min * 10;
        }
        double lo = Math.log10(min);
        double hi = Math.log10(max);
        boolean empty = hi == lo;
        if (neatness == 1 || empty) {
            lo = Math.floor(lo);
            hi = Math.max(Math.ceil(hi), lo + 1);
        }
        dmin = lo;
        dmax = hi;
        double pixelsPerDecade = pixelLength / (hi - lo);
        minorMod = (pixelsPerDecade >= 200) ? 9 : (pixelsPerDecade >= 80) ? 3 : 1;
        if (minorMod == 1) {
            firstTick = (int) Math.ceil(lo - 1e-9);
            lastTick = (int) Math.floor(hi + 1e-9);
        } else {
            firstTick = 0;
            while (logTickValue(firstTick) < lo - 1e-9) {
                firstTick++;
            }
            lastTick = firstTick - 1;
            while (logTickValue(lastTick + 1) <= hi + 1e-9) {
                lastTick++;
            }
        }
        granularity = Math.pow(10, Math.floor(lo));
        label.exponent = 0;
        if (neatness == 1 || (empty && neatness == 0)) {
            return new float[]{(float) Math.pow(10, lo), (float) Math.pow(10, hi)};
        }
        return new float[]{min, max};
    }

    /** Position of log tick i in log10 units. */
    double logTickValue(int i) {
        if (minorMod == 3 || minorMod == 9) {
            int m = Math.floorMod(i, minorMod);
            double mantissa = (minorMod == 3) ? new int[]{1, 2, 5}[m] : m + 1;
            return Math.floor(dmin + 1e-9) + Math.floorDiv(i, minorMod) + Math.log10(mantissa);
        }
        return i;
    }

    /** The decade exponent of log tick i, as text. */
    public String getLogExponent(int tick) {
        if (minorMod == 3 || minorMod == 9) {
            return Integer.toString((int) Math.floor(dmin + 1e-9) + Math.floorDiv(tick, minorMod));
        }
        return Integer.toString(tick);
    }

    /**
     * Linear ticks: about one major tick per 90 pixels (60 on a y axis), at
     * least 4, at 1, 2 or 5 times a power of ten, with 4 or 5 minor steps.
     * See computeTicks for neatness.
     */
    public float[] computeLinearTicks(float min, float max, float pixelLength, int neatness) {
        if (bad(min)) {
            min = bad(max) ? 0 : max - 1;
        }
        if (bad(max)) {
            max = min + 1;
        }
        double lo = Math.min(min, max);
        double hi = Math.max(min, max);
        boolean empty = hi == lo;
        if (empty) {
            double pad = (lo == 0) ? 1 : Math.abs(lo) * 0.1;
            lo -= pad;
            hi += pad;
        }
        double raw = (hi - lo) / Math.max(4, pixelLength / (direction == 2 ? 60 : 90));
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / mag;
        double major = (f < 1.5) ? mag : (f < 3) ? 2 * mag : (f < 7) ? 5 * mag : 10 * mag;
        minorMod = (major / mag == 2) ? 4 : 5;
        if (neatness == 1) {
            lo = Math.floor(lo / major) * major;
            hi = Math.ceil(hi / major) * major;
        }
        granularity = major / minorMod;
        firstTick = (int) Math.ceil(lo / granularity - 1e-6);
        lastTick = (int) Math.floor(hi / granularity + 1e-6);
        dmin = lo;
        dmax = hi;
        computeNumberStyle((float) lo, (float) hi);
        if (neatness == 1 || (empty && neatness == 0)) {
            return new float[]{(float) lo, (float) hi};
        }
        return new float[]{min, max};
    }

    /**
     * Chooses the number style (scientific when the largest magnitude is
     * 10^4 or more, or below 10^-2) unless one is forced, and the common
     * exponent of the label. Infinite values leave the automatic choice as it is.
     */
    public void computeNumberStyle(float min, float max) {
        double big = Math.max(Math.abs((double) min), Math.abs((double) max));
        boolean finite = !Double.isNaN(big) && !Double.isInfinite(big);
        if (forcedNumberStyle != Fx.AUTOMATIC) {
            numberStyle = forcedNumberStyle;
        } else if (finite) {
            numberStyle = (big >= 1e4 || (big > 0 && big < 1e-2)) ? Fx.SCIENTIFIC : Fx.ALGEBRAIC;
        }
        if (numberStyle != Fx.SCIENTIFIC || big == 0) {
            label.exponent = 0;
        } else if (finite) {
            label.exponent = (int) Math.floor(Math.log10(big));
        }
    }

    /** Number of decimals of the tick numbers (of the mantissas in scientific style). */
    public int calcScale() {
        int e = (int) Math.floor(Math.log10(granularity * minorMod) + 1e-9);
        return Math.max(0, ((numberStyle == Fx.SCIENTIFIC) ? label.exponent : 0) - e);
    }

    /** Drops trailing zeros of the decimals and the sign of a zero. */
    public String fixString(String s) {
        if (s.indexOf('.') >= 0 && s.indexOf('E') < 0) {
            s = s.replaceAll("0+$", "");
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s.equals("-0") ? "0" : s;
    }

    /** Text of the linear tick value v. */
    String numberText(double v) {
        if (numberStyle == Fx.SCIENTIFIC) {
            v = v / Math.pow(10, label.exponent);
        }
        return fixString(new BigDecimal(v).setScale(calcScale(), RoundingMode.HALF_EVEN).toPlainString());
    }

    /**
     * Draws the axis line on the numbered side(s), ticks inward from both
     * edges of the plot area, grid lines, the numbers and the label.
     * viewMin and viewMax are data values (also on a log axis).
     */
    public void draw(Graphics g, Graphics2D g2, Dimension window, Rectangle2D.Float area, float viewMin, float viewMax) {
        boolean log = scaleStyle == Fx.LOGARITHMIC;
        boolean horizontal = direction != 2;
        double v0 = log ? Math.log10(viewMin) : viewMin;
        double v1 = log ? Math.log10(viewMax) : viewMax;
        Stroke stroke = g2.getStroke();
        g2.setStroke(new BasicStroke(1));
        g2.setColor(Color.black);
        float x0 = area.x, x1 = area.x + area.width, y0 = area.y, y1 = area.y + area.height;
        if (labelLeftBottom) {
            g2.draw(horizontal ? new Line2D.Float(x0, y1, x1, y1) : new Line2D.Float(x0, y0, x0, y1));
        }
        if (labelRightTop) {
            g2.draw(horizontal ? new Line2D.Float(x0, y0, x1, y0) : new Line2D.Float(x1, y0, x1, y1));
        }
        if (v1 > v0 && !Double.isInfinite(v1 - v0)) {
            Font font = new Font("Serif", Font.PLAIN, Math.max(8, Math.round(numberHeight * window.height)));
            Font small = font.deriveFont(font.getSize2D() * 0.7f);
            FontMetrics fm = g2.getFontMetrics(font);
            FontMetrics fms = g2.getFontMetrics(small);
            float across = horizontal ? area.height : area.width;
            float lastEnd = -Float.MAX_VALUE;      // end of the last number drawn, for x
            float lastP = Float.MAX_VALUE;         // position of the last number drawn, for y
            for (int i = firstTick; i <= lastTick; i++) {
                double v = log ? logTickValue(i) : i * granularity;
                double frac = (v - v0) / (v1 - v0);
                if (frac < -1e-6 || frac > 1 + 1e-6) {
                    continue;
                }
                boolean major = Math.floorMod(i, minorMod) == 0;
                float p = (float) (horizontal ? x0 + frac * area.width : y1 - frac * area.height);
                float len = (major ? majorTickLength : minorTickLength) * across;
                if (horizontal) {
                    g2.draw(new Line2D.Float(p, y1, p, y1 - len));
                    g2.draw(new Line2D.Float(p, y0, p, y0 + len));
                } else {
                    g2.draw(new Line2D.Float(x0, p, x0 + len, p));
                    g2.draw(new Line2D.Float(x1, p, x1 - len, p));
                }
                if (!major) {
                    continue;
                }
                if (grid) {
                    g2.setColor(Color.lightGray);
                    g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[]{2, 4}, 0));
                    g2.draw(horizontal ? new Line2D.Float(p, y0, p, y1) : new Line2D.Float(x0, p, x1, p));
                    g2.setStroke(new BasicStroke(1));
                    g2.setColor(Color.black);
                }
                String s = log ? "10" : numberText(v);
                String e = log ? getLogExponent(i) : "";
                int w = fm.stringWidth(s) + fms.stringWidth(e);
                if (horizontal) {
                    if (p - w / 2f < lastEnd + 4) {
                        continue;
                    }
                    lastEnd = p + w / 2f;
                    if (labelLeftBottom) {
                        drawNumber(g2, font, small, s, e, p - w / 2f, y1 + 3 + fm.getAscent());
                    }
                    if (labelRightTop) {
                        drawNumber(g2, font, small, s, e, p - w / 2f, y0 - 3 - fm.getDescent());
                    }
                } else {
                    if (lastP - p < font.getSize() * 1.2f) {
                        continue;
                    }
                    lastP = p;
                    float baseline = p + fm.getAscent() * 0.4f;
                    if (labelLeftBottom) {
                        drawNumber(g2, font, small, s, e, x0 - 4 - w, baseline);
                    }
                    if (labelRightTop) {
                        drawNumber(g2, font, small, s, e, x1 + 4, baseline);
                    }
                }
            }
        }
        g2.setStroke(stroke);
        label.draw(g, g2, window);
    }

    /** Draws s, followed by the raised exponent e in the small font. */
    private static void drawNumber(Graphics2D g2, Font font, Font small, String s, String e, float x, float y) {
        g2.setFont(font);
        g2.drawString(s, x, y);
        if (e.length() > 0) {
            float xe = x + g2.getFontMetrics().stringWidth(s);
            g2.setFont(small);
            g2.drawString(e, xe, y - font.getSize() * 0.45f);
            g2.setFont(font);
        }
    }
}
