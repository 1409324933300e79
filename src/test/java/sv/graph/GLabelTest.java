/*
 * Round-trips a labelled Fxi through writeSequential and read, checking that the free label's
 * fields and the index label survive and that read consumes exactly the bytes of its record.
 */
package sv.graph;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class GLabelTest {

    @Test
    public void labelsSurviveTheGraphStreamWithExactByteCounts() throws Exception {
        Fxi fxi = new Fxi("profiles");
        fxi.addDataset(new Data1DIndex("p", 2, new float[]{0, 1}, new float[]{2, 3}, 0.5f));
        fxi.setIndexLabel("t =");
        fxi.addLabel("n_e (m^-3)", 0.1f, 0.2f, "Serif", "Bold", 0.04f, Color.red, -1.5707964f);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        fxi.writeSequential(new DataOutputStream(bytes));
        // A trailing byte that read must leave in the stream, so an over-read shows up.
        bytes.write(7);     // a following byte must stay unread

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The test consumes the leading int itself, so bytesRead is the stream size less 4 for
        // that int and 1 for the trailing byte.
        assertEquals(2, in.readInt());
        Fxi r = new Fxi("");
        // A null return means the read succeeded.
        assertNull(r.read(in));
        assertEquals(bytes.size() - 5, r.bytesRead);
        assertEquals(7, in.read());
        GLabel l = r.glabelsV.firstElement();
        assertEquals("n_e (m^-3)", l.toString());
        assertEquals(0.2f, l.originY, 0f);
        assertEquals(Color.red, l.color);
        assertEquals(-1.5707964f, l.rotation, 0f);
        assertTrue(r.indexLabel.drawIndex);
        assertEquals("t =", r.indexLabel.text);
    }

    @Test
    public void truncatedRecordCountsOnlyWhatWasRead() {
        // Seven bytes that end before the record is complete; read must report the 6 it consumed.
        byte[] b = {0, 0, 0, 2, 'a', 'b', 0};
        assertEquals(6, new GLabel().read(new DataInputStream(new ByteArrayInputStream(b))));
    }
}
