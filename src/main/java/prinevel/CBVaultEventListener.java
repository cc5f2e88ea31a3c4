/*
 * Declares the callbacks a vault raises, one per event class; handlers read each event's public
 * input fields and write back outputs such as buffers, sizes or a resultCode, where 0 means
 * success.
 */
package prinevel;

import java.util.EventListener;

/**
 * The listener interface for receiving vault events. When a vault event
 * occurs, that event is delivered by calling the appropriate method.
 * 
 */
public interface CBVaultEventListener extends EventListener {
	/**
	 * The handler fills outData and sets outSize to the compressed length.
	 */
	void dataCompress(CBVaultDataCompressEvent e);

	void dataDecompress(CBVaultDataDecompressEvent e);

	void dataDecrypt(CBVaultDataDecryptEvent e);

	void dataEncrypt(CBVaultDataEncryptEvent e);

	void error(CBVaultErrorEvent e);

	void fileAfterCopy(CBVaultFileAfterCopyEvent e);

	void fileBeforeCopy(CBVaultFileBeforeCopyEvent e);

	void filePasswordNeeded(CBVaultFilePasswordNeededEvent e);

	void hashCalculate(CBVaultHashCalculateEvent e);

	void keyDerive(CBVaultKeyDeriveEvent e);

	/**
	 * Setting stop requests a halt; canStop tells whether halting is possible.
	 */
	void progress(CBVaultProgressEvent e);

	void vaultClose(CBVaultVaultCloseEvent e);

	void vaultDelete(CBVaultVaultDeleteEvent e);

	void vaultFlush(CBVaultVaultFlushEvent e);

	void vaultGetParentSize(CBVaultVaultGetParentSizeEvent e);

	void vaultGetSize(CBVaultVaultGetSizeEvent e);

	/**
	 * The handler picks vaultHandle here; the read, write, size, flush and close events also carry
	 * a vaultHandle.
	 */
	void vaultOpen(CBVaultVaultOpenEvent e);

	void vaultRead(CBVaultVaultReadEvent e);

	void vaultSetSize(CBVaultVaultSetSizeEvent e);

	void vaultWrite(CBVaultVaultWriteEvent e);
}
