/*
 * Gives each vault test a new vault file in a JUnit temporary folder, with '/' as the path
 * separator, and closes the vault after the test if it is still active. Helpers write and read
 * whole files as UTF-8 text, reopen the same vault object to check what was stored, and check the
 * error code a call fails with.
 */
package prinevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import core.CoreException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** A fresh vault with '/' as the path separator, created in a temporary folder for each test. */
public abstract class VaultTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected CBVault vault;
	protected File file;

	@Before
	public void createVault() throws Exception {
		file = new File(tmp.getRoot(), "test.vault");
		vault = newVault();
		vault.openVault(Constants.VAULT_OM_CREATE_NEW, 0);
	}

	@After
	public void closeVault() throws Exception {
		// A test may already have closed the vault, so closing is skipped when it is not active.
		if (vault.isActive()) vault.closeVault();
	}

	protected CBVault newVault() throws Exception {
		CBVault v = new CBVault();
		v.setVaultFile(file.getPath());
		v.setPathSeparator(Constants.VAULT_PSC_SLASH);
		return v;
	}

	protected void reopen() throws Exception {
		vault.closeVault();
		vault.openVault(Constants.VAULT_OM_OPEN_EXISTING, 0);
	}

	protected void write(String name, String text) throws Exception {
		// Opens for writing with creation allowed and an empty password; try-with-resources closes
		// the stream so the data is stored.
		try (PrineVelStream s = vault.openFile(name, Constants.VAULT_FOM_CREATE_ALWAYS, true, true, "")) {
			s.write(text.getBytes("UTF-8"));
		}
	}

	protected String read(String name, String password) throws Exception {
		try (PrineVelStream s = vault.openFile(name, Constants.VAULT_FOM_OPEN_EXISTING, false, false, password)) {
			// Reads the whole file in one call; the cast assumes the length fits in an int.
			return new String(s.read((int) s.getLength()), "UTF-8");
		}
	}

	protected interface Call {
		void run() throws Exception;
	}

	/**
	 * Both exception types carry a code. The AssertionError from fail passes through both catch
	 * blocks, so a call that does not fail still fails the test.
	 */
	protected static void assertFails(int code, Call call) throws Exception {
		try {
			call.run();
			fail("expected error " + code);
		} catch (PrineVelException e) {
			assertEquals(e.getMessage(), code, e.getCode());
		} catch (CoreException e) {
			assertEquals(e.getMessage(), code, e.getCode());
		}
	}
}
