/*
 * Models one tick mark on an axis of a 3D surface plot, with a text label and a smaller exponent
 * label. setShape fixes the tick's end point by offsetting the start along x or z. transform
 * projects both points through a View, places the labels past the projected end and records
 * whether the tick points left or right on screen. draw renders the line and, for major ticks, the
 * labels aligned by that direction, so calls must run setShape, transform, draw in that order. The
 * no-argument constructor leaves start, end and both labels null.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

// 
//     xaxis ------------------------------------ +Z
//
//
//                                       label  ---
//                                                |
//                 -+---|---|---|---|---|---|---+ tick
//                  | 
//                 xaxis+1.0
//

public class SurfaceTick {

    /**
     * Orientation codes; setShape only recognizes the X_Z, Y_X and Z_X values, while transform
     * stores Xpositive or Xnegative into drawOrientation.
     */
    static final int Xpositive = 1;
    static final int Zpositive = 3;
    static final int Xnegative = -1;
    static final int Znegative = -3;
    static final int X_Zpositive = 10;
    static final int X_Znegative = -10;
    static final int Y_Xpositive = 20;
    static final int Y_Xnegative = -20;
    static final int Z_Xpositive = 30;
    static final int Z_Xnegative = -30;

    /**
     * Tick size codes; any tickSize other than Major gets the short length.
     */
    static final int Minor = 2;   
    static final int Major = 3;

    // position of tick is at the start
    public Point4 start;    
    public Point4 end;
    
    // text labels are placed beyond the end of the tick
    GLabel label;
    GLabel labelexponent;

    /**
     * When false, draw shows only the main label and skips the exponent label.
     */
    boolean drawExponent = true;
    int tickSize;
    int orientation;
    int drawOrientation;

    Color black = new Color(0.0f, 0.0f, 0.0f);
    

    public SurfaceTick (double x, double y, double z) {
        start = new Point4();
        start.set(x, y, z, 1.0);
        end = new Point4();
        label = new GLabel("", 0.0f, 0.0f, "Serif", "Bold",
                           0.025f, black, 0.0f);
        labelexponent = new GLabel("", 0.0f, 0.0f, "Serif", "Bold",
                                   0.019f, black, 0.0f);
    }
    
    public SurfaceTick () {
    }
    
    
    public void setShape (int tickSize, int orientation) {
        
        this.tickSize = tickSize;
        this.orientation = orientation;
        
        // major ticks are twice as long as minor ticks
        double tickLength;
        // Lengths are in model units, added to the start coordinate before projection.
        if (this.tickSize == Major) tickLength = .03;
        else tickLength = .015;
        double ex, ey, ez;
        if (this.orientation == Y_Xpositive || this.orientation == Z_Xpositive) {
            ex = start.p[0] + tickLength;
            ey = start.p[1];
            ez = start.p[2];
        }
        else if (this.orientation == Y_Xnegative || this.orientation == Z_Xnegative) {
            ex = start.p[0] - tickLength;
            ey = start.p[1];
            ez = start.p[2];
        }
        else if (this.orientation == X_Zpositive) {
            ex = start.p[0];
            ey = start.p[1];
            ez = start.p[2] + tickLength;
        }
        else if (this.orientation == X_Znegative) {
            ex = start.p[0];
            ey = start.p[1];
            ez = start.p[2] - tickLength;
        }
        else {
            System.out.println(  "SurfaceTick::setShape - invalid orientation "
                               + this.orientation);
            ex = start.p[0];
            ey = start.p[1];
            ez = start.p[2];
        }
        
        end.set(ex, ey, ez, 1.0);
    }

    
    public void transform(View view, Dimension d) {
        
        // project the 3D position onto the 2D viewport
        start.transform(view);
        end.transform(view); 
        
        // rescale the values from 0 to 1
        double lx1 = start.prime[0]/d.getWidth();
        double ly1 = start.prime[1]/d.getHeight();
        double lx2 = end.prime[0]/d.getWidth();
        double ly2 = end.prime[1]/d.getHeight();
        
        // Half the projected tick vector is added to the end, so the label sits 1.5 tick lengths
        // from the start; e.g. start x 100 and end x 130 in width 400 give 0.25 and 0.325, dx
        // 0.0375, label at 0.3625.
        double dx = (lx2 - lx1)/2.0;
        double dy = (ly2 - ly1)/2.0;
        
        lx2 = lx2 + dx;
        ly2 = ly2 + dy;
        
        // A zero or negative screen dx counts as left-pointing, so a tick seen end-on also gets a
        // right-justified label.
        if (dx > 0.0) drawOrientation = Xpositive;
        else drawOrientation = Xnegative;
        
        label.setLocation((float) lx2, (float) ly2);
        // The exponent sits a fixed fraction right of and off from the label, like a superscript.
        labelexponent.setLocation((float) lx2 + 0.02f,
                                  (float) ly2 + 0.008f);
        
    }
    
    public void draw (Graphics graphics, Graphics2D g2,
                      Dimension d, int viewWidth) {
        
        // Projected y is flipped into screen rows counted down from viewWidth - 1; this reads the
        // prime values filled by transform.
        g2.drawLine((int) start.prime[0], 
                    viewWidth - 1 - (int) start.prime[1],
                    (int) end.prime[0],
                    viewWidth - 1 - (int) end.prime[1]);
        
        if (drawExponent) {
        
            // Only major ticks carry labels; minor ticks draw just the line.
            if (tickSize == Major) {
                // Y axis on Zpositive - XY plane
                if (orientation == Y_Xpositive || orientation == Y_Xnegative) {

                    // Right-pointing ticks start the label at its location; left-pointing ones
                    // right-justify it so the text ends at the tick, with the exponent shifted by
                    // -1.0.
                    if (drawOrientation == Xpositive) {
                        label.draw (graphics, g2, d, 0.0, -0.25);
                        labelexponent.draw (graphics, g2, d, 0.0, -0.25);
                    }
                    else {
                        label.drawRightJustify (graphics, g2, d, 0.0, -0.25);
                        labelexponent.draw (graphics, g2, d, -1.0, -0.25);
                    }
                }
                // X axis on Zpositive - XY plane
                else if (orientation == Z_Xpositive || orientation == Z_Xnegative) {
                    if (drawOrientation == Xpositive) {
                        label.draw (graphics, g2, d, 0.0, -0.5);
                        labelexponent.draw (graphics, g2, d, 0.0, -0.5);
                    }
                    else {
                        label.drawRightJustify (graphics, g2, d, 0.0, -0.5);
                        labelexponent.draw (graphics, g2, d, -1.0, -0.5);
                    }
                }
                // any other orientation
                else {
                    if (drawOrientation == Xpositive) {
                        label.draw (graphics, g2, d, 0.0, -0.5);
                        labelexponent.draw (graphics, g2, d, 0.0, -0.5);
                    }
                    else {
                        label.drawRightJustify (graphics, g2, d, 0.0, -0.5);
                        labelexponent.draw (graphics, g2, d, -1.0, -0.5);
                    }
                }
            }  // if tickSize == Major

        }
        else {
            // Same layout as above, but without the exponent label.
            if (tickSize == Major) {

            // Y axis on Zpositive - XY plane
            if (orientation == Y_Xpositive || orientation == Y_Xnegative) {

                if (drawOrientation == Xpositive) {
                    label.draw (graphics, g2, d, 0.0, -0.25);
                }
                else {
                    label.drawRightJustify (graphics, g2, d, 0.0, -0.25);
                }
            }
            // X axis on Zpositive - XY plane
            else if (orientation == Z_Xpositive || orientation == Z_Xnegative) {
                if (drawOrientation == Xpositive) {
                    label.draw (graphics, g2, d, 0.0, -0.5);
                }
                else {
                    label.drawRightJustify (graphics, g2, d, 0.0, -0.5);
                }
            }
            // any other orientation
            else {
                if (drawOrientation == Xpositive) {
                    label.draw (graphics, g2, d, 0.0, -0.5);
                }
                else {
                    label.drawRightJustify (graphics, g2, d, 0.0, -0.5);
                }
            }
        }  // if tickSize == Major
        
        } // else
        
    } // draw

}  // class SurfaceTick
