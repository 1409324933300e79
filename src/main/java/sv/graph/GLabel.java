package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import ucar.nc2.NetcdfFileWriteable;

/**
 * A text label of a graph. The origin is the left end of the baseline, in
 * fractions of the panel with y measured from the bottom; the height is a
 * fraction of the panel height and the rotation is in radians.
 * <p>
 * Stream record (big-endian, strings as int n + n bytes):
 * <code>Str text, float originX, float originY, Str fontFamily, Str fontStyle,
 * float height, int argb, float rotation, int type, int drawIndex (1/0)</code>.
 */
public class GLabel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Smallest font, in pixels, while enforceMinHeight is on. */
    static final int MIN_PIXELS = 10;

    public String text;
    public float originX, originY;
    public String fontFamily;
    public String fontStyle;
    public float height;
    public Color color;
    public float rotation;
    int type;                        // 1 title, 5 index label, 6 user label
    Fx graph;
    /** Common power of ten of an axis in scientific style, shown after the text when not 0. */
    public int exponent;
    /** When true the index value is appended to the text. */
    public boolean drawIndex;
    float indexValue = Float.NaN;
    public boolean enforceMinHeight = true;
    private float originalHeight = -1;   // height before scaleHeight, -1 when not scaled

    public GLabel() {
        this("", 0f, 0f, "Serif", "Plain", 0.03f, Color.black, 0f);
    }

    public GLabel(String text, float originX, float originY, String fontFamily, String fontStyle,
                  float height, Color color, float rotation) {
        this.text = text;
        this.originX = originX;
        this.originY = originY;
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
        this.height = height;
        this.color = color;
        this.rotation = rotation;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGraph(Fx graph) {
        this.graph = graph;
    }

    public void setName(String text) {
        this.text = text;
    }

    public void setLocation(float x, float y) {
        originX = x;
        originY = y;
    }

    public void setIndexValue(float value) {
        indexValue = value;
    }

    public void setFontStyle(String style) {
        fontStyle = style;
    }

    public float getSize() {
        return height;
    }

    /**
     * Copies text, font, height and colour of l; origin and rotation stay.
     */
    public void setLabelAttributes(GLabel l) {
        text = l.text;
        fontFamily = l.fontFamily;
        fontStyle = l.fontStyle;
        height = l.height;
        color = l.color;
    }

    /**
     * Takes over all attributes of an edited label, origin and rotation included.
     */
    public void setLabel(GLabel l) {
        setLabelAttributes(l);
        originX = l.originX;
        originY = l.originY;
        rotation = l.rotation;
    }

    /** Scales the height; resetHeight goes back to the height before the first scaling. */
    public void scaleHeight(float factor) {
        if (originalHeight < 0) {
            originalHeight = height;
        }
        height *= factor;
    }

    public void resetHeight() {
        if (originalHeight >= 0) {
            height = originalHeight;
            originalHeight = -1;
        }
    }

    public String toString() {
        return text;
    }

    /** The text as drawn: with the axis exponent and the index value when set. */
    String getDrawText() {
        String s = text;
        if (exponent != 0) {
            s = s + " x 10^" + exponent;
        }
        if (drawIndex && !Float.isNaN(indexValue)) {
            s = (s.length() > 0 ? s + " " : "") + indexValue;
        }
        return s;
    }

    /** The font for a panel of size d. */
    Font getFont(Dimension d) {
        int size = Math.round(height * d.height);
        if (enforceMinHeight && size < MIN_PIXELS) {
            size = MIN_PIXELS;
        }
        String s = fontStyle == null ? "" : fontStyle.toLowerCase();
        int style = (s.contains("bold") ? Font.BOLD : 0) | (s.contains("italic") ? Font.ITALIC : 0);
        return new Font(fontFamily, style, size);
    }

    /** Width of the drawn text in pixels. */
    public float getWidth(Graphics g, Dimension d) {
        return g.getFontMetrics(getFont(d)).stringWidth(getDrawText());
    }

    public void draw(Graphics g, Graphics2D g2, Dimension d) {
        draw(g, g2, d, 0.0, 0.0);
    }

    /** Draws the text centred on originX. */
    public void drawCentered(Graphics g, Graphics2D g2, Dimension d) {
        draw(g, g2, d, -0.5, 0.0);
    }

    /** Draws the text so that it ends at the origin. */
    public void drawRightJustify(Graphics g, Graphics2D g2, Dimension d, double dx, double dy) {
        draw(g, g2, d, dx - 1.0, dy);
    }

    /**
     * Draws the text moved by dx times its own width and dy times its height (dy up).
     */
    public void draw(Graphics g, Graphics2D g2, Dimension d, double dx, double dy) {
        Font font = getFont(d);
        String s = getDrawText();
        AffineTransform saved = g2.getTransform();
        g2.setFont(font);
        g2.setColor(color);
        g2.translate(originX * d.width, (1 - originY) * d.height);
        g2.rotate(rotation);
        g2.drawString(s, (float) (dx * g2.getFontMetrics().stringWidth(s)), (float) (-dy * font.getSize()));
        g2.setTransform(saved);
    }

    /**
     * Draws inside the flipped data frame of a plot at the origin (frame pixels,
     * y up), scaled by 1/zoom so that the text keeps its pixel size.
     */
    public void drawAsData(Graphics g, Graphics2D g2, Dimension d, double[] zoom) {
        AffineTransform saved = g2.getTransform();
        g2.translate(originX, -originY);
        g2.scale(1.0 / zoom[0], 1.0 / zoom[1]);
        g2.setFont(getFont(d));
        g2.setColor(color);
        g2.drawString(getDrawText(), 0f, 0f);
        g2.setTransform(saved);
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeInt(s.length());
        out.writeBytes(s);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    public void writeSequential(DataOutputStream out) throws IOException {
        writeString(out, text);
        out.writeFloat(originX);
        out.writeFloat(originY);
        writeString(out, fontFamily);
        writeString(out, fontStyle);
        out.writeFloat(height);
        out.writeInt(color.getRGB());
        out.writeFloat(rotation);
        out.writeInt(type);
        out.writeInt(drawIndex ? 1 : 0);
    }

    /**
     * Reads the record written by writeSequential.
     *
     * @return the number of bytes read
     */
    public int read(DataInputStream in) {
        int bytesRead = 0;
        try {
            byte[] b = readBytes(in);
            text = new String(b);
            bytesRead += 4 + b.length;
            originX = in.readFloat();
            originY = in.readFloat();
            bytesRead += 8;
            b = readBytes(in);
            fontFamily = new String(b);
            bytesRead += 4 + b.length;
            b = readBytes(in);
            fontStyle = new String(b);
            bytesRead += 4 + b.length;
            height = in.readFloat();
            color = new Color(in.readInt(), true);
            rotation = in.readFloat();
            type = in.readInt();
            drawIndex = in.readInt() == 1;
            bytesRead += 20;
        } catch (IOException e) {
            System.out.println("Could not read GLabel from stream.  " + e);
        }
        return bytesRead;
    }

    /**
     * Defines the label in a netCDF file being defined: variable label&lt;graphNo&gt;_&lt;labelNo&gt;
     * (indexLabel&lt;graphNo&gt; for labelNo -1) with the label's attributes.
     */
    public void writeNetCDF(NetcdfFileWriteable ncfile, int graphNo, int labelNo, ucar.nc2.Dimension dim) {
        String name = (labelNo == -1) ? "indexLabel" + graphNo : "label" + graphNo + "_" + labelNo;
        ncfile.addVariable(name, char.class, new ucar.nc2.Dimension[]{dim});
        ncfile.addVariableAttribute(name, "category", "label");
        ncfile.addVariableAttribute(name, "graph", new Integer(graphNo));
        ncfile.addVariableAttribute(name, "text", NetCDFProc.ASCIIEncode(text));
        ncfile.addVariableAttribute(name, "originX", new Double(originX));
        ncfile.addVariableAttribute(name, "originY", new Double(originY));
        ncfile.addVariableAttribute(name, "fontFamily", fontFamily);
        ncfile.addVariableAttribute(name, "fontStyle", fontStyle);
        ncfile.addVariableAttribute(name, "height", new Double(height));
        ncfile.addVariableAttribute(name, "color", NetCDFProc.colorEncode(color));
        ncfile.addVariableAttribute(name, "rotation", new Double(rotation));
        ncfile.addVariableAttribute(name, "type", new Integer(type));
        ncfile.addVariableAttribute(name, "drawIndex", new Boolean(drawIndex).toString());
    }
}
