/*
 * Stand-in for the HTTP servlets the program talks to and the remote codes they start (see below).
 */
package sv.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import sv.graph.DataExchange;
import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Stand-in for the HTTP servlets behind sv.cppgservlet.CPPGRequest, sv.service.FFManager and
 * sv.service.StatusPanel (file, run-id, history and NUBEAM job bookkeeping), and for the remote
 * physics codes they start (TRANSP retrieval, JSolver, Balloon, Pest, M3D, NUBEAM), for the
 * TRANSP runs page and for the web server of the run directories and the update site. The codes are plain stand-ins: each writes the log line its
 * client waits for and a small netCDF result. One HTTP server on localhost over a local folder:
 * every absolute path names a file under that folder ("/p/fgweb/x" is folder/p/fgweb/x,
 * ${TR_DISK} is /p/tr_disk, a remote file host:/path is mirrored at folder/host/path).
 * <p>
 * {@code java -cp target/classes:target/lib/* sv.stubs.ServletStandIn <port> <folder> [<site>]}
 * <p>
 * Any request path is served, so both {@code http://localhost:PORT/elvis/servlet?...} and
 * proxied absolute URLs ({@code -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT}) reach it. A
 * request with a query is a servlet request, named by its first parameter, and is always answered
 * 200 in the reply shape its client reads. A request without a query returns the file at its path
 * (with Last-Modified, HEAD supported); {@code /fgweb/...} is served from folder/p/fgweb/...,
 * else from folder/p/fgweb/w3_html/.... On start, the files of the site folder (default
 * stubs/site: the namelist templates, EFIT times, the user accounts and the update site's
 * changelog page) are copied into the folder where it lacks them. The TRANSP runs page
 * ({@code ?shotnumbe=<shot>...}) lists the lines of folder/transp/runs (run ids) that begin with
 * the shot. hasAccount knows the names listed in folder/etc/accounts.
 */
public class ServletStandIn implements HttpHandler {

	/** The folder that stands for the server's file system. */
	static File folder;

	/** The console programs: a request with a console parameter goes to this handler. */
	static HttpHandler consoles = new ConsoleStandIn();

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]),
				new File(args.length > 2 ? args[2] : "stubs/site"));
		System.out.println("ServletStandIn running on port " + server.getAddress().getPort() + " over " + folder);
	}

	/**
	 * Copies the site files the folder lacks and starts the server on the loopback address
	 * (port 0 takes a free port).
	 */
	public static HttpServer start(int port, File dir, File site) throws IOException {
		folder = dir.getAbsoluteFile();
		folder.mkdirs();
		if (site.isDirectory()) {
			try (Stream<Path> s = Files.walk(site.toPath())) {
				for (Path p : (Iterable<Path>) s::iterator) {
					File t = new File(folder, site.toPath().relativize(p).toString());
					if (Files.isRegularFile(p) && !t.exists()) {
						t.getParentFile().mkdirs();
						Files.copy(p, t.toPath());
					}
				}
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new ServletStandIn());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public void handle(HttpExchange ex) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		URI u = ex.getRequestURI();
		System.out.println("ServletStandIn " + ex.getRequestMethod() + " " + u);
		try {
			if (u.getRawQuery() == null) {
				serveFile(ex, u.getPath());
				return;
			}
			Map<String, String> q = query(u.getRawQuery());
			// the console programs are handed to their own class here
			if (q.containsKey("console")) {
				consoles.handle(ex);
				return;
			}
			String n = q.keySet().iterator().next();
			answer(ex, n, q.get(n), q, o);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] b = bo.toByteArray();
		ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/** Parameters in query order, decoded as a form (a value that does not decode is kept raw). */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			q.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
		}
		return q;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The file a server path names; ${TR_DISK} stands for /p/tr_disk. */
	static File file(String path) {
		return new File(folder, path.replace("${TR_DISK}", "/p/tr_disk"));
	}

	/** A run directory /p/fgweb/<svc>/<pshr>/<run>. */
	static File runDir(String svc, String pshr, String run) {
		return file("/p/fgweb/" + svc + "/" + pshr + "/" + run);
	}

	/** The lines of a text file without line ends; none if it is missing. */
	static List<String> lines(File f) {
		try {
			return new ArrayList<String>(Arrays.asList(new String(Files.readAllBytes(f.toPath()),
					StandardCharsets.UTF_8).lines().toArray(String[]::new)));
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	/** Writes lines, each ended by "\n", making the parent directories. */
	static void write(File f, List<String> lines) throws IOException {
		f.getParentFile().mkdirs();
		StringBuilder sb = new StringBuilder();
		for (String l : lines) sb.append(l).append('\n');
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void write(File f, String... lines) throws IOException {
		write(f, Arrays.asList(lines));
	}

	/** Copies a file, making the parent directories; false if the source is missing. */
	static boolean copy(File from, File to) throws IOException {
		if (!from.isFile()) return false;
		to.getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return true;
	}

	static void delete(File f) {
		File[] fs = f.listFiles();
		if (fs != null) for (File c : fs) delete(c);
		f.delete();
	}

	/** Writes a DataExchange of the lines with DataExchange.writeSerial. */
	static void dx(DataOutputStream o, List<String> lines) {
		DataExchange d = new DataExchange();
		d.append(new Vector<String>(lines));
		d.writeSerial(o);
	}

	/** The reply to a file request: 0 and what was done, or -1 and the file that is missing. */
	static void reply(DataOutputStream o, boolean ok, String done, String v) throws IOException {
		o.writeInt(ok ? 0 : -1);
		o.writeUTF(ok ? done : "no file " + v);
	}

	/** Numeric run directories of a user directory, in ascending order. */
	static List<File> runs(File dir) {
		List<File> l = new ArrayList<File>();
		File[] fs = dir.listFiles();
		if (fs != null) for (File f : fs) if (f.isDirectory() && f.getName().matches("\\d+")) l.add(f);
		l.sort(Comparator.comparingLong(f -> Long.parseLong(f.getName())));
		return l;
	}

	/**
	 * Answers the servlet request named n with value v; what goes into o is the reply body.
	 */
	void answer(HttpExchange ex, String n, String v, Map<String, String> q, DataOutputStream o) throws Exception {
		String svc = q.get("service"), pshr = q.get("pshrNNNN"), run = q.get("runNumber");
		if (n.equals("loadfile")) {
			dx(o, lines(file(v)));
		} else if (n.equals("saveFile")) {
			write(file(v), new DataExchange().readSerial(new DataInputStream(ex.getRequestBody())).textV);
			o.writeInt(0);
		} else if (n.equals("deleteFile")) {
			file(v).delete();
			o.writeInt(0);
		} else if (n.equals("copyFile")) {
			File from = file(v);
			reply(o, copy(from, new File(file(q.get("destination")), from.getName())), "copy file", v);
		} else if (n.equals("copyRemoteFile")) {
			// host:path is mirrored at folder/<host><path>
			int i = v.indexOf(':');
			reply(o, copy(file("/" + v.substring(0, i) + v.substring(i + 1)), file(q.get("destination"))), "copy file", v);
		} else if (n.startsWith("import")) {
			// importPlasmaStateFile (the netCDF file given becomes the run's plasma.cdf),
			// importGEQFile, importEqdskaFile (plasma.cdf scaled by the file's name), importRefEq
			File from = file(v), dir = runDir(svc, pshr, run);
			boolean ok = copy(from, new File(dir, n.equals("importPlasmaStateFile") ? "plasma.cdf" : from.getName()));
			if (ok && (n.equals("importGEQFile") || n.equals("importEqdskaFile")))
				cdf(new File(dir, "plasma.cdf"), num(from.getName()));
			reply(o, ok, "import file", v);
		} else if (n.equals("initUser")) {
			file("/p/fgweb/" + svc + "/" + pshr).mkdirs();
			o.writeInt(0);
		} else if (n.equals("getnextrunid")) {
			List<File> r = runs(file("/p/fgweb/" + q.get("app") + "/el_" + v));
			o.writeInt(0);
			o.writeUTF("" + (r.isEmpty() ? 1 : Long.parseLong(r.get(r.size() - 1).getName()) + 1));
		} else if (n.startsWith("getRunHistory-")) {
			dx(o, history(n.substring(14), v));
		} else if (n.startsWith("deleteRun-")) {
			delete(runDir(n.substring(10), "el_" + q.get("username"), v));
			delete(file("/p/fgweb/w3_html/" + n.substring(10) + "/el_" + q.get("username") + "/" + v));
			o.writeInt(0);
		} else if (n.equals("getEfitTimes")) {
			// one line per shot, "<shot> t1 t2 ..."; a shot not listed has no times
			List<String> t = new ArrayList<String>();
			for (String s : lines(file("/u/tomcat4/efit/times"))) {
				String[] w = s.trim().split("\\s+");
				if (w[0].equals(v)) t.addAll(Arrays.asList(w).subList(1, w.length));
			}
			t.add("/u/tomcat4/efit/" + v);
			o.writeInt(0);
			dx(o, t);
		} else if (n.equals("hasAccount")) {
			// the accounts are the names listed in folder/etc/accounts
			o.writeInt(lines(file("/etc/accounts")).contains(v) ? 0 : 1);
		} else if (q.containsKey("shotnumbe")) {
			for (String s : lines(file("/transp/runs")))
				if (s.startsWith(q.get("shotnumbe"))) o.write((s + "\n").getBytes(StandardCharsets.UTF_8));
		} else if (n.equals("getSize")) {
			write(file(q.get("outFile")), "" + file(v).length());
			o.writeInt(0);
		} else if (n.equals("getNubeamStatus")) {
			File cdf = file(v);
			write(file(q.get("outFile")), cdf.isFile() ? "1" : cdf.getParentFile().isDirectory() ? "0" : "-1");
			o.writeInt(0);
		} else if (n.equals("runNubeam")) {
			runNubeam(v, pshr, q.get("args"));
			o.writeInt(0);
		} else if (n.equals("manageNubeam")) {
			manageNubeam(pshr, q.get("args"));
			o.writeInt(0);
		} else {
			runCode(n, v, svc, pshr, run, q, o);
		}
	}

	/**
	 * The physics codes started in a run directory: each writes its netCDF result(s), then the
	 * log whose last line the client's status panel waits for. A result's scale follows what was
	 * asked: the TRANSP time for plasma.cdf, the run's plasma.cdf for refined.cdf and its
	 * refined.cdf for balloon.cdf, time and shot (or the GEQ file's name) for the Pest results.
	 */
	void runCode(String n, String user, String svc, String pshr, String run, Map<String, String> q,
			DataOutputStream o) throws Exception {
		File dir = runDir(svc, pshr, run);
		String[] times = q.containsKey("t") ? q.get("t").split("_") : new String[0];
		// a Pest run keeps its parameters (shot, EFIT dir, times or the GEQ file) for the history's Load
		if ("pest".equals(svc) && n.matches("runPest.*|plotPestInput.*") && !new File(dir, "parameters.txt").exists())
			write(new File(dir, "parameters.txt"), n.endsWith("GEQ") ? q.get("filename")
					: q.get("shot") + " " + q.get("efitDir") + " " + q.get("t"));
		if (n.equals("retrieveTransp")) {
			write(new File(dir, "parameters.txt"), q.get("server") + " " + q.get("tree") + " " + q.get("run")
					+ " " + q.get("time") + " " + q.get("avg"));
			cdf(new File(dir, "plasma.cdf"), num(q.get("time")));
			write(new File(dir, "trxpl.out"), "trxpl: " + q.get("server") + " " + q.get("tree") + " run "
					+ q.get("run") + " t=" + q.get("time") + " avg=" + q.get("avg"), "trxpl: wrote plasma.cdf", "trxpl_done");
		} else if (n.equals("runJSolver")) {
			cdf(new File(dir, "refined.cdf"), 1.2 * scale(new File(dir, "plasma.cdf")));
			write(new File(dir, svc.equals("lmhd") ? "outequ" : "goequ.out"), "jsolver: run " + run,
					"jsolver: wrote refined.cdf", "jsolver: closing file descriptor");
		} else if (n.equals("runBalloon")) {
			cdf(new File(dir, "balloon.cdf"), 0.8 * scale(new File(dir, "refined.cdf")));
			write(new File(dir, run + ".log"), "balloon: run " + run, "balloon: wrote balloon.cdf",
					"balloon: closing file descriptor");
		} else if (n.equals("runM3D")) {
			// the job runs on the remote machine: its log is written to the local mirror of
			// hopper.nersc.gov:/global/u2/<u>/<user>/fgweb/lmhd/<run>/m3dp.log, fetched by copyRemoteFile
			List<String> log = new ArrayList<String>();
			log.add("m3d: run " + run + " queue " + q.get("queue"));
			for (String f : new String[] {"config.dat", "jobfile", "wxy", "options_symm"})
				log.add("m3d: " + f + " " + lines(new File(dir, f)).size() + " lines");
			log.add("Application " + run + " exit codes: 0");
			write(file("/hopper.nersc.gov/global/u2/" + user.substring(0, 1) + "/" + user + "/fgweb/lmhd/" + run
					+ "/m3dp.log"), log);
		} else if (n.equals("runPest") || n.equals("runPestGEQ")) {
			if (times.length == 0 || n.equals("runPestGEQ")) times = new String[] {""};
			for (int i = 0; i < times.length; i++) cdf(new File(dir, "EIGVEC" + times[i] + ".cdf"), n.equals("runPestGEQ")
					? num(q.get("filename")) : num(times[i]) * num(q.get("shot")) / 1e5);
			write(new File(dir, "pest.log"), "pest: run " + run + " " + String.join(" ", times), "Pest_Done");
		} else if (n.equals("plotPestInput") || n.equals("plotPestInputGEQ")) {
			// the plots go to the web directory /p/fgweb/w3_html/<svc>/<pshr>/<run>
			File w3 = file("/p/fgweb/w3_html/" + svc + "/" + pshr + "/" + run);
			if (n.equals("plotPestInputGEQ")) times = new String[] {q.get("filename")};
			for (int i = 0; i < times.length; i++) cdf(new File(w3, times[i] + ".cdf"), n.equals("plotPestInputGEQ")
					? num(times[i]) : num(times[i]) * num(q.get("shot")) / 1e5);
			write(new File(w3, "plot.log"), "plot: run " + run + " " + String.join(" ", times), "Input_Plots_Done");
		} else {
			System.out.println("ServletStandIn: unknown request " + n);
		}
		o.writeInt(0);
	}

	/**
	 * Run history of a service: per run directory of el_<user> (the last 20 for lmhd, 40 for the
	 * others, as many as the history tables hold) its path, start, for lmhd its code ("m3d" or
	 * four spaces), size and status.
	 */
	static List<String> history(String svc, String user) {
		List<File> r = runs(file("/p/fgweb/" + svc + "/el_" + user));
		int max = svc.equals("lmhd") ? 20 : 40;
		List<String> l = new ArrayList<String>();
		for (File d : r.subList(Math.max(0, r.size() - max), r.size())) {
			l.add("/p/fgweb/" + svc + "/el_" + user + "/" + d.getName());
			l.add(new SimpleDateFormat("MM/dd/yyyy--HH:mm").format(new Date(d.lastModified())));
			if (svc.equals("lmhd")) l.add(new File(d, "config.dat").exists() ? "m3d" : "    ");
			long size = 0;
			boolean done = false;
			for (File f : d.listFiles()) {
				size += f.length();
				done |= f.getName().endsWith(".cdf") || f.getName().equals("m3dp.log");
			}
			l.add(size / 1024 + " KB");
			l.add(done ? "Complete" : "Setup");
		}
		return l;
	}

	/**
	 * A NUBEAM job: a row of jobs.csv (id,runid,server,tokamak,year,toi,duration,steps,particles,
	 * deposition,cpus,start,path), its directory /p/fgweb/nubeam/<pshr>/<TOK>_<RUNID>/<id> with the
	 * namelist, <runid>_fbm_data.cdf and nubeam_status_summary.log, and the logs in <path>_logs.
	 */
	static synchronized void runNubeam(String user, String pshr, String args) throws Exception {
		Map<Character, String> a = new LinkedHashMap<Character, String>();
		for (String s : args.split(":")) if (s.length() > 1) a.put(s.charAt(1), s.substring(2).isEmpty() ? "-" : s.substring(2));
		File csv = file("/p/fgweb/nubeam/" + pshr + "/jobs.csv");
		List<String> rows = lines(csv);
		if (rows.isEmpty()) rows.add("id,runid,server,tokamak,year,toi,duration,steps,particles,deposition,cpus,start,path");
		int id = 1;
		for (String r : rows.subList(1, rows.size())) id = Math.max(id, Integer.parseInt(r.split(",")[0]) + 1);
		String runid = a.get('r'), path = "/p/fgweb/nubeam/" + pshr + "/" + a.get('t') + "_" + runid + "/" + id;
		rows.add(id + "," + runid + "," + a.get('s') + "," + a.get('t') + "," + a.get('y') + "," + a.get('i') + ","
				+ a.get('d') + "," + a.get('e') + "," + a.get('n') + "," + a.get('m') + "," + a.get('c') + ","
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + "," + path);
		copy(file("/p/fgweb/nubeam/" + pshr + "/nameList.txt"), file(path + "/nameList.txt"));
		write(file(path + "_logs/ff.log"), "ff: job " + id + " for " + user + ": " + args, "ff: submitted");
		write(file(path + "_logs/trxpl.out"), "trxpl: " + a.get('s') + " " + a.get('t') + " " + runid, "trxpl_done");
		write(file(path + "_logs/nbx_driver.out"), "nbx_driver: toi " + a.get('i') + " duration " + a.get('d')
				+ " particles " + a.get('n'), "nbx_driver: done");
		cdf(file(path + "/" + runid + "_fbm_data.cdf"), num(a.get('i')));
		write(file(path + "/nubeam_status_summary.log"), "nubeam job " + id, "nubeam STEP completed");
		write(csv, rows);
	}

	/**
	 * manageNubeam -a<download|delete>:-j<id>:-p<jobPath>: writes its one-line answer to
	 * /p/fgweb/nubeam/<pshr>/manager.out (delete also drops the job's directories and row).
	 */
	static synchronized void manageNubeam(String pshr, String args) throws Exception {
		Map<Character, String> a = new LinkedHashMap<Character, String>();
		for (String s : args.split(":")) if (s.length() > 1) a.put(s.charAt(1), s.substring(2));
		String out;
		if (a.get('a').equals("delete")) {
			delete(file(a.get('p')));
			delete(file(a.get('p') + "_logs"));
			File csv = file("/p/fgweb/nubeam/" + pshr + "/jobs.csv");
			List<String> rows = lines(csv);
			rows.removeIf(r -> r.startsWith(a.get('j') + ","));
			write(csv, rows);
			out = "deleted job " + a.get('j');
		} else {
			out = "download " + a.get('p');
		}
		write(file("/p/fgweb/nubeam/" + pshr + "/manager.out"), out);
	}

	/**
	 * The number in a request value: its digits and points (time 0.300 gives 0.3, shot 139047
	 * gives 139047, file g139047.00450 gives 139047.0045); 1 if it has none.
	 */
	static double num(String s) {
		try {
			return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
		} catch (Exception e) {
			return 1;
		}
	}

	/** The scale k of a result cdf wrote (its Te at x = 0); 1 if there is none. */
	static double scale(File f) {
		try {
			NetcdfFile nc = NetcdfFile.open(f.getPath());
			double k = nc.findVariable("Te").read().getDouble(0);
			nc.close();
			return k;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * A small netCDF result: coordinates x (21) and y (11), Te(x) and psi(y,x), scaled by k.
	 */
	static void cdf(File f, double k) throws Exception {
		f.getParentFile().mkdirs();
		NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
		Dimension x = nc.addDimension("x", 21), y = nc.addDimension("y", 11);
		nc.addVariable("x", DataType.DOUBLE, new Dimension[] {x});
		nc.addVariable("y", DataType.DOUBLE, new Dimension[] {y});
		nc.addVariable("Te", DataType.DOUBLE, new Dimension[] {x});
		nc.addVariableAttribute("Te", "units", "keV");
		nc.addVariable("psi", DataType.DOUBLE, new Dimension[] {y, x});
		nc.addGlobalAttribute("title", f.getName());
		nc.create();
		double[] xs = new double[21], ys = new double[11], te = new double[21];
		double[][] psi = new double[11][21];
		for (int i = 0; i < 21; i++) {
			xs[i] = i / 20.0;
			te[i] = k * (1 - xs[i] * xs[i]);
		}
		for (int j = 0; j < 11; j++) {
			ys[j] = j / 10.0 - 0.5;
			for (int i = 0; i < 21; i++) psi[j][i] = k * (xs[i] * xs[i] + 4 * ys[j] * ys[j]);
		}
		nc.write("x", Array.factory(xs));
		nc.write("y", Array.factory(ys));
		nc.write("Te", Array.factory(te));
		nc.write("psi", Array.factory(psi));
		nc.close();
	}

	/** A plain GET or HEAD of a path: the file, with Last-Modified; 404 if there is none. */
	static void serveFile(HttpExchange ex, String path) throws IOException {
		File f = path.startsWith("/fgweb/") ? file("/p" + path) : file(path);
		if (!f.isFile() && path.startsWith("/fgweb/")) f = file("/p/fgweb/w3_html" + path.substring(6));
		if (!f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
				ZonedDateTime.ofInstant(Instant.ofEpochMilli(f.lastModified()), ZoneOffset.UTC)));
		ex.getResponseHeaders().set("Content-Type", f.getName().endsWith(".html") ? "text/html"
				: f.getName().endsWith(".txt") ? "text/plain" : "application/octet-stream");
		byte[] b = Files.readAllBytes(f.toPath());
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(200, -1);
		} else {
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
		}
		ex.close();
	}
}
