package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Paint-scale widget. Points are kept normalized to 0..1 and mapped to absmin..absmax only for
 * display and export.
 */
class ColorScaleChooser extends JComponent {
	private static final long serialVersionUID = 2119440458456486801L;

	/**
	 * Set on each mouse release, together with the cached array and array2.
	 */
	public boolean dataPresent = false;

	Color[] array;
	float[] array2;
	private ArrayList<Color> colors;
	private ArrayList<Float> points;
	private float absmin, absmax;
	private int selectedPointIndex = 0;
	
	private boolean isDragging = false;

	private EventListenerList eventListeners;

	private int SCALE_GRAPHIC_Y = 10;
	private int SCALE_GRAPHIC_W = 400;
	private int SCALE_GRAPHIC_H = 30;
	/**
	 * These geometry fields are recomputed on every paint, so the mouse handlers use the layout
	 * from the last paint.
	 */
	private int ARROW_Y = SCALE_GRAPHIC_Y + SCALE_GRAPHIC_H;
	private int ARROW_W = 15;
	private int ARROW_H = 10;

	public ColorScaleChooser() {
		createColorScaleChooser();
	};

	private void createColorScaleChooser() {
		eventListeners = new EventListenerList();
		setLayout(null);

		setPreferredSize(new Dimension(490, 300));
		setMinimumSize(new Dimension(200, 100));
		setBorder(new TitledBorder("Gradient Scale"));

		// fields that define the paint scale
		// they must always have the same number of elements
		colors = new ArrayList<Color>();
		points = new ArrayList<Float>();

		// focus policy
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				requestFocusInWindow();
			}

			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
			}
		});
		this.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				repaint();
			}

			public void focusGained(FocusEvent e) {
				repaint();
			}
		});

		// add controller - user controls/interactions
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// mouse clicked in the SCALE_GRAPHIC
				int i = getIndexFromClick(e.getX(), e.getY());
				if (e.getClickCount() == 1 && i == -1) {
					// Same left offset that paintComponent translates by, so click x maps onto the
					// drawn scale.
					int SCALE_GRAPHIC_OFFSET = getWidth() / 2 - SCALE_GRAPHIC_W
							/ 2;
					float pointClicked = (e.getX() - SCALE_GRAPHIC_OFFSET)
							/ (float) SCALE_GRAPHIC_W;
					// a click beside the bar adds no point
					if (pointClicked < 0 || pointClicked > 1) return;
					setColorPoint(pointClicked, Color.white);
					// Float.equals compares bit patterns; on duplicates indexOf gives the first
					// match.
					selectedPointIndex = points.indexOf(new Float(pointClicked));
				} else if (e.getClickCount() == 2 && i != -1 && i != 0 && i != points.size()-1) {
					// mouse double clicked on an existing inner ARROW polygon
					// remove that color point
					setColorPoint(points.get(i), null);
				}
				repaint();
			}

			public void mousePressed(MouseEvent e) {
				int i;
				if ((i = getIndexFromClick(e.getX(), e.getY())) != -1) {
					selectedPointIndex = i;
					isDragging = true;
					repaint();
				}
			}
			// Fires and caches the arrays on every release, even when nothing was dragged.
			public void mouseReleased(MouseEvent e) {
				// commit: signal that the colorpoints changed
				isDragging = false;
				fireChangeEvent();
				dataPresent = true;
				array = getColorArray();
				array2 = getPointArray();
	        	}
		});
		this.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
			}

			public void mouseDragged(MouseEvent e) {
				if (!isDragging) return;
				// The first and last points never move.
				if (selectedPointIndex == 0 || selectedPointIndex == points.size() - 1) return;
				
				int SCALE_GRAPHIC_OFFSET = getWidth() / 2 - SCALE_GRAPHIC_W / 2;
				float pointClicked = (e.getX() - SCALE_GRAPHIC_OFFSET) / (float) SCALE_GRAPHIC_W;

				// constraint lower and uper limits
				if (pointClicked > 0.97f)
					pointClicked = 0.97f;
				// Clamp keeps dragged inner points inside the end points, e.g. x at offset+450 on
				// a 400-wide scale gives 1.125, clamped to 0.97.
				if (pointClicked < 0.03f)
					pointClicked = 0.03f;

				// find point
				Color selectedColor = colors.get(selectedPointIndex);
				
				// remove old point
				points.remove(selectedPointIndex);
				// colors must be removed with points so both lists keep matching indices.
				colors.remove(selectedPointIndex);

				// Insert point where it really belongs in the sorted list
				for (int i = 0; i < points.size(); i++) {
					// Inserts before the first point at or above the new position, which keeps
					// points sorted ascending.
					if (pointClicked <= points.get(i)) {
						points.add(i, new Float(pointClicked));
						colors.add(i, selectedColor);
						break;
					}
				}

				// try to follow the point
				selectedPointIndex = points.indexOf(new Float(pointClicked));
					
				repaint();
			}
		});
	}

	// returns the index of a color point if a mouse click negotiates by the ARROW polygon
	private int getIndexFromClick(int mx, int my) {
		for (int i = 0; i < points.size(); i++) {
			float x = points.get(i);
			int SCALE_GRAPHIC_OFFSET = getWidth() / 2 - SCALE_GRAPHIC_W / 2;
			// paintComponent translates by SCALE_GRAPHIC_Y, so hit testing adds it back here.
			int oy = SCALE_GRAPHIC_Y;
			int[] TriX = new int[] {
					SCALE_GRAPHIC_OFFSET + (int) (x * SCALE_GRAPHIC_W - ARROW_W / 2),
					SCALE_GRAPHIC_OFFSET + (int) (x * SCALE_GRAPHIC_W),
					SCALE_GRAPHIC_OFFSET + (int) (x * SCALE_GRAPHIC_W + ARROW_W / 2) };
			int[] TriY = new int[] { oy + ARROW_Y, oy + ARROW_Y - ARROW_H,
					oy + ARROW_Y };
			Polygon aPolygon = new Polygon(TriX, TriY, 3);
			if (aPolygon.contains(mx, my)) {
				return i;
			}
		}
		return -1;
	}

	public void addChangeListener(ChangeListener l) {
		eventListeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		eventListeners.remove(ChangeListener.class, l);
	}

	protected void fireChangeEvent() {
		// getListeners returns an array copy, so listeners added or removed during notification do
		// not affect this loop.
		ChangeEvent event = new ChangeEvent(this);
		// Get the list of listeners
		ChangeListener[] l = eventListeners.getListeners(ChangeListener.class);
		// Loop through the list notifying each listeners.
		for (int i = 0; i < l.length; i++)
			l[i].stateChanged(event);
	}

	public void setColorPoint(float value, Color color) {
		// Values beyond the last point or below the first are clamped and inserted in order, so the
		// end points stay first and last.
		if (points.size() == 0 || value > points.get(points.size() - 1) || value < points.get(0)) {
			if (value > 0.97f)
				value = 0.97f;
			if (value < 0.03f)
				value = 0.03f;
			// put before the points above the clamped value
			int i = points.size();
			while (i > 0 && points.get(i - 1) > value) i--;
			colors.add(i, color);
			points.add(i, new Float(value));
		} else {
			// find spot in between
			for (int i = 0; i < points.size(); i++) {
				float x = points.get(i);
				if (value < x) {
					// insert point
					points.add(i, new Float(value));
					colors.add(i, color);
					break;
				} else if (value == x) {
					// user selected same position
					if (color != null) {
						// user wants to change the color
						points.set(i, new Float(value));
						colors.set(i, color);
						break;
					} else {
						// user wants to delete the color, but don't delete the end-points
						if (i != 0 && i != points.size()-1) {
							points.remove(i);
							colors.remove(i);
							break;
						} else {
							System.err.println("ColorScaleChooser::setColorPoint - cannot remove two bounding points");
							break;
						}
					}
				}
			}
		}

		fireChangeEvent();
		repaint();
	}

	// Takes an array of asbolute values, rescales them between 0 and 1.0f, and
	// adds them as colorpoints
	public void setColorPoints(float[] values, Color[] co) {
		// set absolute values
		colors.clear();
		// co and values must be the same length so the two lists stay parallel. selectedPointIndex
		// is not changed and must stay valid for the new lists.
		colors = new ArrayList<Color>(Arrays.asList(co));
		absmin = values[0];
		absmax = values[values.length - 1];

		// re-scale
		Float[] temp = new Float[values.length];
		for (int i = 0; i < values.length; i++)
			temp[i] = new Float((values[i]-absmin)/(absmax-absmin));
		
		// create the arraylist of points (values are expected to be sorted)
		
		points = new ArrayList<Float>(Arrays.asList(temp));

		fireChangeEvent();
		repaint();
	}

	public float getSelectedPoint() {
		// Returns the normalized position, not the absolute value.
		return points.get(selectedPointIndex);
	}

	public void resetSelectedPoint() {
		selectedPointIndex = 0;
	}

	public Color getSelectedColor() {
		return colors.get(selectedPointIndex);
	}

	// get the colors of the color points
	public Color[] getColorArray() {
		return colors.toArray(new Color[colors.size()]);
	}
	
	// get the color points in Absolute numbers
	public float[] getPointArray() {
		Float[] temp = points.toArray(new Float[points.size()]);
		float[] fl = new float[points.size()];
		// e.g. absmin 10, absmax 30 and a point at 0.5 give 20.
		for (int i = 0; i < temp.length; i++) fl[i] = temp[i].floatValue()*(absmax-absmin) + absmin;
		return fl;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// reset the graphics constants because they will have changed as a result of window resizing that has already occured
		SCALE_GRAPHIC_Y = 20;
		// e.g. width 490 gives a 450-wide scale with a 20-pixel margin on each side.
		SCALE_GRAPHIC_W = getWidth() - SCALE_GRAPHIC_Y * 2;
		SCALE_GRAPHIC_H = 1*getHeight() / 3;
		ARROW_Y = SCALE_GRAPHIC_Y + SCALE_GRAPHIC_H;
		ARROW_W = 15;
		ARROW_H = 10;

		Graphics2D g2 = (Graphics2D) g;

		AffineTransform origTransform = g2.getTransform();
		Stroke origStroke = g2.getStroke();

		g2.setColor(Color.blue);

		// center the arrows
		g2.translate(getWidth() / 2.0f - SCALE_GRAPHIC_W / 2.0f, SCALE_GRAPHIC_Y);
		// Base transform that each arrow label returns to after its own translate.
		AffineTransform scale_graphictranslated = g2.getTransform();

		// first draw the color POINTS SCALE_GRAPHIC
		for (int i = 0; i < points.size(); i++) {
			float a = points.get(i);
			Color co = colors.get(i);
			if (i != colors.size() - 1) {
				float x = points.get(i + 1);
				Color colorX = colors.get(i + 1);
				// Extend the boundaries of the gradient rectangle so that there won't be any white pixel gaps between transitions, arising due to small rounding errors
				g2.setPaint(new GradientPaint(a * SCALE_GRAPHIC_W - 1, 0, co,
						x * SCALE_GRAPHIC_W + 1, 0, colorX));
				g2.fill(new Rectangle2D.Float(a * SCALE_GRAPHIC_W - 1, 0,
						(x - a) * SCALE_GRAPHIC_W + 2, SCALE_GRAPHIC_H));
			}
			if (i != selectedPointIndex) {
				int[] TriX = new int[] { (int) (a * SCALE_GRAPHIC_W - ARROW_W / 2),
						(int) (a * SCALE_GRAPHIC_W),
						(int) (a * SCALE_GRAPHIC_W + ARROW_W / 2) };
				int oy = 0;
				int[] TriY = new int[] { oy + ARROW_Y, oy + ARROW_Y - ARROW_H,
						oy + ARROW_Y };
				Polygon aPolygon = new Polygon(TriX, TriY, 3);
				g2.setColor(co);
				g2.fill(aPolygon);
				g2.setColor(Color.black);
				g2.draw(aPolygon);
				TextLayout text = new TextLayout(Float
						.toString((a*(absmax-absmin)) + absmin), g2.getFont(), g2
						.getFontRenderContext());
				g2.translate(TriX[1], TriY[0]);
				text.draw(g2,
						-(float) text.getBounds().getWidth() / 2,
						(float) text.getBounds().getHeight() + 2);
				g2.setTransform(scale_graphictranslated);
			}
		}

		// render the selected one last, so it gets drawn on top of the other
		// arrows
		int selectedIndex = selectedPointIndex;
		// Needs at least one point; with empty lists get throws.
		float x = points.get(selectedIndex);
		Color selectedColor = colors.get(selectedIndex);
		int[] TriX = new int[] { (int) (x * SCALE_GRAPHIC_W - ARROW_W / 2),
				(int) (x * SCALE_GRAPHIC_W),
				(int) (x * SCALE_GRAPHIC_W + ARROW_W / 2) };
		int oy = 0;
		int[] TriY = new int[] { oy + ARROW_Y, oy + ARROW_Y - ARROW_H,
				oy + ARROW_Y };
		Polygon aPolygon = new Polygon(TriX, TriY, 3);
		g2.setColor(selectedColor);
		g2.fill(aPolygon);
		g2.setColor(Color.black);
		// A thicker outline shows keyboard focus. The focus listener repaints to update it.
		g2.setStroke(new BasicStroke(this.isFocusOwner() ? 2.0f : 1.0f));
		g2.draw(aPolygon);

		TextLayout text = new TextLayout(Float
				.toString((x*(absmax-absmin) + absmin)), g2.getFont(), g2
				.getFontRenderContext());
		g2.translate(TriX[1] - (float) text.getBounds().getWidth() / 2,
				(float) TriY[0] + (float) text.getBounds().getHeight() + 2);
		Rectangle2D textbounds = text.getBounds();
		Rectangle2D.Double outline = new Rectangle2D.Double(
				textbounds.getX() - 4, textbounds.getY() - 4,
				textbounds.getWidth() + 8, textbounds.getHeight() + 8);
		g2.setColor(Color.white);
		g2.fill(outline);
		g2.setColor(Color.black);
		g2.draw(outline);
		text.draw(g2, 0, 0);
		g2.setTransform(scale_graphictranslated);

		// draw border on CPS
		g.setColor(getBackground().darker());
		// g is the same object as g2, so these rectangles are drawn in the translated coordinates.
		g.drawRect(-1, -1, SCALE_GRAPHIC_W, SCALE_GRAPHIC_H);
		g.setColor(getBackground().brighter());
		g.drawRect(0, 0, SCALE_GRAPHIC_W, SCALE_GRAPHIC_H);

		// reset the transform
		g2.setStroke(origStroke);
		g2.setTransform(origTransform);
	}
}
