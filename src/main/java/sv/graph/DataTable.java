package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

/**
 * A table of text lines shown in a graph cell, GraphPanel type 7 (EML {@code <fx type="DataTable">}
 * with one {@code <line>} per row). Each line is split on white space into columns; the first line
 * holds the column names. The name of the table is shown above it.
 */
public class DataTable extends Fx {
    private static final long serialVersionUID = -5312986417204659810L;
    public JTable table;
    public int nColumns;
    /**
     * Font of each column, and the font it had before label scaling.
     */
    public Font[] fonts, origFonts;
    /**
     * Background and text colour of each column.
     */
    public Color[] rowColors, fontColors;
    /**
     * Text fields shown above and below the table.
     */
    public Vector<JTextField> topText = new Vector<JTextField>();
    public Vector<JTextField> bottomText = new Vector<JTextField>();

    public DataTable(String name, Vector<String> lines) {
        super(name);
        Vector<String[]> cells = new Vector<String[]>();
        for (String line : lines) {
            String[] c = line.trim().split("\\s+");
            cells.add(c);
            nColumns = Math.max(nColumns, c.length);
        }
        String[] header = new String[nColumns];
        String[][] rows = new String[Math.max(0, cells.size() - 1)][nColumns];
        for (int r = 0; r < cells.size(); r++) {
            String[] target = (r == 0) ? header : rows[r - 1];
            for (int c = 0; c < nColumns; c++) {
                target[c] = c < cells.get(r).length ? cells.get(r)[c] : "";
            }
        }
        table = new JTable(rows, header);

        fonts = new Font[nColumns];
        origFonts = new Font[nColumns];
        rowColors = new Color[nColumns];
        fontColors = new Color[nColumns];
        for (int i = 0; i < nColumns; i++) {
            fonts[i] = origFonts[i] = new Font("SansSerif", Font.PLAIN, 12);
            rowColors[i] = Color.white;
            fontColors[i] = Color.black;
            table.getColumnModel().getColumn(i).setCellRenderer(new ColorColumnRenderer(rowColors[i], fontColors[i], fonts[i]));
        }

        JTextField title = new JTextField(name);
        title.setEditable(false);
        title.setHorizontalAlignment(JTextField.CENTER);
        title.setMaximumSize(new Dimension(Integer.MAX_VALUE, title.getPreferredSize().height));
        topText.add(title);
    }

    public Font getColumnFont(int i) {
        return fonts[i];
    }

    /**
     * Sizes each column to its widest cell or name in the column font, and the rows to the
     * tallest column font.
     */
    public void initColumnSizes() {
        int rowHeight = 0;
        for (int i = 0; i < nColumns; i++) {
            FontMetrics fm = table.getFontMetrics(fonts[i]);
            TableColumn column = table.getColumnModel().getColumn(i);
            int width = fm.stringWidth(String.valueOf(column.getHeaderValue()));
            for (int r = 0; r < table.getRowCount(); r++) {
                width = Math.max(width, fm.stringWidth(String.valueOf(table.getValueAt(r, i))));
            }
            column.setPreferredWidth(width + 10);
            rowHeight = Math.max(rowHeight, fm.getHeight() + 2);
        }
        if (rowHeight > 0) {
            table.setRowHeight(rowHeight);
        }
    }

    /**
     * The table components draw themselves, so the cell draws no plot.
     */
    @Override
    protected void draw(Graphics g, Graphics2D g2) {
    }

    /**
     * Prints the text fields, the column names and the rows, one row every rowHeight pixels, in
     * each column's colours and font. The rows are cut into pages of pageHeight pixels, each
     * page starting with the column names; the caller shifts the Graphics to the page printed.
     */
    public void drawTable(Graphics g, Graphics2D g2, int rowHeight, int pageHeight) {
        int y = 0;
        for (JTextField text : topText) {
            drawText(g2, text, y += rowHeight, rowHeight);
        }
        drawRow(g2, -1, y, rowHeight);
        y += rowHeight;
        for (int r = 0; r < table.getRowCount(); r++) {
            if (y % pageHeight + rowHeight > pageHeight) {
                y += pageHeight - y % pageHeight;
                drawRow(g2, -1, y, rowHeight);
                y += rowHeight;
            }
            drawRow(g2, r, y, rowHeight);
            y += rowHeight;
        }
        for (JTextField text : bottomText) {
            drawText(g2, text, y += rowHeight, rowHeight);
        }
    }

    private void drawText(Graphics2D g2, JTextField text, int y, int rowHeight) {
        g2.setColor(Color.black);
        g2.setFont(text.getFont());
        g2.drawString(text.getText(), 2, y - rowHeight / 4);
    }

    /**
     * Draws row r at y, or the column names (in bold) when r is -1.
     */
    private void drawRow(Graphics2D g2, int r, int y, int rowHeight) {
        int x = 0;
        for (int i = 0; i < nColumns; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            if (r >= 0) {
                g2.setColor(rowColors[i]);
                g2.fillRect(x, y, column.getWidth(), rowHeight);
            }
            g2.setColor(r < 0 ? Color.black : fontColors[i]);
            g2.setFont(r < 0 ? fonts[i].deriveFont(Font.BOLD) : fonts[i]);
            Object value = r < 0 ? column.getHeaderValue() : table.getValueAt(r, i);
            g2.drawString(String.valueOf(value), x + 2, y + rowHeight - rowHeight / 4);
            x += column.getWidth();
        }
    }
}
