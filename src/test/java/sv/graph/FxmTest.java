package sv.graph;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * Stepping through the images of an Fxm.
 */
public class FxmTest {

    @Test
    public void stepsWrapAndPercentClamps() {
        Fxm m = new Fxm("m", new File[] {new File("a.png"), new File("b.png"), new File("c.png")});
        assertEquals(1, m.incrementIndex());
        assertEquals(2, m.incrementIndex());
        assertEquals(0, m.incrementIndex());
        assertEquals(2, m.decrementIndex());
        m.setIndexPercent(0.5f);
        assertEquals(1, m.indexElement);
        m.setIndexPercent(100f);
        assertEquals(2, m.indexElement);
    }
}
