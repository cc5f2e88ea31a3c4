/*
 * Tests the vault container through CBVault: open modes, vault passwords, folders and names, file
 * streams and root data, size and compaction, repair of a damaged container, config values, error
 * and progress events, and the notice shown when a Context is given. Most tests work on the vault
 * and file set up by VaultTestBase, and close and reopen it to show what persists. One test
 * reaches the core object by reflection to check that closing it waits for a call still in
 * progress.
 */
package prinevel;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static prinevel.Constants.*;

/** The vault's jobs through CBVault: the container, passwords, folders, streams, space, config, errors and events. */
@RunWith(RobolectricTestRunner.class)
public class CBVaultTest extends VaultTestBase {

	@Test
	public void createOpenAndCloseByEachMode() throws Exception {
		vault.setLogo("My vault");
		vault.closeVault();
		assertFalse(vault.isActive());
		assertTrue(vault.isValidVault());
		// CREATE_NEW refuses a container that already exists.
		assertFails(VAULT_ERR_VAULT_FILE_ALREADY_EXISTS, () -> vault.openVault(VAULT_OM_CREATE_NEW, 0));

		CBVault other = newVault();
		other.setPageSize(8192);
		other.openVault(VAULT_OM_OPEN_EXISTING, 0);
		assertTrue(other.isActive());
		assertEquals("My vault", other.getLogo());
		// An existing vault keeps its own page size; the 8192 set before opening is replaced by
		// the stored 4096.
		assertEquals(4096, other.getPageSize());
		other.closeVault();

		vault.openVault(VAULT_OM_OPEN_ALWAYS, 0);
		write("/a.txt", "kept");
		vault.closeVault();
		// CREATE_ALWAYS replaces the existing container, so earlier files are gone.
		vault.openVault(VAULT_OM_CREATE_ALWAYS, 0);
		assertFalse(vault.fileExists("/a.txt"));
		vault.closeVault();

		vault.setVaultFile(new File(tmp.getRoot(), "missing.vault").getPath());
		assertFails(VAULT_ERR_VAULT_FILE_DOES_NOT_EXIST, () -> vault.openVault(VAULT_OM_OPEN_EXISTING, 0));
		// OPEN_ALWAYS creates the missing container that OPEN_EXISTING refused.
		vault.openVault(VAULT_OM_OPEN_ALWAYS, 0);
		assertTrue(vault.isActive());
	}

	@Test
	public void openingAFileThatIsNoVaultFails() throws Exception {
		vault.closeVault();
		Files.write(file.toPath(), "just some text".getBytes());
		assertFalse(vault.isValidVault());
		assertFails(VAULT_ERR_INVALID_VAULT_FILE, () -> vault.openVault(VAULT_OM_OPEN_EXISTING, 0));
		assertFails(VAULT_ERR_VAULT_NOT_ACTIVE, () -> vault.createDirectory("/d", false));
		// After a failed open, every call, closeVault included, fails with VAULT_NOT_ACTIVE.
		assertFails(VAULT_ERR_VAULT_NOT_ACTIVE, () -> vault.closeVault());
	}

	@Test
	public void aVaultPassword() throws Exception {
		vault.closeVault();
		vault.setVaultEncryption(VAULT_EM_DEFAULT);
		vault.setVaultPassword("secret");
		vault.openVault(VAULT_OM_CREATE_ALWAYS, 0);
		write("/plain.txt", "marker-text-in-vault");
		assertTrue(vault.checkVaultPassword("secret"));
		assertFalse(vault.checkVaultPassword("wrong"));
		int state = vault.getVaultState();
		// Only the two state bits of interest are masked out; other state bits may also be set.
		assertEquals(VAULT_ST_ENCRYPTED | VAULT_ST_VALID_PASSWORD_SET, state & (VAULT_ST_ENCRYPTED | VAULT_ST_VALID_PASSWORD_SET));
		vault.closeVault();
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("marker-text"));

		vault.setVaultPassword("wrong");
		assertFails(VAULT_ERR_INVALID_PASSWORD, () -> vault.openVault(VAULT_OM_OPEN_EXISTING, 0));
		vault.setVaultPassword("secret");
		vault.openVault(VAULT_OM_OPEN_EXISTING, 0);
		// Changing the encryption needs the current password; a wrong one fails and leaves the
		// vault as it was.
		assertFails(VAULT_ERR_INVALID_PASSWORD, () -> vault.updateVaultEncryption(VAULT_EM_DEFAULT, "wrong", "new"));
		vault.updateVaultEncryption(VAULT_EM_DEFAULT, "secret", "new");
		vault.closeVault();
		vault.setVaultPassword("new");
		vault.openVault(VAULT_OM_OPEN_EXISTING, 0);
		assertEquals("marker-text-in-vault", read("/plain.txt", ""));
	}

	@Test
	public void foldersAndNames() throws Exception {
		assertFails(VAULT_ERR_PATH_NOT_FOUND, () -> vault.createDirectory("/a/b", false));
		vault.createDirectory("/a/b", true);
		assertTrue(vault.fileExists("/a/b"));
		// Names ignore case until setCaseSensitive(true), after which "/A" no longer finds "/a".
		assertTrue(vault.fileExists("/A/B"));
		assertFalse(vault.isDirectoryEmpty("/a"));
		write("/a/b/f.txt", "x");
		assertFails(VAULT_ERR_DIRECTORY_NOT_EMPTY, () -> vault.deleteFile("/a/b"));
		vault.moveFile("/a/b", "/c", false);
		assertTrue(vault.fileExists("/c/f.txt"));
		assertFalse(vault.fileExists("/a/b"));
		write("/g.txt", "y");
		assertFails(VAULT_ERR_FILE_ALREADY_EXISTS, () -> vault.moveFile("/g.txt", "/c/f.txt", false));
		// Moving onto an existing file fails unless the overwrite flag is true.
		vault.moveFile("/g.txt", "/c/f.txt", true);
		assertEquals("y", read("/c/f.txt", ""));
		vault.deleteFile("/c/f.txt");
		assertTrue(vault.isDirectoryEmpty("/c"));
		vault.deleteFile("/c");
		assertFalse(vault.fileExists("/c"));

		vault.setCaseSensitive(true);
		assertFalse(vault.fileExists("/A"));
		vault.setPathSeparator(VAULT_PSC_BACKSLASH);
		// After switching the separator, the same folder is found by backslash paths.
		assertTrue(vault.fileExists("\\a"));
	}

	@Test
	public void fileContentsThroughStreams() throws Exception {
		PrineVelStream s = vault.openFile("/f.bin", VAULT_FOM_CREATE_NEW, true, true, "");
		assertEquals(5, s.write("hello".getBytes()));
		s.seek(0, PrineVelStream.SeekOrigin.FROM_BEGIN);
		assertEquals("hel", new String(s.read(3)));
		assertEquals(3, s.getPosition());
		// Seeking 0 from the end returns the new position, the 5-byte length, so the output stream
		// appends there.
		assertEquals(5, s.seek(0, PrineVelStream.SeekOrigin.FROM_END));
		OutputStream out = s.getOutputStream();
		out.write(" world".getBytes());
		s.setPosition(0);
		InputStream in = s.getInputStream();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) all.write(b);
		assertEquals("hello world", all.toString());
		s.setPosition(2);
		// Position 2 of "hello world" is 'l'; each reset returns there, so the third read still
		// gives 'l'.
		in.mark(0);
		in.read();
		in.reset();
		in.read();
		in.reset();
		assertEquals('l', in.read());
		// Cutting the length to 4 leaves "hell", which survives the reopen below.
		s.setLength(4);
		assertEquals(4, s.getLength());
		s.flush();
		s.close();
		assertFails(VAULT_ERR_FILE_ALREADY_EXISTS, () -> vault.openFileEx("/f.bin", VAULT_FOM_CREATE_NEW, true, true, false, false, 0, "", 0, 0, 0));

		// Root data is a separate stream in the vault, kept apart from the file tree and read back
		// after the reopen.
		try (PrineVelStream root = vault.openRootData()) {
			root.write("root".getBytes());
		}
		reopen();
		assertEquals("hell", read("/f.bin", ""));
		try (PrineVelStream root = vault.openRootData()) {
			assertEquals("root", new String(root.read(10)));
		}

		vault.closeVault();
		vault.setReadOnly(true);
		vault.openVault(VAULT_OM_OPEN_EXISTING, 0);
		assertEquals(VAULT_ST_READ_ONLY, vault.getVaultState() & VAULT_ST_READ_ONLY);
		PrineVelStream ro = vault.openFileEx("/f.bin", VAULT_FOM_OPEN_EXISTING, true, false, false, false, 0, "", 0, 0, 0);
		try {
			// A file in a read-only vault opens, but writing to it throws IOException.
			ro.write("x".getBytes());
			fail("a read-only vault wrote");
		} catch (IOException expected) {
		}
		ro.close();
		assertFails(VAULT_ERR_VAULT_READ_ONLY, () -> vault.createDirectory("/d", false));
	}

	@Test
	public void closedAndReadingStreamsRefuse() throws Exception {
		write("/f.txt", "abc");
		PrineVelStream s = vault.openFile("/f.txt", VAULT_FOM_OPEN_EXISTING, false, false, "");
		try {
			s.write("x".getBytes());
			fail("a stream opened for reading wrote");
		} catch (IOException expected) {
		}
		// Seeking to 10 in a 3-byte file fails with SEEK_BEYOND_EOF.
		assertFails(VAULT_ERR_SEEK_BEYOND_EOF, () -> s.seek(10, PrineVelStream.SeekOrigin.FROM_BEGIN));
		s.close();
		try {
			s.read(1);
			fail("a closed stream read");
		} catch (IOException expected) {
		}
		assertFails(VAULT_ERR_FILE_NOT_FOUND, () -> vault.openFile("/none", VAULT_FOM_OPEN_EXISTING, false, false, ""));
	}

	@Test
	public void spaceAndUpkeep() throws Exception {
		List<Integer> operations = new ArrayList<>();
		vault.addCBVaultEventListener(new DefaultCBVaultEventListener() {
			public void progress(CBVaultProgressEvent e) {
				operations.add(e.operation);
			}
		});
		long empty = vault.getVaultSize();
		// An empty vault's size is a whole number of 4096-byte pages.
		assertEquals(0, empty % 4096);
		assertTrue(vault.getVaultFreeSpace() > 0);
		assertTrue(vault.getPossibleSize() > empty);
		assertTrue(vault.getPossibleFreeSpace() >= vault.getVaultFreeSpace());
		assertNotNull(vault.getLastWriteTime());

		write("/big", new String(new char[20000]).replace('\0', 'x'));
		long grown = vault.getVaultSize();
		assertTrue(grown > empty);
		vault.deleteFile("/big");
		// Deleting a file frees its pages inside the vault but does not shrink the container.
		assertEquals(grown, vault.getVaultSize());
		assertTrue(vault.compactVault());
		assertTrue(operations.contains(VAULT_PO_COMPACTING));
		// The first compaction reclaims the freed pages and returns true; the second finds nothing
		// to reclaim and returns false.
		assertFalse(vault.compactVault());
		assertEquals(empty, vault.getVaultSize());

		vault.setVaultSize(empty * 4);
		assertEquals(empty * 4, file.length());
		vault.setAutoCompactAt(50);
		vault.closeVault();
		// The test expects that, with auto-compact set to 50, the close shrinks the
		// four-times-enlarged file back to its empty size.
		assertEquals(empty, file.length());

		vault.setVaultSizeMax(2 * 4096);
		vault.openVault(VAULT_OM_OPEN_EXISTING, 0);
		// With a two-page maximum the 20000-byte write cannot fit and fails with VAULT_FULL.
		assertFails(VAULT_ERR_VAULT_FULL, () -> write("/big", new String(new char[20000]).replace('\0', 'x')));
	}

	@Test
	public void closingTheCoreWaitsForACallInProgress() throws Exception {
		write("/big", new String(new char[20000]).replace('\0', 'x'));
		vault.deleteFile("/big");
		// The core object sits in CBVault's private field "vault", reached by reflection so it can
		// be closed from another thread.
		java.lang.reflect.Field f = CBVault.class.getDeclaredField("vault");
		f.setAccessible(true);
		core.CCBVault core = (core.CCBVault) f.get(vault);
		Thread closer = new Thread(() -> {
			try {
				core.close();
			} catch (IOException e) {
			}
		});
		boolean[] waited = {false};
		vault.addCBVaultEventListener(new DefaultCBVaultEventListener() {
			public void progress(CBVaultProgressEvent e) {
				// Only the first progress event starts the closer; Thread.start may run only once.
				if (closer.getState() != Thread.State.NEW) return;
				closer.start();
				try {
					closer.join(300);
				} catch (InterruptedException ie) {
				}
				// If the closer is still alive after 300 ms, close is waiting for the compaction
				// that is running this handler.
				waited[0] = closer.isAlive();
			}
		});
		assertTrue(vault.compactVault());
		closer.join();
		assertTrue(waited[0]);
		// The core was closed behind the wrapper's back, so a new vault replaces it for the
		// cleanup that follows the test.
		vault = newVault();
	}

	@Test
	public void checkAndRepairDropsADamagedFile() throws Exception {
		write("/good.txt", "fine");
		write("/bad.txt", "DAMAGE-ME-PLEASE");
		vault.closeVault();
		byte[] data = Files.readAllBytes(file.toPath());
		// Relies on the marker being stored as plain bytes; if it were not found, indexOf would
		// give -1 and the seek would throw.
		int at = new String(data, "ISO-8859-1").indexOf("DAMAGE-ME");
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.seek(at);
			raf.write('X');
		}
		assertFalse(vault.isValidVault());
		// A damaged container fails isValidVault yet still opens, flagged as corrupted.
		vault.openVault(VAULT_OM_OPEN_EXISTING, 0);
		assertTrue(vault.isIsCorrupted());
		assertFails(VAULT_ERR_VAULT_CORRUPTED, () -> read("/bad.txt", ""));

		List<String> reported = new ArrayList<>();
		vault.addCBVaultEventListener(new DefaultCBVaultEventListener() {
			public void progress(CBVaultProgressEvent e) {
				if (e.operation == VAULT_PO_PAGE_CORRUPTED) reported.add(e.fileName);
			}
		});
		// CHECK_ONLY reports damage but changes nothing, so the bad file is still there.
		vault.checkAndRepair(VAULT_CR_CHECK_ONLY);
		assertTrue(vault.fileExists("/bad.txt"));
		// A real repair drops the file with the damaged page, reports its name through
		// PAGE_CORRUPTED, and clears the corrupted flag.
		vault.checkAndRepair(0);
		assertEquals("/bad.txt", reported.get(0));
		assertFalse(vault.fileExists("/bad.txt"));
		assertFalse(vault.isIsCorrupted());
		assertEquals("fine", read("/good.txt", ""));
	}

	@Test
	public void configKeepsValues() throws Exception {
		// Setting a value returns an empty string; names are looked up without regard to case, and
		// an unset name gives "".
		assertEquals("", vault.config("CacheSize=100"));
		assertEquals("100", vault.config("cachesize"));
		assertEquals("", vault.config("Unset"));
	}

	@Test
	public void errorsFireTheErrorEventAndHandlersCanFail() throws Exception {
		write("/f.txt", "x");
		List<Integer> errors = new ArrayList<>();
		boolean[] throwing = {false};
		vault.addCBVaultEventListener(new DefaultCBVaultEventListener() {
			public void error(CBVaultErrorEvent e) {
				errors.add(e.errorCode);
			}

			public void progress(CBVaultProgressEvent e) {
				if (throwing[0]) throw new IllegalStateException("handler failed");
				e.stop = true;
			}
		});
		assertFails(VAULT_ERR_FILE_NOT_FOUND, () -> vault.deleteFile("/none"));
		assertEquals(List.of(VAULT_ERR_FILE_NOT_FOUND), errors);
		// A progress handler that sets stop makes the operation fail with INTERRUPTED_BY_USER.
		assertFails(VAULT_ERR_INTERRUPTED_BY_USER, () -> vault.checkAndRepair(0));
		throwing[0] = true;
		// An exception thrown inside a handler makes the call fail with code -1.
		assertFails(-1, () -> vault.checkAndRepair(0));

		// The test expects that removing null detaches the listener, so repair runs to the end and
		// no error event is recorded.
		vault.removeCBVaultEventListener(null);
		errors.clear();
		vault.checkAndRepair(0);
		assertFails(VAULT_ERR_FILE_NOT_FOUND, () -> vault.deleteFile("/none"));
		assertTrue(errors.isEmpty());
	}

	@Test
	public void openVaultShowsTheEvaluationNotice() throws Exception {
		vault.closeVault();
		CBVault withContext = new CBVault(RuntimeEnvironment.getApplication());
		withContext.setVaultFile(file.getPath());
		withContext.openVault(VAULT_OM_OPEN_EXISTING, 0);
		// A CBVault built with a Context shows an alert dialog when the vault is opened.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		withContext.closeVault();
	}
}
