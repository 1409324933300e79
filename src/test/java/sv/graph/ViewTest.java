package sv.graph;

import static org.junit.Assert.*;

import org.junit.Test;

public class ViewTest {

    private Point4 project(View v, double x, double y, double z) {
        Point4 p = new Point4();
        p.set(x, y, z, 1);
        p.transform(v);
        assertEquals(z, p.p[2], 0);     // the model point is kept
        return p;
    }

    @Test
    public void yIsUpAndDepthGrowsTowardTheViewer() {
        View v = new View(0, 0, 100, 1, 1);
        v.setTranslation(200, 150, 0);
        assertEquals(200, project(v, 0, 0.5, 0).prime[1], 1e-9);
        assertEquals(250, project(v, 0.5, 0, 0).prime[0], 1e-9);
        assertTrue(project(v, 0, 0, 0.5).prime[2] > project(v, 0, 0, -0.5).prime[2]);

        // The default view (327, 10 degrees) looks down on the z = +0.5 face and the x = +0.5
        // wall, so their centres are nearer than the opposite ones.
        View d = new View(327 * Surface.degreesToRadians, 10 * Surface.degreesToRadians, 100, 1, 1);
        assertTrue(project(d, 0, 0, 0.5).prime[2] > project(d, 0, 0, -0.5).prime[2]);
        assertTrue(project(d, 0.5, 0, 0).prime[2] > project(d, -0.5, 0, 0).prime[2]);
        assertTrue(project(d, 0, 0.5, 0).prime[2] > project(d, 0, -0.5, 0).prime[2]);
        assertTrue(project(d, 0, -0.5, 0.5).prime[1] < project(d, 0, -0.5, -0.5).prime[1]);
    }
}
