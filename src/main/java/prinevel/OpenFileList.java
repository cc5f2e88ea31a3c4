package prinevel;

import core.ConvertingList;
import core.CharsetSettings;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Represents an open file list.
 */
public final class OpenFileList extends ConvertingList implements Cloneable {

  /**
   * Converts OpenFile to CharsetSettings for insertion to the internal list.
   */
  protected Object wrapInput(Object val) {
    // The backing list holds handles, so an element that is not an OpenFile fails here with
    // ClassCastException.
    return toHandle((OpenFile) val);
  }

  /**
   * Converts CharsetSettings to OpenFile for extraction from the internal list.
   */
  protected Object wrapOutput(Object val) {
    return toOpenFile((CharsetSettings) val);
  }

  /**
   * Creates a new OpenFileList backed by a specified list.
   *
   * @param list the internal list of handles.
   * @param readOnly if true, all modification operations are prohibited.
   */
  OpenFileList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Returns a new OpenFile created from the specified handle.
   */
  protected OpenFile toOpenFile(CharsetSettings h) {
    return new OpenFile(h);
  }

  /**
   * Returns a handle extracted from the specified OpenFile.
   */
  protected CharsetSettings toHandle(OpenFile h) {
    return h.getHandle();
  }

  /**
   * Retrieves an OpenFile from the list by index.
   */
  public OpenFile item(int index) {
    return (OpenFile) get(index);
  }

  /**
   * Appends a clone of every element from the specified collection to the end of the list.
   *
   * @param c the collection to be added to the list.
   */
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
   * Inserts a clone of every element from the specified collection to the list at the specified position.
   *
   * @param index the index of the first element.
   * @param c the collection from which to add elements.
   */
  public boolean addAll(int index, Collection c) {
    // Read-only lists reject bulk inserts before any element is touched.
    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    // Stays false only when c is empty, which gives the Collection contract of returning whether
    // the list changed.
    boolean changed = false;
    Object obj = null;

    // index advances on each element, so the inserted elements keep the order of c.
    for (Iterator iter = c.iterator(); iter.hasNext(); index++) {
      obj = iter.next();
      changed = true;
      try {
	// If cloning fails the original object is added, so that element shares its handle with the
	// source.
	add(index, ((OpenFile) obj).clone());
      } catch(CloneNotSupportedException ignored) { add(index, obj);}
    }
    return changed;
  }

  /**
   * Returns the number of elements in this list.
   *
   * @return the number of elements in this list.
   */
  public int size() { return super.size(); }


  public Object clone() throws CloneNotSupportedException {
    Vector newList = new Vector();
    // Copies cloned handles into a new Vector, so the copy is independent and keeps the read-only
    // flag.
    for (int i = 0; i < size(); i++) newList.add(toHandle((OpenFile) get(i)).clone());
    return new OpenFileList(newList, readOnly);
  }
}
