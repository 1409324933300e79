/*
 * Wraps a 3D graph so its presentation can be swapped at runtime for another Animated3D class,
 * keeping the 3D state, selection, equal-XY setting and gradient colors, then firing a
 * presentation-change event. XML holds only the wrapped class name, and reading it rebuilds the
 * graph by passing that class to to.
 */
package sv.graph;

import java.awt.event.KeyEvent;

import org.w3c.dom.Element;

import sv.graph.event.FxEventType;
import sv.graph.event.GraphKeyPressedEvent;

public class Fx3D extends Fx {

	private static final long serialVersionUID = -711304285895590121L;

	private Fx graph;

	public Fx3D clone() {
		Fx3D fx3d = (Fx3D) super.clone();
		// Gives the copy the result of graph.clone() in place of the reference taken from
		// super.clone.
		fx3d.graph = graph.clone();
		return fx3d;
	}

	public Fx3D(Animated3D g) {
		super(((Fx) g).getTitleLabel().text);
		graph = (Fx) g;

	}

	public void to(Class<? extends Animated3D> cls) {

		try {

			Animated3D g = (Animated3D) cls.getConstructor(Animated3D.State.class).newInstance(
					((Animated3D) graph).get3DState());

			if (!(g instanceof Fxi))
				throw new RuntimeException("The provided class is not an Fxi that implements Animated3D");

			// Read before graph is reassigned, since afterwards these calls would reach the new
			// instance.
			boolean selected = graph.isSelected();
			boolean equalXY = graph.isEqualXY();

			ColorGradient preserveGradient = ((Fxi) graph).getGradient();

			graph = (Fx) g;

			graph.setSelected(selected);
			graph.setEqualXY(equalXY);

			((Fxi) graph).getGradient().changeColors(preserveGradient.getColors());
			fireFxEvent(FxEventType.PRESENTATION_CHANGE);

		} catch (Exception e) {
			// A class that is not an Fxi throws before graph is reassigned, so graph stays
			// unchanged.
			e.printStackTrace();
		}

	}

	public void globalMinMax() {
		if (graph != null)
			graph.globalMinMax();
	}

	public Fx getGraph() {
		return graph;
	}

	protected String toXML() {
		String xml = "";
		xml += "<fx type=\"Fx3D\">";
		xml += "\t<class name=\"" + graph.getClass().getName() + "\" />";
		xml += "</fx>";

		// put each tag on its own line
		return xml.replaceAll(">", ">\r\n" );

	}

	protected void readXML(Element el) {

		String cls = ((Element) el.getElementsByTagName("class").item(0)).getAttribute("name");

		try {
			to((Class<? extends Animated3D>) Class.forName(cls));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	public int getGraphType() {
		return ((Animated3D) graph).getGraphType();
	}

	protected void handleKeyPress(GraphKeyPressedEvent e) {

		// These keys return early and never reach the base handler.
		switch (e.getKeyEvent().getKeyCode()) {
		case KeyEvent.VK_EQUALS:
		case KeyEvent.VK_PLUS:
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
			return;

		}

		super.handleKeyPress(e);

	}

}
