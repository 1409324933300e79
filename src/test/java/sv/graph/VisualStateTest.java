package sv.graph;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/**
 * VisualState's serial record and the classes its reader accepts.
 */
public class VisualStateTest {

    private static VisualState roundTrip(VisualState vs) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        vs.writeSerial(new DataOutputStream(bytes));
        return new VisualState().readSerial(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void otherClassesAreRefused() {
        VisualState vs = new VisualState("me");
        ((Vector) vs.graphWindowV).add(new java.io.File("x"));
        VisualState read = roundTrip(vs);
        assertEquals("", read.originator);
        assertEquals(0, read.graphWindowV.size());
    }
}
