package core;

import java.nio.ByteBuffer;

/**
 * This interface gives the native wrapper the ability to make
 * callbacks into Java.
 */
public interface CoreListener {
		
	/**
	 * The native side calls these methods; single-element arrays act as out-parameters, mainly
	 * errorCode, for sending results back.
	 */
	public void fireTrialLicMsgForAndroid(int code, int[] errorCode);
	
	/**
	 * Offset and length describe the region; data is the ByteBuffer that carries the bytes for it.
	 */
	public void fireVaultRead(long fileHandle, long offset, ByteBuffer data, int length, int[] errorCode);

	public void fireVaultWrite(long fileHandle, long offset, ByteBuffer data, int length, int[] errorCode);

	public void fireVaultSetSize(long fileHandle, long newSize, int[] errorCode);

	public void fireVaultFlush(long fileHandle, int[] errorCode);

	public void fireVaultGetSize(long fileHandle, long[] size, int[] errorCode);

	public void fireVaultClose(long fileHandle, int[] errorCode);

	/**
	 * A listener sets cancel[0] to ask for the running operation to stop.
	 */
	public void fireProgress(int operType, String fsFile, int bytesProcessed, int workPos, boolean sizeUnknown, boolean[] cancel);

	public void fireFileBeforeCopy(String srcFile, String dstFile, int[] mod, boolean overwrite, boolean[] cancel, int[] result);

	/**
	 * The listener returns the new file handle in handle[0], and may set retry[0].
	 */
	public void fireVaultOpen(String path, long[] handle, int accessMode, boolean[] retry, int[] errorCode);

	public void fireVaultGetParentSize(String file, long vaultPos, long[] size, int[] errorCode);

	public void fireVaultDelete(String file, int[] errorCode);

    public void fireKeyDerive(ByteBuffer prf, int prfLen, ByteBuffer salt, int saltLen, ByteBuffer key, int keyLen, int[] errorCode);
     
    public void fireHashCalculate(ByteBuffer data, int dataLen, ByteBuffer context, int contextLen, ByteBuffer hash, int hashLen, int[] errorCode); 
    
    public void fireDataEncrypt(ByteBuffer data, int dataLen, ByteBuffer key, int keyLen, ByteBuffer iv, int ivLen, ByteBuffer outEncryptedBytes, int encryptedBytesLen, int[] errorCode);
 	
	public void fireDataDecrypt(ByteBuffer data, int dataLen, ByteBuffer key, int keyLen, ByteBuffer iv, int ivLen, ByteBuffer outData, int outLen, int[] errorCode);
    
	/**
	 * outputLen is both the input capacity and the output length written, as a single-element
	 * array.
	 */
	public void fireDataCompress(ByteBuffer input, int inputLen, ByteBuffer output, int[] outputLen, int mode, int[] errorCode);
	
	public void fireDataDecompress(ByteBuffer input, int inputLen, ByteBuffer output, int[] outputLen, int[] errorCode);
	
	public void fireFileAfterCopy(String sourceFile, String destFile, int serial, int[] errorCode);
	
	/**
	 * Requests passwords for the given file.
	 * */
	public void fireFilePasswordNeeded(String fileName, String[] passwords, int[] passwordCount, int[] errorCode);

    /**
     * Notification sent when an error occurs.
     * */
    public void fireError(int errorCode, String description);
}
