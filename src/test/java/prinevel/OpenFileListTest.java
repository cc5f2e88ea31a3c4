/*
 * Checks that OpenFileList presents the CharsetSettings handles in its backing list as OpenFile
 * objects and stores added OpenFiles back as handles. It also checks that a read-only list rejects
 * add and stays unchanged.
 */
package prinevel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import core.CharsetSettings;

/** core.ConvertingList through OpenFileList: handles in the backing list, OpenFiles outside. */
public class OpenFileListTest {

	/**
	 * The name is kept as the handle's charset, and the test reads it back through getName.
	 */
	static CharsetSettings handle(String name) {
		CharsetSettings h = new CharsetSettings();
		h.setCharset(name);
		return h;
	}

	@Test
	public void convertsBothWays() {
		List<Object> backing = new ArrayList<>();
		backing.add(handle("a.txt"));
		OpenFileList list = new OpenFileList(backing, false);
		assertEquals("a.txt", list.item(0).getName());
		list.add(new OpenFile(handle("b.txt")));
		assertEquals(2, list.size());
		assertTrue(backing.get(1) instanceof CharsetSettings);
		assertEquals("b.txt", ((CharsetSettings) backing.get(1)).getCharset());
	}

	@Test
	public void readOnlyRefusesChanges() {
		OpenFileList list = new OpenFileList(new ArrayList<>(), true);
		try {
			list.add(new OpenFile(handle("a")));
			fail("a read-only list changed");
		} catch (UnsupportedOperationException expected) {
		}
		// The rejected add must leave the list empty.
		assertEquals(0, list.size());
	}
}
