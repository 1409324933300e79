package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;

class Legend implements GenericCloneable<Legend>, Serializable {
	private static final long serialVersionUID = 5481578815530749569L;

	// Default y offset of the Legend box from the top of the
	// Fx
	private static final float Y_OFFSET = 1.0f;

	// These positions determine where the top left corner
	// of the legend box is placed, as fractions of the
	// panel size.
	float originX;
	float originY;
	// Width and height in terms of the width and height of the
	// panel.
	float width;
	float height;
	// Height of the entries area in pixels
	float entriesHeight;
	Color black = new Color(0f, 0f, 0f);
	Color white = new Color(1f, 1f, 1f);
	// Color of the histogram dots
	Color gray = new Color(.25f, .25f, .25f);

	// Title lines shown at the top of the legend
	protected Vector<String> title = new Vector<String>();

	// The exponent if the values are to be displayed in
	// scientific notation.
	int exponent = 0;

	// Default outline color is black.
	static Color outlineColor = new Color(0, 0, 0);

	// Ability to show the fill or the outline.
	private boolean showOutline = true;

	// Default fill color is white.
	static Color fillColor = new Color(255, 255, 255);

	// Ability to show the fill or the outline.
	private boolean showFill = false;
	// Index of first Data1D to show
	private int firstdataset = 0;
	// The label needs a scroller if it's too small to
	// show all of the datasets
	private boolean needsScroller = false;
	// Polygons for the scrollers
	private Polygon uparrow, downarrow;

	boolean isUpHover = false, isDownHover = false;

	// Amount of time to wait before the scroller is activated
	private int scrollDelay = 1000;
	// Scroll rate in milliseconds.
	private int scrollRate = 100;

	private Timer scroll;

	// Paint the down arrow if this is true
	boolean upArrowPaint = false;
	// Paint the up arrow if this is true
	boolean downArrowPaint = false;
	// Background color
	static Color backgroundColor;

	// Number of entries in the label
	private int entries = 0;
	// Total number of datasets
	private int totalDatasets = 0;
	// Minimum and maximum values represented by the plot
	public float vMin, vMax;

	// Whether to draw the histogram of color frequencies
	public boolean drawHistogram = true;

	@Override
	public Legend clone() {
		Legend newo = null;
		try {
			// The copy is shallow, but for the title Vector: arrow polygons and timer are shared
			// with the original.
			newo = (Legend) super.clone();
			newo.title = new Vector<String>(title);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return newo;
	}

	public Legend() {
		originX = 0.81f;
		originY = 0.92f;
		width = 0.16f;
		height = 0.2f;
	}

	// Add a title
	protected void addTitle(String title) {
		this.title.addElement(title);
	}

	// Get the title Vector
	protected List<String> getTitle() {
		return new ArrayList<String>(title);
	}

	// Set Title
	protected void setTitle(String tmp) {
		title.clear();
		addTitle(tmp);
	}

	public void setOutlineColor(Color outlineColor) {
		// The outline color is static, so this changes every Legend, not just this one.
		Legend.outlineColor = outlineColor;
	}

	public Color getOutlineColor() {
		return outlineColor;
	}

	public void showOutline(boolean showOutline) {
		this.showOutline = showOutline;
	}

	public boolean isOutline() {
		return showOutline;
	}

	// Fill stuff
	public void setFillColor(Color fillColor) {
		// The fill color is static, so this changes every Legend.
		Legend.fillColor = fillColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void showFill(boolean showFill) {
		this.showFill = showFill;
	}

	public boolean isFill() {
		return showFill;
	}

	// Scroll one entry up or down in the event of a mouse release
	public boolean legendRelease(int mousex, int mousey, final Fx repaintme) {
		upArrowPaint = false;
		downArrowPaint = false;

		if (needsScroller) {
			// Releasing the mouse stops the repeating scroll started by legendStart.
			if (scroll != null)
				scroll.stop();
			scroll = null;
			// Any release other than on the up arrow scrolls down.
			if (uparrow.contains(mousex, mousey)) {
				// Keeps firstdataset within 0 to totalDatasets - entries + title rows.
				if (firstdataset > 0) {
					firstdataset--;
					repaintme.getGraphPanel().repaint((int) repaintme.legendArea.getX(),
							(int) repaintme.legendArea.getY(), (int) repaintme.legendArea.getWidth(),
							(int) repaintme.legendArea.getHeight());
				}
			} else {
				if (firstdataset + entries - title.size() < totalDatasets) {
					firstdataset++;
					repaintme.getGraphPanel().repaint((int) repaintme.legendArea.getX(),
							(int) repaintme.legendArea.getY(), (int) repaintme.legendArea.getWidth(),
							(int) repaintme.legendArea.getHeight());
				}
			}

			return true;
		}
		return false;
	}

	// Start the scroll timer if an arrow was pressed
	protected boolean legendReleaseTimer(int mousex, int mousey, final Fx repaintme) {
		if (needsScroller) {
			upArrowPaint = false;
			downArrowPaint = false;
			if (uparrow.contains(mousex, mousey) || downarrow.contains(mousex, mousey)) {
				legendStart(mousex, mousey, repaintme);
				return true;
			}
		}
		return false;
	}

	// Start the scroller
	public void legendStart(final int x, final int y, final Fx repaintme) {
		ActionListener act = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				upArrowPaint = false;
				downArrowPaint = false;
				if (uparrow.contains(x, y)) {
					if (firstdataset > 0) {
						// While auto-scrolling, draw grays the opposite arrow.
						upArrowPaint = true;
						firstdataset--;
						repaintme.getGraphPanel().repaint((int) repaintme.legendArea.getX(),
								(int) repaintme.legendArea.getY(), (int) repaintme.legendArea.getWidth(),
								(int) repaintme.legendArea.getHeight());
					}
				} else {
					if (firstdataset + entries - title.size() < totalDatasets) {
						downArrowPaint = true;
						firstdataset++;
						repaintme.getGraphPanel().repaint((int) repaintme.legendArea.getX(),
								(int) repaintme.legendArea.getY(), (int) repaintme.legendArea.getWidth(),
								(int) repaintme.legendArea.getHeight());
					}
				}
			}
		};
		// First step fires after scrollDelay, then every scrollRate ms. x and y are fixed at press
		// time, so it keeps scrolling one way.
		scroll = new Timer(scrollRate, act);
		scroll.setInitialDelay(scrollDelay);
		scroll.start();
	}

	// Track whether the mouse hovers over one of the arrows
	protected void legendHover(int x, int y) {
		// Arrows exist only after draw has needed a scroller; the up arrow wins if both contain
		// the point.
		if (uparrow != null && downarrow != null) {
			isDownHover = false;
			isUpHover = false;
			if (uparrow.contains(x, y)) {
				isUpHover = true;
			} else {
				if (downarrow.contains(x, y)) {
					isDownHover = true;
				}
			}
			return;
		}
	}

	// Get the index of the data set at the given
	// (x, y) coordinate.
	protected int getDatasetAt(int x, int y, Dimension d) {
		// originY is measured up from the bottom, so the top edge in pixels is (1 - originY) *
		// height; 0.92 on a 500 px panel gives 40.
		float originYActual = (1 - originY) * d.height;

		float yMax = originYActual + entriesHeight;

		// On which element did we click? If none, -1
		if (y < originYActual || y > yMax) {
			return -1;
		}

		// Row height includes the 2 * Y_OFFSET padding, e.g. 92 / 5 = 18.4 px for five 18 px rows.
		float entryHeight = entriesHeight / (float) entries;

		// Title rows come first, so a click on a title gives a negative offset; the result can
		// fall outside the data and must be range-checked.
		int n = (int) ((y - originYActual) / entryHeight) - title.size();
		return firstdataset + n;
	}

	protected void draw(Graphics graphics, Graphics2D g2, float maxLabelSize, Dimension d, Vector<Data1D> data) {
		totalDatasets = data.size();
		// /////////////////////
		// Draw the legend //
		// /////////////////////

		int legendFontSize = (int) Math.max(0.03f * d.height, 13.5199995f);
		Font tickFont = new Font("Serif", Font.BOLD, legendFontSize);

		// Give a little extra room for the bottom of the text
		int yDelta = legendFontSize - 5;

		// Overwrites the fractional height field with a pixel height. Example: 10 datasets, 1
		// title, font 18, maxLabelSize 0.2, panel 600 high gives min(200, 120) = 120.
		height = Math.min((data.size() + title.size()) * legendFontSize + Y_OFFSET * 2f, maxLabelSize * d.height);
		// Number of datasets we can draw
		int l = (int) ((height - 2 * Y_OFFSET) / legendFontSize);

		if (l < data.size() + title.size()) {
			// When rows overflow, one row is given up for the arrows; with the numbers above l
			// drops from 6 to (120 - 2 - 13) / 18 = 5.
			l = (int) ((height - 2 * Y_OFFSET - yDelta) / legendFontSize);
			needsScroller = true;
		} else {
			needsScroller = false;
		}

		// Absolute values of parameters
		float originXActual = originX * d.width;
		float originYActual = (1 - originY) * d.height;
		float width = this.width * d.width;
		// Give it room for the scroller
		height = (l + (needsScroller ? 1 : 0)) * legendFontSize + Y_OFFSET * 2f;
		// Actual height of the entries area
		entriesHeight = l * legendFontSize + Y_OFFSET * 2f;

		Rectangle2D.Float legendRectangle = new Rectangle2D.Float(originXActual, originYActual, width,
				height + Y_OFFSET * 2f);

		// Fill
		if (showFill) {
			g2.setColor(fillColor);
			g2.fill(legendRectangle);
		}

		float textX;
		float textY = originYActual;
		int datasetCount = 0;
		g2.setColor(black);

		textX = originXActual + (int) (0.005f * d.width);
		// Baseline of the first line
		textY += legendFontSize + Y_OFFSET;

		Enumeration labels = title.elements();
		// Title lines use up rows out of l.
		while (labels.hasMoreElements() && datasetCount < l) {
			graphics.setFont(tickFont);
			String fname = checkStringWidth((String) labels.nextElement(), width - 4.0f, graphics);
			g2.drawString(fname, textX, textY);
			// The " x 10^exponent" suffix is added to every title line when exponent > 1, but only
			// to the line equal to the first title when exponent < -1. It never appears for -1, 0
			// or 1.
			if (exponent > 1 || (exponent < -1 && fname.equals(title.firstElement()))) {
				int x = (int) textX;
				Integer y = exponent;
				TextLayout tmp = new TextLayout(fname, graphics.getFont(),
						((Graphics2D) graphics).getFontRenderContext());
				int w = x + (int) tmp.getBounds().getWidth();
				String txt = " x 10";
				g2.drawString(txt, w, textY);
				tmp = new TextLayout(txt, graphics.getFont(), ((Graphics2D) graphics).getFontRenderContext());
				w = (int) (w + tmp.getBounds().getWidth());
				int h2raised = (int) tmp.getBounds().getHeight();
				Font exp = new Font("Serif", Font.PLAIN, (int) (0.75 * legendFontSize));
				graphics.setFont(exp);
				// Superscript at 0.75 size, raised two thirds of the " x 10" height.
				g2.drawString(y.toString(), w, textY - 2 * h2raised / 3);
			}
			textY += legendFontSize;
			datasetCount++;
		}

		graphics.setFont(tickFont);
		// Timer steps and shrinking data can leave firstdataset out of range between draws, so it
		// is clamped here.
		if (firstdataset < 0)
			firstdataset = 0;
		if (firstdataset > data.size() - datasetCount + title.size()) {
			firstdataset = data.size() - datasetCount + title.size();
		}
		int j = 0;
		labels = data.elements();
		while (j < firstdataset && firstdataset > 0 && labels.hasMoreElements()) {
			labels.nextElement();
			j++;
		}
		// Iterate over the datasets
		for (int i = firstdataset; i < data.size() && datasetCount < l; i++) {
			Data1D ds = data.get(i);
			// Simply iterate over the elements in the data set
			graphics.setColor(ds.color);
			// A dataset with no name is skipped and takes no row.
			if (ds.name != null) {
				String fname = checkStringWidth(ds.name, width - 4.0f, graphics);
				g2.drawString(fname, textX, textY);
				// TextLayout rejects an empty string.
				if (ds.name.length() > 0)
					new TextLayout(ds.name, graphics.getFont(), ((Graphics2D) graphics).getFontRenderContext());
				textY += legendFontSize;
				datasetCount++;
			}
		}
		if (showOutline) {
			g2.setColor(outlineColor);
			g2.draw(legendRectangle);
		}

		if (needsScroller) {
			int w = (int) (legendFontSize * 1.5);
			int startx = (int) (originXActual + (width / 2.0f) - w);
			int endx = startx + w;
			// textY is now the baseline of the row after the last entry, so the arrows sit in the
			// reserved extra row.
			uparrow = new Polygon(
					new int[] { startx, startx + (w / 2), startx + w },
					new int[] { (int) textY - 3, (int) textY - legendFontSize + 2, (int) textY - 3 }, 3);
			downarrow = new Polygon(
					new int[] { endx, endx + (w / 2), endx + w },
					new int[] { (int) textY - legendFontSize + 2, (int) textY - 3,
							(int) textY - legendFontSize + 2 },
					3);

			boolean atTop = false;
			if (firstdataset <= 0) {
				atTop = true;
			}
			boolean atBottom = false;
			if (firstdataset + datasetCount - title.size() >= data.size()) {
				atBottom = true;
			}

			g2.setColor(Color.yellow);
			g2.fill(uparrow);
			g2.fill(downarrow);
			g2.setColor(Color.gray);
			// Gray over yellow marks an arrow that cannot scroll further.
			if (atTop || downArrowPaint) {
				g2.fill(uparrow);
			}
			if (atBottom || upArrowPaint) {
				g2.fill(downarrow);
			}
			g2.draw(uparrow);
			g2.draw(downarrow);
		}
		// entries counts title rows as well as datasets; getDatasetAt divides by it, and the scroll
		// bounds take the title rows off.
		entries = datasetCount;
	}

	// For drawing the sidebar charts instead
	protected void draw(Graphics graphics, Graphics2D g2, Dimension d, Vector colors, Vector labels, float[] ticks,
			Data1D histogram) {

		int l = 4;

		// Calculate the max height of the part of the bar
		// that is filled
		float mheight = 0.78f;

		int n = ticks.length;

		float originXActual = originX * d.width;
		float originYActual = (1 - originY) * d.height;
		float width = this.width * d.width;
		float height = mheight * d.height;

		Rectangle2D.Float legendRectangle = new Rectangle2D.Float(originXActual, originYActual, width, height);

		// Fill
		if (showFill) {
			g2.setColor(fillColor);
			g2.fill(legendRectangle);
		}
		if (showOutline) {
			g2.setColor(outlineColor);
			g2.draw(legendRectangle);
		}

		float textX;
		float textY;
		g2.setColor(black);

		/// Now start drawing labels
		Font tickFont = new Font("Serif", Font.BOLD, (int) (0.03f * d.height));
		Font tickFont2 = new Font("Serif", Font.BOLD, (int) (0.015f * d.height));

		graphics.setFont(tickFont);

		// Starting coordinates to draw the labels,
		// Q's etc.
		textX = originXActual;
		textY = originYActual;
		String tex; // Temporary string container
		float h1 = originYActual, h2 = originYActual, h3 = originYActual;
		if (title != null) {
			tex = title.elementAt(0);
		}

		// Leave room for the top label
		if (labels != null) {
			textY += 0.036000002f * d.height;
			h1 = textY;
			textY += .01f * d.height;
		}

		// Top of the bar
		h2 = textY;

		// Generate the gradient
		Vector colors2 = new Vector(); // The colors in reverse order
		float[] tmp = new float[ticks.length]; // the intervals in reverse order
		// Higher colors are first
		int k = 0;
		// Bars are drawn top to bottom, so the highest colors come first.
		for (int i = colors.size() - 1; i >= 0; i--) {
			colors2.addElement(colors.elementAt(i));
		}

		k = 0;
		// In tmp, the numbers are in reverse order; e.g. 217,208,... etc.
		for (int i = ticks.length - 1; i >= 0; i--) {
			tmp[k] = ticks[i];
			k++;
		}

		// Now, start actually drawing the barchart
		k = n;

		float barheight;
		// Each tick is a fraction of the bar, so the segments fill it exactly only when the ticks
		// sum to 1; e.g. ticks {0.5, 0.5} with a 600 px panel give two 234 px segments.
		for (int i = 0; i < tmp.length; i++) {
			barheight = mheight * tmp[i] * d.height;
			Color color1 = (Color) colors2.elementAt(i);
			// colors must hold at least ticks.length + 1 entries, because segment i blends
			// colors2[i] into colors2[i + 1].
			Color color2 = (Color) colors2.elementAt(i + 1);

			g2.setPaint(new GradientPaint(textX + width / 2f, textY, color1, textX + width / 2f,
					textY + barheight, color2, false));
			g2.fill(new Rectangle2D.Float(textX, textY, width, barheight));
			textY += barheight;

		}

		GYAxis ya = new GYAxis();
		ya.setMajorTickLength(.3f);
		ya.setMinorTickLength(.15f);

		// Needs at least one title line; elementAt(0) throws on an empty Vector.
		String yLabel = title.elementAt(0);
		GLabel a = new GLabel();
		if (yLabel.startsWith("engineering Q"))
			yLabel = new String("Engineering Q");
		a.setName(yLabel);
		a.height = 0.03f;
		a.setFontStyle("Bold");
		ya.setLabel(a);
		ya.labelLeftBottom = false;
		ya.labelRightTop = true;
		ya.label.originX = .96f;
		ya.label.originY = .2f;
		// Three quarter turn, so the label reads vertically
		ya.label.rotation = 4.712389f;

		ya.computeTicks(vMin, vMax, height, 2, 0);
		ya.draw(graphics, g2, d, legendRectangle, vMin, vMax);

		if (drawHistogram && histogram != null) {
			int px = (int) textX;
			int py = (int) textY;
			int lineWidth = 4;

			// More entries than pixels: use 2 pixel dots
			if (histogram.histogramEntries > height) {
				lineWidth = 2;
				// More entries than half the pixels: use 3 pixel dots
			} else if (histogram.histogramEntries > height / 2f) {
				lineWidth = 3;
			}
			// Otherwise, use 4 pixel dots
			else {
				lineWidth = 4;
			}

			// y-value data coordinates
			float yvmin = vMin;
			float yvmax = vMax;

			// The largest count spans the full bar width.
			float xscale = width / (float) histogram.histogramMax;

			g2.setColor(gray);

			float dy = yvmax - yvmin;

			for (int i = 0; i < histogram.histogram.length; i++) {
				if (histogram.histogram[i] > 0) {
					int varx = (int) (textX + xscale * (float) histogram.histogram[i]);

					// Shifts the dot left by its own width so it ends at the count, unless that
					// would push it past the left edge.
					if (varx - lineWidth >= textX) {
						varx -= lineWidth;
					}
					float sy = histogram.colorIndex[i] - yvmin;

					// Translate to mathematical coordinates
					float rely = 1f - (sy / dy);
					int vary = (int) (h2 + height * rely);
					int hy = vary - lineWidth / 2;
					g2.fillOval(varx, hy, lineWidth, lineWidth);

				}
			}
			graphics.setFont(tickFont2);
			String s = new String("0 - ").concat(new Integer(histogram.histogramMax).toString());
			g2.drawString(s, (int) (textX + width / 2.0f - graphics.getFontMetrics(tickFont2).stringWidth(s) / 2),
					h2 - 0.009000001f * d.height);
			g2.setColor(black);
			graphics.setFont(tickFont);
		}

		if (labels != null) {
			// labels must hold three entries: top, middle and bottom.
			String str = (String) labels.elementAt(0);
			g2.setColor(black);
			g2.drawString(str, textX, h1);

			str = (String) labels.elementAt(1);
			h3 = h1 + (textY - h2) / 2f + .03f * d.height;

			// The white copy one pixel up and right keeps the middle label readable over the
			// gradient.
			g2.setColor(white);
			g2.drawString(str, textX + 1f, h3 - 1f);

			g2.setColor(black);
			g2.drawString(str, textX, h3);

			// Now, draw the bottom Q
			str = (String) labels.elementAt(2);
			g2.setColor(black);
			g2.drawString(str, textX, textY + .03f * d.height);
		}

	}

	// Make sure a String does not exceed a certain size
	private String checkStringWidth(String tmp, float width, Graphics g) {
		// TextLayout rejects an empty string, so it is returned at once.
		if (tmp.length() == 0)
			return tmp;
		TextLayout txtl;
		String strTmp2;
		txtl = new TextLayout(tmp, g.getFont(), ((Graphics2D) g).getFontRenderContext());
		if (txtl.getBounds().getWidth() > width) {
			// Drops trailing characters until strictly narrower than width; if even one character
			// is too wide, the whole string is returned.
			for (int k = tmp.length() - 1; k > 0; k--) {
				strTmp2 = tmp.substring(0, k);
				txtl = new TextLayout(strTmp2, g.getFont(), ((Graphics2D) g).getFontRenderContext());
				if (txtl.getBounds().getWidth() < width) {
					return strTmp2;
				}
			}
		}
		return tmp;
	}

}
