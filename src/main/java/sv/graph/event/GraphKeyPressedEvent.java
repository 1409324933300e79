package sv.graph.event;

import java.awt.event.KeyEvent;

/**
 * <p>Indicates that an action from the keyboard has occurred when a
 * keyEvent was detected.</p>
 * 
 * 
 */
public class GraphKeyPressedEvent extends GraphEvent {
	
	private static final long serialVersionUID = -8810583046372079611L;
	protected KeyEvent	keyEvent;
	
	/**
	 * Keeps the original AWT KeyEvent, so listeners can read the key code and modifiers from it.
	 */
	public GraphKeyPressedEvent(Object source, KeyEvent _keyEvent) {
		super(source, GraphEventType.KEY_PRESSED);	
		keyEvent = _keyEvent;
	}
	
	public KeyEvent getKeyEvent() {
		return keyEvent;
	}

}
