package sv.cppgservlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import sv.graph.DataExchange;
import sv.stubs.ServletStandIn;
import ucar.nc2.NetcdfFile;

/**
 * CPPGRequest against the servlet stand-in on a free port over a temporary folder.
 */
public class CPPGRequestTest {

	static HttpServer server;
	static File folder;
	static CPPGRequest request;

	@BeforeClass
	public static void start() throws Exception {
		folder = Files.createTempDirectory("servlet").toFile();
		server = ServletStandIn.start(0, folder, new File("stubs/site"));
		request = new CPPGRequest("http://localhost:" + server.getAddress().getPort() + "/elvis/servlet");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void savedFileLoadsBackLineByLine() {
		DataExchange d = new DataExchange();
		d.addLine("&inputs");
		d.addLine(" a = 1");
		request.saveFile("/p/fgweb/lmhd/el_u/9/wxy", "el_u", d);
		assertEquals(d.textV, request.getFile("/p/fgweb/lmhd/el_u/9/wxy").textV);
	}

	@Test
	public void missingFileLoadsEmpty() {
		assertEquals(0, request.getFile("/p/none.txt").textV.size());
	}

	@Test
	public void nextRunIdPassesExistingRunsAndDeleteRunRemovesOne() {
		new File(folder, "p/fgweb/pest/el_v/41").mkdirs();
		new File(folder, "p/fgweb/pest/el_v/7").mkdirs();
		assertEquals("42", request.getNextRunID("v", "pest"));
		assertEquals("OK", request.deleteRun("41", "v", "pest"));
		assertTrue(!new File(folder, "p/fgweb/pest/el_v/41").exists());
		assertEquals("8", request.getNextRunID("v", "pest"));
	}

	@Test
	public void efitTimesEndWithTheEfitDirectory() {
		Vector<String> t = request.getEfitTimes("123456").textV;
		assertTrue(t.size() > 1);
		assertEquals("/u/tomcat4/efit/123456", t.lastElement());
	}

	@Test
	public void pestWritesItsDoneLineAndEigenvectorFiles() throws Exception {
		request.runPest("w", "pest", "el_w", "3", "/u/tomcat4/efit/1", "1", new Vector<String>(Arrays.asList("0.250")));
		assertTrue(request.getFile("/p/fgweb/pest/el_w/3/pest.log").stringValue().contains("Pest_Done"));
		NetcdfFile nc = NetcdfFile.open(new File(folder, "p/fgweb/pest/el_w/3/EIGVEC0.250.cdf").getPath());
		assertEquals(21, nc.findVariable("Te").getSize());
		nc.close();
	}
}
