/*
 * Round-trips VisualState through its DataOutputStream serial form and checks what the reader
 * accepts. It also checks that a DataExchange record cut short raises IOException rather than
 * being read quietly.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * VisualState's serial record and the classes its reader accepts; a DataExchange record cut short.
 */
public class VisualStateTest {

    /**
     * Writes the state to a byte array and reads it into a fresh VisualState, returning whatever
     * readSerial gives back.
     */
    private static VisualState roundTrip(VisualState vs) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        vs.writeSerial(new DataOutputStream(bytes));
        return new VisualState().readSerial(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void aCutDataExchangeIsReported() {
        DataExchange dx = new DataExchange();
        dx.addLine("shot 141000");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        dx.writeSerial(new DataOutputStream(bytes));
        // Dropping the last two bytes leaves the record incomplete.
        byte[] b = Arrays.copyOf(bytes.toByteArray(), bytes.size() - 2);
        assertThrows(IOException.class, () -> dx.readSerial(new DataInputStream(new ByteArrayInputStream(b))));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void otherClassesAreRefused() {
        VisualState vs = new VisualState("me");
        ((Vector) vs.graphWindowV).add(new java.io.File("x"));
        VisualState read = roundTrip(vs);
        // Refusing the record discards it whole: the originator comes back empty instead of "me",
        // and no windows are read.
        assertEquals("", read.originator);
        assertEquals(0, read.graphWindowV.size());
    }
}
