/*
 * Stand-in for the outside programs that feed the program with graphs (simulation codes and
 * client libraries that write GraphWindowServer records to its socket). It reads a plain text
 * file of numbers (columns x y, '#' comments, a blank line between data sets) and writes one
 * record to host:port, built with the program's own writers.
 */
package sv.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import sv.graph.Contour;
import sv.graph.Data1D;
import sv.graph.Data1DIndex;
import sv.graph.ElVis;
import sv.graph.ElVisSource;
import sv.graph.Fx;
import sv.graph.Fxi;
import sv.graph.Fxt;
import sv.graph.GraphWindow;
import sv.graph.GraphWindowServer;
import sv.graph.VisualState;
import sv.whiteboard.WhiteBoard;

/**
 * Usage: java -cp target/classes:target/lib/* sv.stubs.GraphClient host port COMMAND [window] [args]
 * <pre>
 * DISPLAY|UPDATE window [fx:|fxi:|fxt:|contour:]file ... [type=8]   one graph per file, one row each
 * GRAPHWINDOW_DISPLAY window [fx:|fxi:|fxt:|contour:]file ...      the same window, serialized
 * DATASET_DISPLAY window graph file [index]     the first data set as one step of an Fxt
 * DATASET_ADD_POINTS window graph file [dataset] the first data set, appended to the graph's data
 *                                                set of that name (default: the graph's name)
 * PRINT window outputFile [width height]        a file inside the program's working folder
 * CLOSE_WINDOWS
 * VISUAL_STATE window type [row column [translateX translateY zoomX zoomY]]   an interaction
 * VISUAL_STATE window 22 row column sketchFile   a whiteboard interaction; each data set a pen line
 * VISUAL_STATE window [fx:|fxi:|fxt:|contour:]file ...                        a window
 * EML file                                       the document as is
 * </pre>
 * Indexed graphs (fxi, fxt) take data set k as the step at index k; a contour takes it as the
 * row at y = k.
 */
public class GraphClient {

    public static void main(String[] args) throws Exception {
        String command = args[2];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        if (command.equals("EML")) {
            send(args[0], args[1], Files.readAllBytes(new File(args[3]).toPath()));
            return;
        }
        new ElVisSource("GraphClient").write(out);
        int cmd = GraphWindowServer.class.getField(command).getInt(null);
        String window = args.length > 3 ? args[3] : "";

        if (command.equals("DISPLAY") || command.equals("UPDATE")) {
            int type = 0;
            Vector<Fx> graphs = new Vector<Fx>();
            for (int i = 4; i < args.length; i++) {
                if (args[i].startsWith("type=")) type = Integer.parseInt(args[i].substring(5));
                else graphs.add(graph(args[i], graphs.size()));
            }
            writeString(window, out);
            out.writeInt(type);
            out.writeInt(graphs.size());
            for (Fx g : graphs) writeGraph(g, out);
        } else if (command.startsWith("DATASET_")) {
            writeString(window, out);
            writeString(args[4], out);
            float[][] set = ElVis.readSets(args[5]).firstElement();
            Data1D d = command.equals("DATASET_DISPLAY")
                    ? new Data1DIndex(args[4], set[0].length, set[0], set[1], args.length > 6 ? Float.parseFloat(args[6]) : 0)
                    : new Data1D(args.length > 6 ? args[6] : args[4], set[0].length, set[0], set[1]);
            // Data1D's writer is protected; it is called as is so the record is the program's own
            Method write = Data1D.class.getDeclaredMethod("writeSequential", DataOutputStream.class);
            write.setAccessible(true);
            write.invoke(d, out);
        } else if (command.equals("PRINT")) {
            writeString(window, out);
            out.writeInt(args.length > 6 ? Integer.parseInt(args[6]) : 600);
            out.writeInt(args.length > 6 ? Integer.parseInt(args[5]) : 800);
            writeString(args[4], out);
        } else if (command.equals("VISUAL_STATE")) {
            GraphWindow gw = new GraphWindow(window);
            if (args[4].matches("-?\\d+")) {
                gw.isInteraction = true;
                gw.interaction.setType(Integer.parseInt(args[4]));
                if (args.length > 6) gw.interaction.setLocation(Integer.parseInt(args[5]), Integer.parseInt(args[6]));
                if (args.length == 8) {
                    gw.whiteboard = new WhiteBoard();
                    for (float[][] set : ElVis.readSets(args[7])) gw.whiteboard.add(new Data1D("polyline", set[0].length, set[0], set[1]));
                }
                if (args.length > 10) {
                    gw.interaction.setTranslate(Double.parseDouble(args[7]), Double.parseDouble(args[8]));
                    gw.interaction.setZoom(new double[] {Double.parseDouble(args[9]), Double.parseDouble(args[10])});
                }
            } else {
                for (int i = 4; i < args.length; i++) gw.addGraph(graph(args[i], i - 4));
            }
            VisualState vs = new VisualState("GraphClient");
            vs.graphWindowV.add(gw);
            vs.writeSerial(out);
        } else if (command.equals("GRAPHWINDOW_DISPLAY")) {
            GraphWindow gw = new GraphWindow(window);
            for (int i = 4; i < args.length; i++) gw.addGraph(graph(args[i], i - 4));
            gw.writeSerial(out);
        }
        out.flush();
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(record);
        r.writeInt(cmd);
        r.writeInt(bytes.size());
        bytes.writeTo(r);
        send(args[0], args[1], record.toByteArray());
    }

    private static void send(String host, String port, byte[] record) throws Exception {
        try (Socket s = new Socket(host, Integer.parseInt(port))) {
            s.getOutputStream().write(record);
            s.getOutputStream().flush();
        }
        System.out.println("GraphClient: sent " + record.length + " bytes");
    }

    private static void writeString(String s, DataOutputStream out) throws Exception {
        out.writeInt(s.length());
        out.writeBytes(s);
    }

    /**
     * Write one graph record (type and body) with GraphWindow's writer. A Contour has no writer
     * of its own: its record is the Fx elements of a graph of the same name, then the grid.
     */
    private static void writeGraph(Fx g, DataOutputStream out) throws Exception {
        Fx shell = g;
        if (g instanceof Contour) {
            shell = new Fx(g.name);
            shell.setLocation(g.getRow(), g.getColumn());
        }
        GraphWindow one = new GraphWindow("");
        one.addGraph(shell);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        one.writeSequential(new DataOutputStream(bo));
        byte[] b = bo.toByteArray();
        if (!(g instanceof Contour)) {
            out.write(b, 12, b.length - 12);
            return;
        }
        Contour c = (Contour) g;
        out.writeInt(5);
        out.write(b, 16, b.length - 48);    // elements and a dataset count of 0
        writeString("", out);
        out.writeInt(c.x.length);
        out.writeInt(c.y.length);
        for (double v : c.x) out.writeFloat((float) v);
        for (double v : c.y) out.writeFloat((float) v);
        for (double[] column : c.post) for (double v : column) out.writeFloat((float) v);
        out.writeInt(c.contourValue.length);
        for (double v : c.contourValue) out.writeFloat((float) v);
        out.write(b, b.length - 32, 32);    // range
    }

    // A graph of the data sets of [kind:]file, in the given row
    private static Fx graph(String arg, int row) throws Exception {
        String kind = arg.contains(":") ? arg.substring(0, arg.indexOf(':')) : "fx";
        String file = arg.substring(arg.indexOf(':') + 1);
        String name = new File(file).getName();
        Vector<float[][]> sets = kind.equals("fx") ? null : ElVis.readSets(file);
        Fx g;
        if (kind.equals("contour")) {
            float[][] z = new float[sets.size()][];
            float[] y = new float[sets.size()];
            for (int k = 0; k < sets.size(); k++) {
                z[k] = sets.get(k)[1];
                y[k] = k;
            }
            g = new Contour(name, z, sets.get(0)[0], y);
        } else if (kind.equals("fx")) {
            g = ElVis.readXY(file);
        } else {
            Fxi f = kind.equals("fxt") ? new Fxt(name) : new Fxi(name);
            for (int k = 0; k < sets.size(); k++) {
                f.addDataset(new Data1DIndex(name, sets.get(k)[0].length, sets.get(k)[0], sets.get(k)[1], k));
            }
            g = f;
        }
        g.setLocation(row, 0);
        return g;
    }
}
