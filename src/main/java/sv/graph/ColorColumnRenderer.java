/*
 * Gives one table column a fixed look: each cell is set up by the default renderer, then painted
 * in the background, text colour and font given at construction.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders every cell of one table column in the same background and text colours and font.
 */
public class ColorColumnRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private Color background;

    private Color foreground;

    private Font font;

    public ColorColumnRenderer(Color background, Color foreground, Font font) {
        this.background = background;
        this.foreground = foreground;
        this.font = font;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                row, column);
        // Set after the superclass call, which picks colours for selection and focus, so a
        // selected cell looks like any other cell in the column.
        cell.setBackground(background);
        cell.setForeground(foreground);
        cell.setFont(font);
        return cell;
    }
}
