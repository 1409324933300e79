/*
 * Shows the changelog window by calling ChangelogWindow.display on a worker thread, presses one of
 * its buttons on the event thread, and checks the integer that display returns. display blocks
 * until a button is pressed, so it runs through a single-thread executor and its Future is read
 * with a 10 s timeout. One test points Launcher.downloadPath at a plain relative path and checks
 * that an error message appears first and the window still asks.
 */
package sv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ChangelogWindowTest {

    @Test
    public void yesGivesZeroAndNoGivesOne() throws Exception {
        // Yes makes display return 0 and No makes it return 1.
        assertEquals(0, answer("Yes"));
        assertEquals(1, answer("No"));
    }

    @Test
    public void aMalformedAddressStillAsks() throws Exception {
        String path = Launcher.downloadPath;
        // The value is not a URL, so reading the changelog fails. The static field is restored in
        // the finally block because later tests share it.
        Launcher.downloadPath = "stubs/site/update/";
        try {
            ExecutorService ex = Executors.newSingleThreadExecutor();
            Future<Integer> ret = ex.submit(ChangelogWindow::display);
            assertEquals("trouble reading contents", Services.answer("OK"));
            // The error dialog comes first. The No button is searched for only after the window is
            // visible.
            Services.waitFor("the buttons", () -> asked() != null && find(asked().getContentPane(), "No") != null);
            SwingUtilities.invokeAndWait(find(asked().getContentPane(), "No")::doClick);
            assertEquals(1, (int) ret.get(10, TimeUnit.SECONDS));
            ex.shutdown();
        } finally {
            Launcher.downloadPath = path;
        }
    }

    /** The changelog window on screen, if any. */
    private static ChangelogWindow asked() {
        for (Frame f : Frame.getFrames())
            if (f instanceof ChangelogWindow && f.isVisible()) return (ChangelogWindow) f;
        return null;
    }

    /** Shows the window as its main does, presses one button and returns what display gives. */
    private int answer(String button) throws Exception {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        Future<Integer> ret = ex.submit(ChangelogWindow::display);
        ChangelogWindow w = null;
        // Polls for the visible window every 100 ms, up to 100 times.
        for (int i = 0; i < 100 && w == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames())
                if (f instanceof ChangelogWindow && f.isVisible()) w = (ChangelogWindow) f;
        }
        assertTrue("the changelog page is shown", w.pf.contents.getText().contains("Changes"));
        AbstractButton b = find(w.getContentPane(), button);
        SwingUtilities.invokeAndWait(b::doClick);
        int r = ret.get(10, TimeUnit.SECONDS);
        ex.shutdown();
        return r;
    }

    /**
     * Searches depth first and returns the first button whose text matches exactly, or null.
     */
    private static AbstractButton find(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container) {
                AbstractButton b = find((Container) k, text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
