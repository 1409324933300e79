/*
 * Fetches a fixed example name list file through the given servlet URL, then shows its values in
 * an editable table above a read-only text area of its descriptions. The job sender later reads
 * the name list from the table, so load must run first.
 */
package sv.service;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;

public class FFNameListPanel extends JPanel {

	/**
	 * Null until load runs; replaced by each call.
	 */
	public NameListTable nlt;

	public void load (String url) {
		// Create the exchange object
		String localName = "/u/tomcat4/nubeam/nubeam_init_example.dat";
		CPPGRequest request = new CPPGRequest(url);
		DataExchange dx = request.getFile(localName);
		// Use the values to fill the table
		nlt = new NameListTable(dx, "nubeam");
		// Add the table
		JScrollPane scrollV1 = new JScrollPane(nlt.table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
															ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Height is 18 pixels per row, so a 20-row table asks for 360 pixels.
		int minSize = nlt.nRows*18;
		scrollV1.setPreferredSize(new Dimension(350, minSize));
		add(scrollV1);

		// Add a heading label
		JLabel labelL = new JLabel("         Parameter Descriptions         ");
		add(labelL);

		// Add the comments as a text panel
		JTextArea commentTA = new JTextArea(dx.stringValue());
		commentTA.setEditable(false);
		JScrollPane scrollV2 = new JScrollPane(commentTA, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
														  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollV2.setPreferredSize(new Dimension(490,360));

		add(scrollV2);
	}

}
