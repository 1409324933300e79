package sv.graph;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * DataTable built from text lines, and its column fonts under label scaling.
 */
public class DataTableTest {

    @Test
    public void linesBecomeColumns() {
        DataTable dt = new DataTable("t", new Vector<String>(Arrays.asList(
                "name value unit", "  ne   1e19 m-3", "te 2.5", "")));
        assertEquals(3, dt.nColumns);
        assertEquals("unit", dt.table.getColumnName(2));
        assertEquals(3, dt.table.getRowCount());
        assertEquals("1e19", dt.table.getValueAt(0, 1));
        assertEquals("", dt.table.getValueAt(1, 2));
        assertEquals("t", dt.topText.get(0).getText());

        dt.scaleLabels(1.5f);
        assertEquals(18, dt.getColumnFont(1).getSize());
        dt.resetLabelHeight();
        assertEquals(12, dt.getColumnFont(1).getSize());
    }
}
