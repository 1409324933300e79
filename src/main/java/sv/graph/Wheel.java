package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A thumb wheel that turns a 3-D graph. Dragging along the wheel reports the turn in degrees to
 * its client (a drag over the wheel's whole length is half a turn), releasing it stops the motion,
 * and a double click resets the angle.
 */
public class Wheel extends JComponent {

    private static final long serialVersionUID = 1L;

    private static final int HORIZONTAL = 2;

    private static final int THICKNESS = 18;

    private int orientation;

    private int length;

    private WheelClient client;

    private Image texture;

    /**
     * The turn shown by the ridges, in degrees.
     */
    private double angle = 0;

    /**
     * Pointer position of the last reported motion.
     */
    private int last;

    /**
     * @param orientation 1 vertical, 2 horizontal
     * @param length the wheel's length in pixels
     * @param client receives the motion
     * @param texture drawn under the ridges, stretched over the wheel (may be empty)
     */
    public Wheel(int orientation, int length, WheelClient client, Image texture) {
        this.orientation = orientation;
        this.length = length;
        this.client = client;
        this.texture = texture;
        setPreferredSize(orientation == HORIZONTAL ? new Dimension(length, THICKNESS)
                : new Dimension(THICKNESS, length));
        MouseAdapter m = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                last = position(e);
            }

            public void mouseDragged(MouseEvent e) {
                int delta = (position(e) - last) * 180 / Wheel.this.length;
                if (delta != 0) {
                    last += delta * Wheel.this.length / 180;
                    angle += delta;
                    repaint();
                    Wheel.this.client.onWheelMotion(Wheel.this, delta);
                }
            }

            public void mouseReleased(MouseEvent e) {
                Wheel.this.client.onWheelStopMotion(Wheel.this);
            }

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    angle = 0;
                    repaint();
                    Wheel.this.client.onWheelReset(Wheel.this);
                }
            }
        };
        addMouseListener(m);
        addMouseMotionListener(m);
    }

    public int getOrientation() {
        return orientation;
    }

    private int position(MouseEvent e) {
        return (orientation == HORIZONTAL ? e.getX() : e.getY());
    }

    protected void paintComponent(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(Color.lightGray);
        g.fillRect(0, 0, w, h);
        if (texture != null) {
            g.drawImage(texture, 0, 0, w, h, this);
        }
        // Ridges every 15 degrees on the visible half of the wheel, closer together near its ends.
        int along = (orientation == HORIZONTAL ? w : h);
        g.setColor(Color.darkGray);
        for (int a = -180; a < 180; a += 15) {
            double r = Math.toRadians(a + angle % 15);
            if (Math.cos(r) <= 0) {
                continue;
            }
            int p = (int) (along / 2 + Math.sin(r) * along / 2);
            if (orientation == HORIZONTAL) {
                g.drawLine(p, 2, p, h - 3);
            } else {
                g.drawLine(2, p, w - 3, p);
            }
        }
        g.drawRect(0, 0, w - 1, h - 1);
    }
}
