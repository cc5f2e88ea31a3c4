package core;

import java.nio.ByteBuffer;

/**
 * This interface gives the native wrapper the ability to make
 * callbacks into Java.
 */
public interface CoreListener {
		
	/**
	 * The native side calls these methods; single-element arrays act as out-parameters, mainly
	 * resultCode, for sending results back.
	 */
	public void fireTrialLicMsgForAndroid(int code, int[] errorCode);
	
	/**
	 * Offset and count describe the region; buffer is the ByteBuffer that carries the bytes for it.
	 */
	public void fireVaultRead(long vaultHandle, long offset, ByteBuffer buffer, int count, int[] resultCode);

	public void fireVaultWrite(long vaultHandle, long offset, ByteBuffer buffer, int count, int[] resultCode);

	public void fireVaultSetSize(long vaultHandle, long size, int[] resultCode);

	public void fireVaultFlush(long vaultHandle, int[] resultCode);

	public void fireVaultGetSize(long vaultHandle, long[] size, int[] resultCode);

	public void fireVaultClose(long vaultHandle, int[] resultCode);

	/**
	 * A listener sets cancel[0] to ask for the running operation to stop.
	 */
	public void fireProgress(int operation, String fileName, int bytesProcessed, int bytesTotal, boolean bulkOperation, boolean[] cancel);

	public void fireFileBeforeCopy(String fileName, String newFileName, int[] attributes, boolean vaultFileExists, boolean[] skip, int[] resultCode);

	/**
	 * The listener returns the new vault handle in vaultHandle[0], and may set readOnly[0].
	 */
	public void fireVaultOpen(String URL, long[] vaultHandle, int mode, boolean[] readOnly, int[] resultCode);

	public void fireVaultGetParentSize(String URL, long vaultHandle, long[] freeSpace, int[] resultCode);

	public void fireVaultDelete(String URL, int[] resultCode);

    public void fireKeyDerive(ByteBuffer password, int passwordSize, ByteBuffer salt, int saltSize, ByteBuffer key, int keySize, int[] resultCode);
     
    public void fireHashCalculate(ByteBuffer password, int passwordSize, ByteBuffer salt, int saltSize, ByteBuffer hash, int hashSize, int[] resultCode); 
    
    public void fireDataEncrypt(ByteBuffer key, int keyLength, ByteBuffer salt1, int salt1Size, ByteBuffer salt2, int salt2Size, ByteBuffer data, int dataSize, int[] resultCode);
 	
	public void fireDataDecrypt(ByteBuffer key, int keyLength, ByteBuffer salt1, int salt1Size, ByteBuffer salt2, int salt2Size, ByteBuffer data, int dataSize, int[] resultCode);
    
	/**
	 * outSize is both the input capacity and the output length written, as a single-element
	 * array.
	 */
	public void fireDataCompress(ByteBuffer inData, int inSize, ByteBuffer outData, int[] outSize, int compressionLevel, int[] resultCode);
	
	public void fireDataDecompress(ByteBuffer inData, int inSize, ByteBuffer outData, int[] outSize, int[] resultCode);
	
	public void fireFileAfterCopy(String fileName, String newFileName, int attributes, int[] resultCode);
	
	/**
	 * Requests passwords for the given file.
	 * */
	public void fireFilePasswordNeeded(String fileName, String[] password, int[] timeToLive, int[] resultCode);

    /**
     * Notification sent when an error occurs.
     * */
    public void fireError(int errorCode, String description);
}
