package sv.graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Vector;

import sv.whiteboard.WhiteBoard;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
    GraphWindow holds the graphs of one window as they travel between a client and
    the GraphWindowServer, or between collaborators. A GraphFrame shows it.
    
    Sequential record: name length[int], name bytes, window type[int], number of
    graphs[int], then each graph as graph type[int] and the graph's own record.
*/

public class GraphWindow implements Serializable {
    private static final long serialVersionUID = -3390813722618421553L;
    public String name;
    public String originalClient = "";
    public int type = 0;                            //8 = append the points to the window of this name
    public boolean isInteraction = false;           //true if this window only carries an interaction
    public Interaction interaction = new Interaction();
    public WhiteBoard whiteboard;
    public boolean collector = false;
    public boolean update = false;
    public Vector<Fx> graphV = new Vector<Fx>();

    public GraphWindow(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void addGraph(Fx graph) {
        graphV.addElement(graph);
    }

    public void addGraph(Fx graph, int row, int column) {
        graph.setLocation(row, column);
        graphV.addElement(graph);
    }

    /**
     * Add the Data1DIndex steps of the incoming window's first graph (an Fxt) to the
     * graph of the same name, or add the graph.
     */
    public void fxtAddPoints(GraphWindow gw) {
        merge(gw);
    }

    /**
     * Add the incoming window's first graph (an Fxt holding one step) to the graph of
     * the same name, or add the graph.
     */
    public void addFxt(GraphWindow gw) {
        merge(gw);
    }

    /**
     * Append the points of the incoming window's first graph (an Fx) to the datasets of
     * the same name in the graph of the same name; new datasets and graphs are added.
     */
    public void addPoints(GraphWindow gw) {
        merge(gw);
    }

    // Indexed data goes to an indexed graph; an empty incoming name means the first graph.
    private void merge(GraphWindow gw) {
        if (gw.graphV.size() == 0) return;
        Fx in = gw.graphV.elementAt(0);
        for (Fx graph : graphV) {
            if ((in.name.equals("") || graph.name.equals(in.name)) && (graph instanceof Fxi) == (in instanceof Fxi)) {
                for (Data1D d : in.dataset) {
                    if (graph instanceof Fxi && d instanceof Data1DIndex) {
                        ((Fxi) graph).addDataset((Data1DIndex) d);
                        continue;
                    }
                    Data1D old = null;
                    for (Data1D o : graph.dataset) {
                        if (o.name.equals(d.name)) old = o;
                    }
                    if (old != null) old.addPoints(d);
                    else graph.addDataset(d);
                }
                graph.globalMinMax();
                return;
            }
        }
        System.out.println("GraphWindow::merge adding graph " + in.name + " to " + name);
        addGraph(in);
    }

    //--------------------------------------------------
    //                sequential read and write
    //--------------------------------------------------

    /**
     * Write the window and its graphs; each graph writes its own type first.
     */
    public void writeSequential(DataOutputStream out) {
        try {
            out.writeInt(name.length());
            out.writeBytes(name);
            out.writeInt(type);
            out.writeInt(graphV.size());
            for (int i = 0; i < graphV.size(); i++) {
                graphV.elementAt(i).writeSequential(out);
            }
        } catch (Exception e) {
            System.out.println("Could not write GraphWindow to stream.  " + e);
        }
    }

    /**
     * Read the window and its graphs from a stream.
     *
     * @return the number of bytes read
     */
    public int read(DataInputStream in) {
        int bytesRead = 0;
        try {
            int length = in.readInt();
            byte[] b = new byte[length];
            in.readFully(b);
            name = new String(b);
            type = in.readInt();
            int nGraphs = in.readInt();
            bytesRead += 4 + length + 8;

            for (int i = 0; i < nGraphs; i++) {
                int graphType = in.readInt();
                bytesRead += 4;
                Fx graph;
                switch (graphType) {
                    case 1: graph = new Fx(""); break;
                    case 2: graph = new Fxi(""); break;
                    case 3: graph = new Fxt(""); break;
                    case 5: graph = new Contour(""); break;
                    default: throw new IOException("unknown graph type " + graphType);
                }
                Exception e = graph.read(in);
                bytesRead += graph.bytesRead;
                if (e != null) System.out.println("GraphWindow::read " + e);
                // A Contour read from a stream has no contour lines; Fx2D rebuilds them
                if (graph instanceof Contour) {
                    String graphName = graph.name;
                    graph = new Fx2D((Contour) graph);
                    graph.name = graphName;
                }
                graphV.addElement(graph);
            }
        } catch (Exception e) {
            System.out.println("GraphWindow::read exception " + e);
        }
        return bytesRead;
    }

    //--------------------------------------------------
    //                netCDF
    //--------------------------------------------------

    /**
     * Returns the window's graphs as netCDF CDL text: the header from the define pass
     * of the graphs' netCDF writers, the data from their ASCII dump.
     */
    public String toCDL() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(data);
        String header = "netcdf " + name + " {\n";
        try {
            NetcdfFileWriteable ncfile = NetcdfFileWriteable.createNew(name, false);
            Dimension dim = ncfile.addDimension(NetCDFProc.PAIR_DIMENSION, 2);
            int dataStart = 0;
            for (int i = 0; i < graphV.size(); i++) {
                dataStart += graphV.elementAt(i).writeNetCDF(ncfile, i, dataStart, false, dim);
            }
            header = ncfile.toString();
            header = header.substring(0, header.lastIndexOf('}'));
            dataStart = 0;
            for (int i = 0; i < graphV.size(); i++) {
                dataStart += graphV.elementAt(i).writeNetCDF(ncfile, i, dataStart, true, dim, true, ps);
            }
        } catch (Exception e) {
            System.out.println("GraphWindow::toCDL exception " + e);
        }
        ps.flush();
        return header + " data:\n" + data.toString() + "\n}\n";
    }

    //--------------------------------------------------
    //                writeSerial & readSerial
    //--------------------------------------------------

    // write serial GraphWindow to a binary stream
    public synchronized int writeSerial(DataOutputStream sos) {
        return writeObject(this, sos);
    }

    // read a serial GraphWindow from an input stream
    public synchronized GraphWindow readSerial(DataInputStream dis) {
        GraphWindow graphWindow = new GraphWindow("");
        try {
            graphWindow = (GraphWindow) readObject(dis);
        } catch (Exception e) {
            System.out.println("GraphWindow::readSerial exception " + e);
        }
        return graphWindow;
    }

    /**
     * Write an object as its length[int] and its object stream. The panels a graph
     * is shown in (and a legend's scroll timer) are not written.
     */
    static int writeObject(Object object, DataOutputStream sos) {
        int n = 0;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos) {
                {
                    enableReplaceObject(true);
                }

                @Override
                protected Object replaceObject(Object obj) {
                    return (obj instanceof java.awt.Component || obj instanceof javax.swing.Timer) ? null : obj;
                }
            };
            oos.writeObject(object);
            oos.flush();
            sos.writeInt(baos.size());
            sos.write(baos.toByteArray(), 0, baos.size());
            sos.flush();
            n = baos.size();
        } catch (Exception e) {
            System.out.println("Could not serialize " + object.getClass().getName() + " to stream:  " + e);
        }
        return n;
    }

    /**
     * Read an object written by writeObject, resolving only the classes graphs are made of.
     */
    static Object readObject(DataInputStream dis) throws Exception {
        int i = dis.readInt();
        byte[] array = new byte[i];
        dis.readFully(array, 0, i);
        return openGraphStream(new ByteArrayInputStream(array)).readObject();
    }

    // object stream that only resolves the classes making up graph windows
    private static ObjectInputStream openGraphStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName().replaceAll("^\\[+L|;$", "");
                if (!(name.matches("\\[+[ZBCSIJFD]")
                        || name.startsWith("sv.graph.") || name.startsWith("sv.whiteboard.")
                        || name.matches("java\\.util\\.[A-Za-z]*(List|Vector|Hashtable|HashMap|Stack)")
                        || name.matches("java\\.lang\\.(String|Number|Integer|Float|Double|Long|Short|Byte|Boolean|Character|Object|Enum)")
                        || name.matches("java\\.awt\\.(Color|Font|BasicStroke|Rectangle|Point|Dimension|geom\\..*)")
                        || name.equals("javax.swing.event.EventListenerList"))) {
                    throw new InvalidClassException(name, "unexpected class in GraphWindow stream");
                }
                return super.resolveClass(desc);
            }
        };
    }
}
