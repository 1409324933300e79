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
 * rplot plots profiles computed for the chosen run and time (the nine standard ones for the
 * macros @bstplot and @plot_ntqt, one for its name) and answers another macro or name with an
 * error line; get_fbm plots the 1-D variables of the job's netCDF file under the folder; the
 * TRANSP shell answers list_efit from the shot's line of folder/u/tomcat4/efit/efits
 * ({@code <shot> EFIT01 EFIT02 ...}), get_next_try with the tries after the shot's runs,
 * writeNamelist (which writes {@code <shot><try>TR.DAT} into the run's directory from the values
 * set on the same line), tr_start_nstx (which lists the run on the runs page) and date.
 */
public class ConsoleStandIn implements HttpHandler {

    static final String RPLOT_PROMPT = "*RPLOT* MAIN:  ENTER RUN ID (MAX 8 CHARS) OR 0 TO QUIT\n";

    private int nextSession = 1;

    /** The run (rplot) or shot (TRANSP shell) each session chose last. */
    static Map<String, String> chosen = new java.util.concurrent.ConcurrentHashMap<String, String>();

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
            o.writeUTF(run(service, q.get("session"), q.get("input"), plots));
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

    static String run(String service, String session, String line, List<GraphWindow> plots) {
        try {
            if (service.equals("rplot") || service.equals("cstate")) return rplot(session, line, plots);
            if (service.equals("get_fbm")) return getFbm(line, plots);
            return python(session, line, plots);
        } catch (Exception e) {
            return "ERROR: " + e + "\n";
        }
    }

    /**
     * "t s <server> y|t <tree> q|n <run>[; @macro/toi=<t>]", "<command> @plot_ntqt /time=<t>",
     * "*A!" to quit, or the name of a profile to plot.
     */
    static String rplot(String session, String line, List<GraphWindow> plots) {
        if (line.trim().equals("*A!")) return "RPLOT EXIT\n";
        Matcher run = Pattern.compile("t s (\\S+) [yt] (\\S+) [qn] ([^\\s;]+)").matcher(line);
        Matcher time = Pattern.compile("(toi|time)=([-0-9.eE]+)").matcher(line);
        Matcher macro = Pattern.compile("@(\\w+)").matcher(line);
        float t = time.find() ? Float.parseFloat(time.group(2)) : 0.5f;
        String out = "";
        if (run.find()) {
            chosen.put(session, run.group(3));
            out = "RUN " + run.group(3) + " OPENED ON " + run.group(1) + " (" + run.group(2) + ")\n";
        }
        String id = chosen.getOrDefault(session, "");
        List<String> names = List.of("TE", "TI", "NE", "NI", "Q", "ZEFF", "CUR", "PBEAM", "OMEGA");
        if (macro.find() && !macro.group(1).equals("bstplot") && !macro.group(1).equals("plot_ntqt")) {
            out += "%RPLOT-E-NOMACRO, NO MACRO @" + macro.group(1) + "\n";
        } else if (line.contains("@")) {
            // The standard plot macros give the run's main profiles at the time of interest.
            for (int i = 0; i < names.size(); i++) plots.add(profile(names.get(i), i, t, id));
            out += names.size() + " PLOTS AT T=" + t + "\n";
        } else if (!line.trim().isEmpty() && out.isEmpty()) {
            int k = names.indexOf(line.trim().toUpperCase());
            if (k < 0) out += "%RPLOT-E-NOPROFILE, NO PROFILE " + line.trim() + "\n";
            else plots.add(profile(names.get(k), k, t, id));
        }
        return out + RPLOT_PROMPT;
    }

    /**
     * A profile of the selected run: f(x) = (1 + k/4)(1 + h/100)(1 - x^2)^(1 + t) on x in [0, 1],
     * h in [0, 100) from the run id.
     */
    static GraphWindow profile(String name, int k, float t, String run) {
        float[] x = new float[21], f = new float[21];
        for (int i = 0; i < 21; i++) {
            x[i] = i / 20f;
            f[i] = (float) ((1 + k / 4.0) * (1 + Math.floorMod(run.hashCode(), 100) / 100.0)
                    * Math.pow(1 - x[i] * x[i], 1 + t));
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
    static String python(String session, String line, List<GraphWindow> plots) throws IOException {
        String out = "";
        Matcher setup = Pattern.compile("ms\\.setup\\((\\d+)").matcher(line);
        if (setup.find()) chosen.put(session, setup.group(1));
        Matcher efit = Pattern.compile("list_efit\\((\\d+)").matcher(line);
        if (efit.find()) {
            // EFIT01 and EFIT02 in their places, each "------" where the shot lacks it
            String l = "";
            for (String s : ServletStandIn.lines(ServletStandIn.file("/u/tomcat4/efit/efits")))
                if (s.startsWith(efit.group(1) + " ")) l = s + " ";
            out += "EFIT-LIST:" + (l.contains(" EFIT01 ") ? "EFIT01" : "------") + " "
                    + (l.contains(" EFIT02 ") ? "EFIT02" : "------") + "\n";
        }
        Matcher tr = Pattern.compile("get_next_try (\\d+)").matcher(line);
        if (tr.find()) {
            int n = 1;
            for (String r : ServletStandIn.lines(ServletStandIn.file("/transp/runs")))
                if (r.matches(tr.group(1) + "\\d{3}")) n = Math.max(n, 1 + Integer.parseInt(r.substring(r.length() - 3)));
            out += String.format("Next-Run-Id-Trys:%03d %03d %02d%n", n, n + 1, java.time.Year.now().getValue() % 100);
        }
        Matcher nml = Pattern.compile("writeNamelist\\(\"(\\w+)\"").matcher(line);
        if (nml.find()) {
            // The namelist of the values set on the line, in the directory set on it.
            String shot = chosen.get(session), name = shot + nml.group(1) + "TR.DAT";
            Matcher dir = Pattern.compile("setDir\\(\"([^\"]+)\"").matcher(line);
            Matcher set = Pattern.compile("__setitem__\\(\"(\\w+)\",([^)]*)\\)").matcher(line);
            List<String> l = new Vector<String>();
            l.add("! " + name + " written by ms.writeNamelist");
            while (set.find()) l.add(set.group(1) + " = " + set.group(2));
            dir.find();
            ServletStandIn.write(ServletStandIn.file("${TR_DISK}/" + dir.group(1) + "/" + name), l);
            out += "Namelist " + name + " written\n";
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
