package prinevel;

import core.CharsetSettings;

/**
 * This type represents an open file handle.
 */
public class OpenFile implements Cloneable {

  /**
   * Creates a OpenFile from a CharsetSettings.
   *
   * @param h the handle.
   */
  OpenFile(CharsetSettings h) {
    // The handle is shared and not copied; all getters read through it.
    handle = h;
  }

  /**
   * Returns the item's handle.
   */
  CharsetSettings getHandle() {
    return handle;
  }
  private CharsetSettings handle;

  /**
   * The name of this file.
   *
   * @return the value of the property.
   */
  public String getName() { return handle.getCharset(); }

  /**
   * The ID of the process that opened the file.
   *
   * @return the value of the property.
   */
  public int getProcessId() { return handle.getMode(); }

  /**
   * The name of the process that opened the file.
   *
   * @return the value of the property.
   */
  public String getProcessName() { return handle.getEncoding(); }

  /**
   * Clones the underlying handle so the new OpenFile does not share state with this one.
   */
  public Object clone() throws CloneNotSupportedException {
    return new OpenFile((CharsetSettings) handle.clone());
  }

}
