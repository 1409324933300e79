package sv.graph;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.FileOutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes the graphs of a ScopePanel to a PDF file: one page holding all the
 * cells when scopePanel.onePDFFile is set, else one page per cell.
 */
public class PrintPDF {

    /** Why the file could not be written; null when it was. */
    public Exception error;

    public PrintPDF(String fileName, ScopePanel scopePanel) {
        System.out.println("PrintPDF - " + fileName);
        Dimension d = scopePanel.getSize();
        if (d.width <= 0 || d.height <= 0) d = scopePanel.getPreferredSize();
        Document document = new Document(new Rectangle(d.width, d.height), 0, 0, 0, 0);
        try {
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            if (scopePanel.onePDFFile) {
                Graphics2D g2 = cb.createGraphics(d.width, d.height);
                scopePanel.printComponent(g2);
                g2.dispose();
            } else {
                for (GraphPanel gp : scopePanel.graphPanels()) {
                    if (gp.getGraph() == null) continue;
                    // each page takes the size of its cell
                    document.setPageSize(new Rectangle(gp.getWidth(), gp.getHeight()));
                    document.newPage();
                    Graphics2D g2 = cb.createGraphics(gp.getWidth(), gp.getHeight());
                    gp.printComponent(g2);
                    g2.dispose();
                }
            }
        } catch (Exception e) {
            System.out.println("PrintPDF - " + e);
            error = e;
        }
        document.close();
    }
}
