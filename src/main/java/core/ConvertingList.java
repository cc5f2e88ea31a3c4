package core;

import java.util.AbstractList;
import java.util.List;

/**
 * A list over a backing list of handles: elements are converted with wrapInput on the way in and
 * with wrapOutput on the way out. A read-only list refuses every change.
 */
public abstract class ConvertingList extends AbstractList {
	protected final List list;
	protected final boolean readOnly;

	protected ConvertingList(List list, boolean readOnly) {
		this.list = list;
		this.readOnly = readOnly;
	}

	protected abstract Object wrapInput(Object val);

	protected abstract Object wrapOutput(Object val);

	/**
	 * Every read converts again; nothing converted is cached.
	 */
	public Object get(int index) {
		return wrapOutput(list.get(index));
	}

	public int size() {
		return list.size();
	}

	/**
	 * Only add checks readOnly; set and remove keep AbstractList's defaults, which throw
	 * UnsupportedOperationException.
	 */
	public void add(int index, Object element) {
		// The check runs before wrapInput, so a refused add converts nothing.
		checkWritable();
		list.add(index, wrapInput(element));
	}

	private void checkWritable() {
		if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
	}
}
