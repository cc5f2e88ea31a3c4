/*
 * Runs the installer as a user would, with scripted answers and captured console output, and
 * checks what it prints for a key that is too short, for keys that fail validation and for a trial
 * that a local server refuses. It also checks that the machine-key check fails with an error code.
 * Every test that goes through install also requires the run to end at the exit prompt.
 */
package prinevel;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import core.LicenseLib;
import licensestandin.RefusingLicenseServer;

/** The installer as a user runs it: each outcome, and the licence checks refusing every key. */
public class LicenseInstallerTest {

	static String install(String key) {
		PrineVel2024LicenseInstaller installer = new PrineVel2024LicenseInstaller();
		// The script assumes the installer reads a name, an address and the key in that order,
		// followed by one empty line.
		installer.setResponseReader(new StringReader("Ann\nann@example.com\n" + key + "\n\n"));
		StringWriter license = new StringWriter();
		installer.setLicenseWriter(license);
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Auto-flush makes every print reach the buffer, and the finally block restores the real
		// stream even if install throws.
		System.setOut(new PrintStream(captured, true));
		try {
			installer.install();
		} finally {
			System.setOut(out);
		}
		String text = captured.toString();
		assertTrue(text, text.trim().endsWith("Press any key to exit..."));
		return text;
	}

	@Test
	public void aShortKeyIsRefused() {
		assertTrue(install("AB-12").contains("You must enter a valid Product Key in order to continue."));
	}

	@Test
	public void anyOtherKeyIsInvalid() {
		String text = install("abcd-efgh-ijkl");
		assertTrue(text, text.contains("Invalid product key [code: B nodeid: " + LicenseLib.LIC_GETNODEID() + "]"));
		assertTrue(install("X1SUBR-ABCDEF").contains("Invalid product key"));
	}

	@Test
	public void aTrialIsRefusedByTheServer() throws Exception {
		// Port 0 lets the system pick a free port. Java's HTTP proxy properties then send the
		// installer's plain HTTP request to this server, which echoes the address it was asked
		// for, so the test can check the URL the installer built.
		HttpServer server = RefusingLicenseServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			String text = install("TRIAL");
			assertTrue(text, text.contains("Error downloading license: This server refuses to activate any license."));
			assertTrue(text, text.contains("http://licenses.example/lic/?prod=CTJJV&nodeid=" + LicenseLib.LIC_GETNODEID()));
			assertTrue(text, text.contains("&a=trial&setup=true"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	@Test
	public void theMachineKeyIsNeverAccepted() {
		// One-element arrays act as out parameters that checkMachineKey fills with the code and
		// the message.
		int[] err = new int[1];
		String[] errstr = new String[1];
		try {
			core.LicenseBase.checkMachineKey(-1, null, err, errstr, false);
			fail("a machine key was accepted");
		} catch (core.CoreException e) {
			assertEquals(LicenseLib.LIC_ERR_NOT_VERIFIED, err[0]);
			assertNotNull(errstr[0]);
		}
		// Per the assertions, prepareKey removes the dash and the space and upper-cases the rest,
		// so "ab-cd 12" becomes "ABCD12" with a zero byte at index 6.
		byte[] key = "ab-cd 12\0\0".getBytes();
		LicenseLib.prepareKey(key, 0);
		assertEquals("ABCD12", new String(key).trim());
		assertEquals(0, key[6]);
	}
}
