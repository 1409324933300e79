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

    @Test
    public void windowsAndInteractionsReadBack() {
        VisualState vs = new VisualState("me");
        vs.requestReturn = true;
        GraphWindow gw = new GraphWindow("W");
        Fx fx = new Fx("f");
        fx.addDataset(new Data1D("ne", 2, new float[] {0, 1}, new float[] {2, 3}));
        gw.addGraph(fx);
        GraphWindow zoom = new GraphWindow("W");
        zoom.isInteraction = true;
        zoom.interaction.setType(20);
        zoom.interaction.setZoom(new double[] {2, 0.5});
        vs.graphWindowV.add(gw);
        vs.graphWindowV.add(zoom);

        VisualState read = roundTrip(vs);
        assertEquals("me", read.originator);
        assertEquals(true, read.requestReturn);
        assertEquals(3f, read.graphWindowV.get(0).graphV.get(0).dataset.get(0).fx[1], 0f);
        assertEquals(20, read.graphWindowV.get(1).interaction.getType());
        assertEquals(0.5, read.graphWindowV.get(1).interaction.getZoom()[1], 0);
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
