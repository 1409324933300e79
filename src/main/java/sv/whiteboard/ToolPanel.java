/*
 * Builds a column of mutually exclusive tool toggle buttons, followed by color, thickness, style
 * and arrow controls, and keeps the chosen settings for callers to poll through getters. Each tool
 * button's action command is its index in TOOLS, which actionPerformed parses into tool; the color
 * button opens a chooser instead. Thickness, style and arrow are read live from their combo boxes,
 * and style and arrow are mapped to numeric codes.
 */
package sv.whiteboard;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The whiteboard tools and their settings, read by the GraphPanels on each mouse press.
 * Tools: 0 line, 1 oval, 2 rectangle, 3 pen, 4 highlighter, 5 zoom, 6 pointer.
 */
public class ToolPanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = -3064128753393460112L;

    /**
     * The order of TOOLS fixes the numbers getTool returns, so reordering it changes what each
     * number means.
     */
    private static final String[] TOOLS = {"Line", "Oval", "Rectangle", "Pen", "Highlighter", "Zoom", "Pointer"};
    private static final Integer[] THICKNESS = {1, 3, 5};
    private static final String[] STYLES = {"Solid", "Short dashes", "Long dashes"};
    private static final String[] ARROWS = {"No arrow", "Arrow at start", "Arrow at end", "Arrows at both ends"};

    /**
     * Starts at 5, so Zoom is the button pressed when the panel opens.
     */
    private int tool = 5;
    private Color toolColor = Color.black;
    private JButton colorButton = new JButton("Color...");
    private JComboBox<Integer> thicknessBox = new JComboBox<Integer>(THICKNESS);
    private JComboBox<String> styleBox = new JComboBox<String>(STYLES);
    private JComboBox<String> arrowBox = new JComboBox<String>(ARROWS);

    public ToolPanel() {
        setLayout(new GridLayout(0, 1, 2, 2));
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < TOOLS.length; i++) {
            // Only the button whose index equals tool starts selected.
            JToggleButton b = new JToggleButton(TOOLS[i], i == tool);
            b.setActionCommand("" + i);
            b.addActionListener(this);
            group.add(b);
            add(b);
        }
        colorButton.setForeground(toolColor);
        colorButton.addActionListener(this);
        add(colorButton);
        add(new JLabel("Thickness"));
        add(thicknessBox);
        add(new JLabel("Style"));
        add(styleBox);
        add(new JLabel("Arrow"));
        add(arrowBox);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == colorButton) {
            Color c = JColorChooser.showDialog(this, "Whiteboard Color", toolColor);
            // A cancelled chooser returns null, which leaves the previous color in place.
            if (c != null) {
                toolColor = c;
                colorButton.setForeground(c);
            }
        } else {
            tool = Integer.parseInt(e.getActionCommand());
        }
    }

    public int getTool() {
        return tool;
    }

    public Color getToolColor() {
        return toolColor;
    }

    public int getThickness() {
        // The box holds only THICKNESS values and selects its first item by default, so the cast
        // always yields 1, 3 or 5.
        return (Integer) thicknessBox.getSelectedItem();
    }

    /**
     * @return 80 solid, 90 dashes as long as the thickness, 100 dashes of 15
     */
    public int getStyle() {
        // The code steps by 10 with the selected index; Long dashes at index 2 gives 80 + 20 =
        // 100.
        return 80 + 10 * styleBox.getSelectedIndex();
    }

    /**
     * @return 110 none, 120 head at the start, 130 at the end, 140 at both ends
     */
    public int getArrow() {
        // Same scheme as getStyle: Arrow at end is index 2, giving 110 + 20 = 130.
        return 110 + 10 * arrowBox.getSelectedIndex();
    }
}
