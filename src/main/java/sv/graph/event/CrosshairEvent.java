/*
 * Event object that carries one float x value for a crosshair; the value is set after construction
 * and read back through the getter.
 */
package sv.graph.event;

import java.util.EventObject;

public class CrosshairEvent extends EventObject {

	private static final long serialVersionUID = 4399238308248973683L;
	float	x;
    
    // constructor
    public CrosshairEvent(Object source) {
        super(source);
    }
 
    public float getCrosshairXValue() {
    	return x;
    }
    
    public void setCrosshairXValue( float xWrite ) {
		x = xWrite;
	}
}
