package sv.service;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;
import sv.graph.ElVis;
import sv.graph.GraphFrame;
import sv.stubs.ServletStandIn;

/**
 * The program on the servlet stand-in (user bob), and a user's hands on its service frames.
 */
public class Services {

    public static ElVis elvis;
    public static File folder;

    public static synchronized void start() throws Exception {
        if (elvis != null) return;
        folder = Files.createTempDirectory("services").toFile();
        int port = ServletStandIn.start(0, folder, new File("stubs/site")).getAddress().getPort();
        System.setProperty("elvis.servlet", "http://localhost:" + port + "/elvis/servlet");
        System.setProperty("elvis.user", "bob");
        // the result hosts of the code (files.example, w3.lab.example, ...) reach the stand-in as a proxy
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        ElVis.application = true;
        elvis = new ElVis();
    }

    /** Chooses a Desktop menu item and returns the frame it opens; closes the plots left open. */
    static <T extends JInternalFrame> T open(String item, Class<T> type) throws Exception {
        start();
        edt(() -> ElVis.frameManager.killAllFrames(false));
        List<JInternalFrame> before = List.of(ElVis.frameManager.getAllFrames());
        edt(() -> elvis.actionPerformed(new ActionEvent(elvis, 0, item)));
        for (JInternalFrame f : ElVis.frameManager.getAllFrames())
            if (type.isInstance(f) && !before.contains(f)) return type.cast(f);
        throw new AssertionError("no frame from " + item);
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Presses the button of that text as a user does; returns once it is handled or has shown a dialog. */
    static void click(Container c, String text) throws Exception {
        AbstractButton b = find(c, AbstractButton.class, text);
        if (b == null) throw new AssertionError("no button " + text);
        SwingUtilities.invokeLater(b::doClick);
        edt(() -> {});
    }

    /** The first component of the type (and text, for buttons) under c. */
    public static <T> T find(Container c, Class<T> type, String... text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text.length == 0 || text[0].equals(((AbstractButton) k).getText())))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The message or question the program shows, if any. */
    static JOptionPane asking() {
        for (Window w : Window.getWindows()) {
            JOptionPane p = w.isShowing() ? find(w, JOptionPane.class) : null;
            if (p != null && p.isShowing()) return p;
        }
        return null;
    }

    /** Waits for a message or question of the program and answers it with that button; its text. */
    static String answer(String button) throws Exception {
        waitFor("a dialog", () -> asking() != null);
        JOptionPane p = asking();
        click(p, button);
        return String.valueOf(p.getMessage());
    }

    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++) Thread.sleep(100);
        if (!c.call()) throw new AssertionError(what);
    }

    /** The titles of the plots on the desktop, once it shows n of them. */
    static List<String> plots(int n) throws Exception {
        waitFor(n + " plots", () -> ElVis.frameManager.getGraphFrames().size() >= n);
        Thread.sleep(300);
        List<String> l = new Vector<String>();
        for (GraphFrame f : ElVis.frameManager.getGraphFrames()) l.add(f.getFrameTitle());
        return l;
    }

    /** A file of the stand-in's server file system. */
    static File file(String path) {
        return new File(folder, path);
    }

    /** Makes n runs of the service for bob on the stand-in by plain requests; their ids, the last one last. */
    static List<String> runs(String service, int n) {
        CPPGRequest r = new CPPGRequest(System.getProperty("elvis.servlet"));
        List<String> ids = new Vector<String>();
        for (int k = 0; k < n; k++) {
            ids.add(r.getNextRunID("bob", service));
            r.saveFile("/p/fgweb/" + service + "/el_bob/" + ids.get(k) + "/parameters.txt", "el_bob", new DataExchange());
        }
        return ids;
    }

    /** Updates a history panel's table, then deletes the run in its first row. */
    static void deleteFirstRun(Container history, JTable table) throws Exception {
        click(history, "Update");
        edt(() -> table.setRowSelectionInterval(0, 0));
        click(history, "Delete");
        answer("Yes");
        edt(() -> {});
    }

    /** Deletes those runs again, so the other tests see the histories they expect. */
    static void deleteRuns(String service, List<String> ids) {
        for (String id : ids) new CPPGRequest(System.getProperty("elvis.servlet")).deleteRun(id, "bob", service);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
