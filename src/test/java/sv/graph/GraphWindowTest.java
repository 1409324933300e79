/*
 * Checks that data sets and a whole GraphWindow round-trip through their sequential binary form.
 * The data set test shows that read and writeSequential return null on success. It also shows they
 * return a non-null value on truncated input or on a stream that fails. The window test appends an
 * int after the window and checks that read returns exactly the bytes it consumed, leaving the
 * stream at that int.
 */
package sv.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * GraphWindow's sequential record: written and read back with the exact byte count.
 */
public class GraphWindowTest {

    @Test
    public void dataSetRecordsReadBackAndReportAFailedReadOrWrite() throws Exception {
        // a contour segment, written by its inherited writer (index first), reads back
        Data1DContour c = new Data1DContour("c", 2, new float[] {1, 0, 1}, new float[] {1, 0, 1}, 0.5f);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        c.writeSequential(new DataOutputStream(bytes));
        byte[] b = bytes.toByteArray();
        // The target is built with placeholder values; read is expected to replace the name, index
        // and points from the stream.
        Data1DContour rc = new Data1DContour("", 0, new float[1], new float[1], 0);
        assertNull(rc.read(new DataInputStream(new ByteArrayInputStream(b))));
        assertEquals("c", rc.name);
        assertEquals(0.5f, rc.index, 0f);
        assertArrayEquals(c.x, rc.x, 0f);
        // a record cut inside its points is reported, by a contour segment and an indexed data set
        b = Arrays.copyOf(b, b.length - 2);
        assertNotNull(rc.read(new DataInputStream(new ByteArrayInputStream(b))));
        assertNotNull(new Data1DIndex().read(new DataInputStream(new ByteArrayInputStream(b))));
        // a write that fails after the index is reported
        DataOutputStream full = new DataOutputStream(new OutputStream() {
            // Only write(int) is overridden, and OutputStream's array write loops over it, so n
            // counts every byte; the fifth byte throws.
            int n;

            public void write(int i) throws IOException {
                if (++n > 4) throw new IOException("disk full");
            }
        });
        assertNotNull(c.writeSequential(full));
    }

    @Test
    public void windowReadsBackWithExactByteCountAndMarkers() throws Exception {
        GraphWindow gw = new GraphWindow("W");
        Fx fx = new Fx("f");
        Data1D ne = new Data1D("ne", 3, new float[] {0, 1, 2}, new float[] {2, 3, 5});
        // The marker flag and skip count are set so the read-back can show that both are part of
        // the record.
        ne.drawMarker(true);
        ne.skipPoints(2);
        fx.addDataset(ne);
        gw.addGraph(fx, 0, 0);
        Fxi fxi = new Fxi("i");
        // Two Data1DIndex sets with the same name and indices 0.5 and 1.5 are expected to read
        // back as two steps of the Fxi.
        fxi.addDataset(new Data1DIndex("te", 2, new float[] {0, 1}, new float[] {1, 2}, 0.5f));
        fxi.addDataset(new Data1DIndex("te", 2, new float[] {0, 1}, new float[] {3, 4}, 1.5f));
        gw.addGraph(fxi, 1, 0);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        gw.writeSequential(out);
        // The size is taken before the trailing int is written, so it counts only the window's own
        // bytes.
        int size = bytes.size();
        out.writeInt(77);   // the next record

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        GraphWindow read = new GraphWindow("");
        // read returns the number of bytes it consumed; a mismatch would leave the next readInt
        // off its record.
        assertEquals(size, read.read(in));
        assertEquals(77, in.readInt());

        assertEquals("W", read.getName());
        assertEquals(2, read.graphV.size());
        Data1D d = read.graphV.get(0).dataset.get(0);
        assertEquals(5f, d.fx[2], 0f);
        assertTrue(d.showMarker);
        assertEquals(2, d.markerSkipCount);
        // The Fxi was added at row 1, and the read must keep that cell position.
        Fxi i = (Fxi) read.graphV.get(1);
        assertEquals(1, i.getRow());
        assertEquals(2, i.stepV.size());
        assertEquals(1.5f, i.stepV.get(1).get(0).index, 0f);
    }
}
