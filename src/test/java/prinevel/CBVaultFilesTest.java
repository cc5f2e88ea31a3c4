/*
 * Tests file-level vault jobs: attributes and timestamps, numbered and named tags, symbolic links,
 * mask and query searches, and copying between the vault and the disk with masks, overwrite rules
 * and copy events. The names helper collects full paths through the findFirst, findNext, findClose
 * cycle, which every search must finish with findClose. The copy tests build real folders under
 * tmp and compare disk and vault contents.
 */
package prinevel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static prinevel.Constants.*;

/** The vault's file jobs through CBVault: attributes and times, tags, links, search, and copying to and from the disk. */
@RunWith(RobolectricTestRunner.class)
public class CBVaultFilesTest extends VaultTestBase {

	@Test
	public void attributesTimesAndSizes() throws Exception {
		write("/f.txt", "hello");
		// Only settable bits stick: DIRECTORY and ENCRYPTED are ignored, so the file reads back as
		// FILE plus READONLY.
		vault.setFileAttributes("/f.txt", VAULT_FATTR_READONLY | VAULT_FATTR_DIRECTORY | VAULT_FATTR_ENCRYPTED);
		assertEquals(VAULT_FATTR_FILE | VAULT_FATTR_READONLY, vault.getFileAttributes("/f.txt"));
		vault.createDirectory("/d", false);
		assertEquals(VAULT_FATTR_DIRECTORY, vault.getFileAttributes("/d"));

		Date t = new Date(1600000000123L);
		vault.setFileCreationTime("/f.txt", t);
		vault.setFileModificationTime("/f.txt", t);
		vault.setFileLastAccessTime("/f.txt", t);
		// With access-time tracking off, a read leaves the last access time as set.
		read("/f.txt", "");
		assertEquals(t, vault.getFileLastAccessTime("/f.txt"));
		vault.setUseAccessTime(true);
		read("/f.txt", "");
		assertTrue(vault.getFileLastAccessTime("/f.txt").after(t));
		reopen();
		assertEquals(t, vault.getFileCreationTime("/f.txt"));
		assertEquals(t, vault.getFileModificationTime("/f.txt"));

		assertEquals(5, vault.getFileSize("/f.txt"));
		// Shrinking to 2 bytes keeps the first two, "he" of "hello".
		vault.setFileSize("/f.txt", 2, "");
		assertEquals("he", read("/f.txt", ""));
		long meta = vault.getFileMetadataSize("/f.txt");
		vault.setFileTagAsString("/f.txt", "note", "a longer note");
		// Tags are counted in the metadata size, so adding one grows it.
		assertTrue(vault.getFileMetadataSize("/f.txt") > meta);

		// 1600000000123 ms splits into 1600000000 whole seconds and 123 ms, which is 123000000 ns;
		// unixTimeToFileTime joins them back.
		assertEquals(1600000000L, vault.fileTimeToUnixTime(t));
		assertEquals(123000000, vault.fileTimeToNanoseconds(t));
		assertEquals(t, vault.unixTimeToFileTime(1600000000L, 123000000));
	}

	@Test
	public void tagsByNumberAndByName() throws Exception {
		write("/f", "x");
		vault.setFileTag("/f", 7, new byte[] {1, 2, 3});
		Date when = new Date(1700000000000L);
		vault.setFileTagAsString("/f", "author", "Ann");
		vault.setFileTagAsAnsiString("/f", "code", "A-1");
		vault.setFileTagAsBoolean("/f", "done", true);
		vault.setFileTagAsDateTime("/f", "when", when);
		vault.setFileTagAsNumber("/f", "pages", 12);
		reopen();
		assertArrayEquals(new byte[] {1, 2, 3}, vault.getFileTag("/f", 7));
		assertEquals(3, vault.getFileTagSize("/f", 7));
		assertEquals("Ann", vault.getFileTagAsString("/f", "author"));
		assertEquals("A-1", vault.getFileTagAsAnsiString("/f", "code"));
		assertTrue(vault.getFileTagAsBoolean("/f", "done"));
		assertEquals(when, vault.getFileTagAsDateTime("/f", "when"));
		assertEquals(12, vault.getFileTagAsNumber("/f", "pages"));
		// The tag remembers its data type, and reading a string tag as a number fails with
		// INVALID_TAG_DATA_TYPE.
		assertEquals(VAULT_TDT_NUMBER, vault.getFileTagDataType("/f", "pages"));

		assertFails(VAULT_ERR_INVALID_TAG_DATA_TYPE, () -> vault.getFileTagAsNumber("/f", "author"));
		assertFails(VAULT_ERR_TAG_NOT_FOUND, () -> vault.getFileTagAsString("/f", "none"));
		assertFails(VAULT_ERR_TAG_NOT_FOUND, () -> vault.getFileTag("/f", 8));

		assertTrue(vault.fileTagExists("/f", 0, "author"));
		// With both a number and a name given, the named tag is removed and tag 7 stays, as the
		// next asserts show.
		vault.deleteFileTag("/f", 7, "author");
		assertFalse(vault.fileTagExists("/f", 0, "author"));
		assertTrue(vault.fileTagExists("/f", 7, ""));
		vault.deleteFileTag("/f", 7, "");
		assertFalse(vault.fileTagExists("/f", 7, ""));
	}

	@Test
	public void links() throws Exception {
		write("/f.txt", "target text");
		vault.createLink("/l1", "/f.txt");
		vault.createLink("/l2", "/l1");
		// Without the recursive flag, one link step is resolved; with it, the chain l2 to l1 to
		// f.txt is followed to the end.
		assertEquals("/l1", vault.resolveLink("/l2", false));
		assertEquals("/f.txt", vault.resolveLink("/l2", true));
		assertEquals("target text", read("/l2", ""));
		assertEquals(VAULT_FATTR_SYMLINK, vault.getFileAttributes("/l1") & VAULT_FATTR_SYMLINK);
		assertFails(VAULT_ERR_FILE_IS_NOT_SYMLINK, () -> vault.resolveLink("/f.txt", false));
		vault.createLink("/dangling", "/none");
		// A link whose target is missing can be created, but reading through it fails.
		assertFails(VAULT_ERR_SYMLINK_DESTINATION_NOT_FOUND, () -> read("/dangling", ""));
	}

	Set<String> names(String path, int attributes, int flags) throws Exception {
		Set<String> found = new TreeSet<>();
		long h = vault.findFirst(path, attributes, flags);
		// A do-while because findFirst already holds the first match and throws NO_MORE_FILES when
		// there is none.
		do found.add(vault.getSearchResultFullName(h)); while (vault.findNext(h));
		vault.findClose(h);
		return found;
	}

	@Test
	public void searchByMaskAndFlags() throws Exception {
		vault.createDirectory("/docs/sub", true);
		write("/docs/a.txt", "aaaa");
		write("/docs/B.TXT", "b");
		write("/docs/c.log", "c");
		write("/docs/sub/d.txt", "d");
		// Matching ignores case by default, so B.TXT matches *.txt, and without RECURSIVE the sub
		// folder is not entered.
		assertEquals(Set.of("/docs/a.txt", "/docs/B.TXT"), names("/docs/*.txt", VAULT_FATTR_ANY_FILE, 0));
		assertEquals(Set.of("/docs/a.txt", "/docs/B.TXT", "/docs/sub/d.txt"), names("/docs/*.txt", VAULT_FATTR_ANY_FILE, VAULT_FF_RECURSIVE));
		// A path without a mask lists the folder's contents, filtered here to directories only.
		assertEquals(Set.of("/docs/sub"), names("/docs", VAULT_FATTR_DIRECTORY, 0));
		vault.setCaseSensitive(true);
		assertEquals(Set.of("/docs/a.txt"), names("/docs/*.txt", VAULT_FATTR_ANY_FILE, 0));
		// The CASE_INSENSITIVE flag overrides the vault's case-sensitive setting for this one
		// search.
		assertEquals(2, names("/docs/*.txt", VAULT_FATTR_ANY_FILE, VAULT_FF_CASE_INSENSITIVE).size());
		assertFails(VAULT_ERR_NO_MORE_FILES, () -> vault.findFirst("/docs/*.pdf", VAULT_FATTR_ANY_FILE, 0));

		long h = vault.findFirst("/docs/a.*", VAULT_FATTR_ANY_FILE, 0);
		assertEquals("a.txt", vault.getSearchResultName(h));
		assertEquals(4, vault.getSearchResultSize(h));
		assertEquals(VAULT_FATTR_FILE, vault.getSearchResultAttributes(h));
		assertEquals("", vault.getSearchResultLinkDestination(h));
		assertEquals(vault.getFileMetadataSize("/docs/a.txt"), vault.getSearchResultMetadataSize(h));
		assertEquals(vault.getFileModificationTime("/docs/a.txt"), vault.getSearchResultModificationTime(h));
		assertNotNull(vault.getSearchResultCreationTime(h));
		assertNotNull(vault.getSearchResultLastAccessTime(h));
		String[] name = new String[1], full = new String[1], link = new String[1];
		long[] size = new long[1], meta = new long[1];
		int[] attributes = new int[1];
		Date[] created = new Date[1], modified = new Date[1], accessed = new Date[1];
		// getSearchResults fills the first slot of each one-element array as an out-parameter.
		vault.getSearchResults(h, name, full, attributes, size, created, modified, accessed, link, meta);
		assertEquals("/docs/a.txt", full[0]);
		assertEquals(4, size[0]);
		assertEquals(vault.getFileModificationTime("/docs/a.txt"), modified[0]);
		assertFalse(vault.findNext(h));
		vault.findClose(h);
	}

	@Test
	public void searchByQueryAndMasks() throws Exception {
		for (String[] f : new String[][] {{"/a", "Ann", "3"}, {"/b", "Bob", "10"}, {"/c", "Ann", "20"}}) {
			write(f[0], "x");
			vault.setFileTagAsString(f[0], "author", f[1]);
			vault.setFileTagAsNumber(f[0], "pages", Long.parseLong(f[2]));
		}
		vault.setFileTagAsBoolean("/c", "done", true);
		// Comparisons on number tags are numeric (3 < 10 < 20), string literals may use single or
		// double quotes, and AND combines conditions.
		String[][] cases = {{"author = 'Ann'", "/a /c"}, {"author <> 'Ann'", "/b"}, {"pages < 10", "/a"}, {"pages > 10", "/c"},
				{"pages <= 10", "/a /b"}, {"pages >= 10 AND author = \"Ann\"", "/c"}, {"done = true", "/c"}};
		for (String[] c : cases) {
			Set<String> found = new TreeSet<>();
			long h = vault.findFirstByQuery("/", c[0], 0);
			do found.add(vault.getSearchResultFullName(h)); while (vault.findNext(h));
			vault.findClose(h);
			assertEquals(c[0], new TreeSet<>(Arrays.asList(c[1].split(" "))), found);
		}
		// A number comparison against a word that is not a number fails with INVALID_PARAMETER.
		assertFails(VAULT_ERR_INVALID_PARAMETER, () -> vault.findFirstByQuery("/", "pages > many", 0));

		assertTrue(vault.fileMatchesMask("Report.TXT", "*.txt", false));
		assertFalse(vault.fileMatchesMask("Report.TXT", "*.txt", true));
		// The third argument selects case sensitivity; '?' matches exactly one character, so
		// "abbc" does not match "a?c".
		assertTrue(vault.fileMatchesMask("abc", "a?c", true));
		assertFalse(vault.fileMatchesMask("abbc", "a?c", true));
	}

	@Test
	public void copyingToAndFromTheDisk() throws Exception {
		File src = tmp.newFolder("src");
		Files.write(new File(src, "a.txt").toPath(), "first".getBytes());
		Files.write(new File(src, "b.log").toPath(), "log".getBytes());
		new File(src, "sub").mkdir();
		Files.write(new File(src, "sub/c.txt").toPath(), "deep".getBytes());
		new File(src, "empty").mkdir();
		// The "*.txt" mask filters files at every level; b.log is left out, and the empty folder
		// is not created because it holds nothing that matches.
		vault.copyToVault(src.getPath(), "/in", "", 0, 0, "*.txt", 0, 0, VAULT_CFF_INCLUDE_SUBDIRS_WITH_CONTENTS);
		assertEquals("first", read("/in/a.txt", ""));
		assertEquals("deep", read("/in/sub/c.txt", ""));
		assertFalse(vault.fileExists("/in/b.log"));
		assertFalse(vault.fileExists("/in/empty"));
		// With NO_CONTENTS the folder tree is created, and no file matches "*.none", so sub stays
		// empty.
		vault.copyToVault(src.getPath(), "/dirs", "", 0, 0, "*.none", 0, 0, VAULT_CFF_INCLUDE_SUBDIRS_NO_CONTENTS);
		assertTrue(vault.isDirectoryEmpty("/dirs/sub"));

		File out = tmp.newFolder("out");
		vault.copyFromVault("/in", out.getPath(), "", VAULT_CFF_INCLUDE_SUBDIRS_WITH_CONTENTS, "");
		assertEquals("deep", new String(Files.readAllBytes(new File(out, "sub/c.txt").toPath())));
		vault.copyFromVault("/in/a.txt", out.getPath(), "", 0, "");
		assertEquals("first", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
	}

	@Test
	public void overwriteRules() throws Exception {
		File a = tmp.newFile("a.txt");
		Files.write(a.toPath(), "old".getBytes());
		vault.copyToVault(a.getPath(), "/in", "", 0, 0, "", 0, 0, 0);
		Files.write(a.toPath(), "new".getBytes());
		// The disk copy is made 60 s older than the vault copy, so neither OVERWRITE_NONE nor
		// OVERWRITE_IF_NEWER replaces it.
		a.setLastModified(vault.getFileModificationTime("/in/a.txt").getTime() - 60000);
		vault.copyToVault(a.getPath(), "/in", "", 0, 0, "", 0, 0, VAULT_CFF_OVERWRITE_NONE);
		assertEquals("old", read("/in/a.txt", ""));
		vault.copyToVault(a.getPath(), "/in", "", 0, 0, "", 0, 0, VAULT_CFF_OVERWRITE_IF_NEWER);
		assertEquals("old", read("/in/a.txt", ""));
		// +120000 ms leaves the disk file 60 s newer than the vault copy, so OVERWRITE_IF_NEWER
		// now replaces it.
		a.setLastModified(a.lastModified() + 120000);
		vault.copyToVault(a.getPath(), "/in", "", 0, 0, "", 0, 0, VAULT_CFF_OVERWRITE_IF_NEWER);
		assertEquals("new", read("/in/a.txt", ""));
		Files.write(a.toPath(), "newest".getBytes());
		// OVERWRITE_ALL replaces the vault copy even when the disk file's time is 0.
		a.setLastModified(0);
		vault.copyToVault(a.getPath(), "/in", "", 0, 0, "", 0, 0, VAULT_CFF_OVERWRITE_ALL);
		assertEquals("newest", read("/in/a.txt", ""));
	}

	@Test
	public void copyEventsSkipFailAndStop() throws Exception {
		File src = tmp.newFolder("src");
		for (String n : new String[] {"a.txt", "skip.txt", "c.txt"}) Files.write(new File(src, n).toPath(), n.getBytes());
		List<String> after = new ArrayList<>();
		List<Integer> progress = new ArrayList<>();
		int[] afterResult = {0};
		boolean[] stop = {false};
		vault.addCBVaultEventListener(new DefaultCBVaultEventListener() {
			public void fileBeforeCopy(CBVaultFileBeforeCopyEvent e) {
				// Setting skip in the before-copy event leaves that file out; no after-copy event
				// fires for it.
				e.skip = e.destinationPath.endsWith("skip.txt");
			}

			public void fileAfterCopy(CBVaultFileAfterCopyEvent e) {
				after.add(e.destinationPath);
				e.resultCode = afterResult[0];
			}

			public void progress(CBVaultProgressEvent e) {
				progress.add(e.operation);
				e.stop = stop[0];
			}
		});
		vault.copyToVault(src.getPath(), "/in", "", 0, 0, "", 0, 0, VAULT_CFF_FIRE_COPY_EVENTS);
		assertEquals(new TreeSet<>(List.of("/in/a.txt", "/in/c.txt")), new TreeSet<>(after));
		assertFalse(vault.fileExists("/in/skip.txt"));
		// The TreeSet removes repeats, leaving only the one operation kind reported during this
		// copy.
		assertEquals(List.of(VAULT_PO_COPYING_FILES_TO_VAULT), new ArrayList<>(new TreeSet<>(progress)));

		afterResult[0] = 77;
		// A code set in the after-copy event aborts the copy and becomes the error code.
		assertFails(77, () -> vault.copyFromVault("/in", tmp.newFolder("out").getPath(), "", VAULT_CFF_FIRE_COPY_EVENTS, ""));
		afterResult[0] = 0;
		stop[0] = true;
		// Stopping from the progress event fails the copy with INTERRUPTED_BY_USER even without
		// copy events, and nothing is written.
		assertFails(VAULT_ERR_INTERRUPTED_BY_USER, () -> vault.copyToVault(src.getPath(), "/again", "", 0, 0, "", 0, 0, 0));
		assertFalse(vault.fileExists("/again/a.txt"));
	}
}
