/*
 * Implements every CBVaultEventListener callback with an empty body, so events reaching it have no
 * effect, and a subclass can override only the callbacks it needs. It stores nothing and reads or
 * changes no event field.
 */
package prinevel;

/**
 * This class provides an empty implementation of CBVaultEventListener.
 * It may be used as a base class to build specific listeners.
 */
public class DefaultCBVaultEventListener implements CBVaultEventListener {

  public void dataCompress(CBVaultDataCompressEvent e) {}

  public void dataDecompress(CBVaultDataDecompressEvent e) {}

  public void dataDecrypt(CBVaultDataDecryptEvent e) {}

  public void dataEncrypt(CBVaultDataEncryptEvent e) {}

  /**
   * Errors are dropped here unless a subclass overrides this method.
   */
  public void error(CBVaultErrorEvent e) {}

  public void fileAfterCopy(CBVaultFileAfterCopyEvent e) {}

  public void fileBeforeCopy(CBVaultFileBeforeCopyEvent e) {}

  public void filePasswordNeeded(CBVaultFilePasswordNeededEvent e) {}

  public void hashCalculate(CBVaultHashCalculateEvent e) {}

  public void keyDerive(CBVaultKeyDeriveEvent e) {}

  public void progress(CBVaultProgressEvent e) {}

  public void vaultClose(CBVaultVaultCloseEvent e) {}

  public void vaultDelete(CBVaultVaultDeleteEvent e) {}

  public void vaultFlush(CBVaultVaultFlushEvent e) {}

  public void vaultGetParentSize(CBVaultVaultGetParentSizeEvent e) {}

  public void vaultGetSize(CBVaultVaultGetSizeEvent e) {}

  public void vaultOpen(CBVaultVaultOpenEvent e) {}

  public void vaultRead(CBVaultVaultReadEvent e) {}

  public void vaultSetSize(CBVaultVaultSetSizeEvent e) {}

  public void vaultWrite(CBVaultVaultWriteEvent e) {}

}
