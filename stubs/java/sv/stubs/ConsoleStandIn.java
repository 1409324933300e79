/*
 * Stand-in for the console programs behind sv.graph.CLPanel (see below).
 */
package sv.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import sv.graph.Data1D;
import sv.graph.ElVisSource;
import sv.graph.Fx;
import sv.graph.GraphWindow;
import ucar.ma2.Array;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Stand-in for the console programs behind sv.graph.CLPanel: rplot and cstate (TRANSP run
 * plotting over MDS+), get_fbm (NUBEAM distribution functions), the TRANSP preparation python
 * shell and the NumPy/Sage shell. They run on other machines and cannot be had here; this class
 * prints the prompts the program waits for, takes its commands and answers plot commands with
 * graph windows.
 * <p>
 * Protocol (served by ServletStandIn for requests with a console parameter):
 * {@code ?console=<service>&user=&pshr=&host=} opens a session and replies writeUTF(session id);
 * {@code ?console=<service>&session=<id>&input=<line>} runs one line. Both replies then carry
 * writeUTF(text output) followed by graph windows as GraphWindowServer DISPLAY records.
 * rplot plots profiles computed for the chosen run and time; get_fbm plots the 1-D variables of
 * the job's netCDF file under the folder; the TRANSP shell answers list_efit, get_next_try,
 * tr_start_nstx (which lists the run on the runs page) and date.
 */
public class ConsoleStandIn implements HttpHandler {

    static final String RPLOT_PROMPT = "*RPLOT* MAIN:  ENTER RUN ID (MAX 8 CHARS) OR 0 TO QUIT\n";

    private int nextSession = 1;

    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = ServletStandIn.query(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        Vector<GraphWindow> plots = new Vector<GraphWindow>();
        String service = q.get("console");
        if (!q.containsKey("session")) {
            String id;
            synchronized (this) {
                id = String.valueOf(nextSession++);
            }
            o.writeUTF(id);
            o.writeUTF(greeting(service, q.get("user"), q.get("host")));
        } else {
            o.writeUTF(run(service, q.get("input"), plots));
        }
        for (GraphWindow gw : plots) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream b = new DataOutputStream(body);
            new ElVisSource(service).write(b);
            gw.writeSequential(b);
            o.writeInt(55);
            o.writeInt(body.size());
            body.writeTo(o);
        }
        byte[] reply = bo.toByteArray();
        ex.sendResponseHeaders(200, reply.length);
        ex.getResponseBody().write(reply);
        ex.close();
    }

    static String greeting(String service, String user, String host) {
        if (service.equals("rplot") || service.equals("cstate"))
            return service.toUpperCase() + " on " + host + " for " + user + "\n" + RPLOT_PROMPT;
        if (service.equals("get_fbm"))
            return "GET_FBM: ENTER DIRECTORY (n <path>), FILE (q <file>) AND PLOTS\n";
        return "Python on " + host + " for " + user + "\n>>> ";
    }

    static String run(String service, String line, List<GraphWindow> plots) {
        try {
            if (service.equals("rplot") || service.equals("cstate")) return rplot(line, plots);
            if (service.equals("get_fbm")) return getFbm(line, plots);
            return python(line, plots);
        } catch (Exception e) {
            return "ERROR: " + e + "\n";
        }
    }

    /**
     * "t s <server> y|t <tree> q|n <run>[; @macro/toi=<t>]", "<command> @plot_ntqt /time=<t>",
     * "*A!" to quit, or the name of a profile to plot.
     */
    static String rplot(String line, List<GraphWindow> plots) {
        if (line.trim().equals("*A!")) return "RPLOT EXIT\n";
        Matcher run = Pattern.compile("t s (\\S+) [yt] (\\S+) [qn] (\\S+)").matcher(line);
        Matcher time = Pattern.compile("(toi|time)=([-0-9.eE]+)").matcher(line);
        float t = time.find() ? Float.parseFloat(time.group(2)) : 0.5f;
        String out = "";
        if (run.find()) out = "RUN " + run.group(3) + " OPENED ON " + run.group(1) + " (" + run.group(2) + ")\n";
        if (line.contains("@")) {
            // The standard plot macros give the run's main profiles at the time of interest.
            String[] names = {"TE", "TI", "NE", "NI", "Q", "ZEFF", "CUR", "PBEAM", "OMEGA"};
            for (int i = 0; i < names.length; i++) plots.add(profile(names[i], i, t));
            out += names.length + " PLOTS AT T=" + t + "\n";
        } else if (!line.trim().isEmpty() && out.isEmpty()) {
            plots.add(profile(line.trim().toUpperCase(), 1, t));
        }
        return out + RPLOT_PROMPT;
    }

    /** A profile of the selected run: f(x) = (1 + k/4)(1 - x^2)^(1 + t) on x in [0, 1]. */
    static GraphWindow profile(String name, int k, float t) {
        float[] x = new float[21], f = new float[21];
        for (int i = 0; i < 21; i++) {
            x[i] = i / 20f;
            f[i] = (float) ((1 + k / 4.0) * Math.pow(1 - x[i] * x[i], 1 + t));
        }
        return window(name, new Data1D(name, 21, x, f));
    }

    static GraphWindow window(String name, Data1D d) {
        Fx fx = new Fx(name);
        fx.addDataset(d);
        GraphWindow gw = new GraphWindow(name);
        gw.addGraph(fx, 0, 0);
        return gw;
    }

    /** "n <job path> q <file> [plot]": plots the file's 1-D variables against their coordinates. */
    static String getFbm(String line, List<GraphWindow> plots) throws IOException {
        Matcher m = Pattern.compile("n (\\S+) q (\\S+)").matcher(line);
        if (!m.find()) return "GET_FBM: ENTER n <path> q <file>\n";
        File f = ServletStandIn.file(m.group(1) + "/" + m.group(2));
        NetcdfFile nc = NetcdfFile.open(f.getPath());
        try {
            for (Variable v : nc.getVariables()) {
                Variable c = v.getRank() == 1 ? nc.findVariable(v.getDimension(0).getName()) : null;
                if (c == null || c == v) continue;
                Array x = c.read(), y = v.read();
                plots.add(window(v.getName(), new Data1D(v.getName(), (float[]) x.get1DJavaArray(float.class),
                        (float[]) y.get1DJavaArray(float.class))));
            }
        } finally {
            nc.close();
        }
        return "GET_FBM: READ " + f.getName() + ", " + plots.size() + " PLOTS\nGET_FBM> ";
    }

    /** The TRANSP preparation and NumPy/Sage shells. */
    static String python(String line, List<GraphWindow> plots) throws IOException {
        String out = "";
        Matcher efit = Pattern.compile("list_efit\\((\\d+)").matcher(line);
        if (efit.find()) out += "EFIT-LIST:EFIT01 EFIT02\n";
        Matcher tr = Pattern.compile("get_next_try (\\d+)").matcher(line);
        if (tr.find()) {
            int n = 1 + ServletStandIn.lines(ServletStandIn.file("/transp/runs")).size();
            out += String.format("Next-Run-Id-Trys:%03d %03d %02d%n", n, n + 1, java.time.Year.now().getValue() % 100);
        }
        Matcher start = Pattern.compile("tr_start_nstx (\\d+) (\\S+)").matcher(line);
        if (start.find()) {
            // The run is listed on the runs page and its monitor file is started.
            File runs = ServletStandIn.file("/transp/runs");
            List<String> names = ServletStandIn.lines(runs);
            names.add(start.group(1) + start.group(2));
            ServletStandIn.write(runs, names);
            File gw = ServletStandIn.file("/transp/ElVis/" + start.group(1) + start.group(2) + "_NSTX_dm.gw");
            gw.getParentFile().mkdirs();
            try (DataOutputStream o = new DataOutputStream(new java.io.FileOutputStream(gw))) {
                o.writeInt(80);
                o.writeInt(0);
            }
            out += "TRANSP run " + start.group(1) + start.group(2) + " started\n";
        }
        if (line.contains("os.system(\"date\")")) out += new Date() + "\n";
        Matcher plot = Pattern.compile("plot\\(\\[([^\\]]*)\\]\\s*,\\s*\\[([^\\]]*)\\]").matcher(line);
        if (plot.find()) {
            String[] xs = plot.group(1).split(","), ys = plot.group(2).split(",");
            float[] x = new float[xs.length], y = new float[xs.length];
            for (int i = 0; i < xs.length; i++) {
                x[i] = Float.parseFloat(xs[i].trim());
                y[i] = Float.parseFloat(ys[i].trim());
            }
            plots.add(window("plot", new Data1D("plot", xs.length, x, y)));
        }
        return out + ">>> ";
    }
}
