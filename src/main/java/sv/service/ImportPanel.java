/*
 * Collects a file name and one of two import types, and forwards a press of Import to the owner as
 * two new ActionEvents whose source is this panel. The radio buttons share a ButtonGroup, so
 * exactly one type is selected, starting with the first. The type command always reaches the owner
 * before the "Import" command, and importTF is public so the file name can be read directly.
 */
package sv.service;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Imports a file named on the server. Import sends the chosen type's command ("Plasma" for the
 * first label, "GEQ" for the second: the first word of each label), then "Import", to the owner.
 */
public class ImportPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = -3327018736528401553L;

	public JTextField importTF = new JTextField("", 25);

	private JRadioButton firstRB, secondRB;

	private ActionListener owner;

	public ImportPanel(String title, String label1, String label2, ActionListener owner) {
		this.owner = owner;
		firstRB = new JRadioButton(label1, true);
		// The command is the first space-separated word of the trimmed label, so a label "GEQ
		// file" gives "GEQ". An empty label gives an empty command.
		firstRB.setActionCommand(label1.trim().split(" ")[0]);
		secondRB = new JRadioButton(label2);
		secondRB.setActionCommand(label2.trim().split(" ")[0]);
		ButtonGroup group = new ButtonGroup();
		group.add(firstRB);
		group.add(secondRB);

		JButton importB = new JButton("Import");
		importB.addActionListener(this);

		JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		typePanel.add(firstRB);
		typePanel.add(secondRB);
		JPanel filePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		filePanel.add(new JLabel("File"));
		filePanel.add(importTF);
		filePanel.add(importB);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(typePanel);
		add(filePanel);
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createRaisedBevelBorder(), title);
		titledBorder.setTitleColor(Color.blue);
		setBorder(titledBorder);
	}

	public void actionPerformed(ActionEvent e) {
		// The group lets only one button be selected, so when the first is not, the second's
		// command is used.
		String type = firstRB.isSelected() ? firstRB.getActionCommand() : secondRB.getActionCommand();
		// The owner is called directly on the same thread, so it handles the type event fully
		// before the Import event is sent.
		owner.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, type));
		owner.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Import"));
	}
}
