package core;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Java wrapper around one native vault object, reached through nativeHandle. Every public member
 * except close() calls ensureOpen() first, so after close() all of them throw
 * IllegalStateException instead of passing a zero handle to native code. Those members, except the
 * runtime licence pair, are synchronized, and so is close(), so close() waits for a call in
 * progress. The class is also its own CoreListener: the native side calls the fire* methods on
 * this object, and each one forwards to the owner given to the constructor, if any.
 */
public class CCBVault extends Cnx implements CoreListener, Closeable
{
	private CoreListener listener;

	/**
	 * Address of the native object returned by CreateNativeCBVault. Zero means "not created" or
	 * "already closed"; ensureOpen() and close() both test for zero.
	 */
	private long nativeHandle;

    /**
     * owner is only kept as the listener when it implements CoreListener; any other object, or
     * null, leaves events with no receiver and they are silently dropped. opts is passed unchanged
     * to the base class.
     */
    public CCBVault(Object owner, Object opts, String vaultFile)
    {
    	super(opts);
    	this.listener = null;
    	// A non-listener owner is accepted without error. That is why every fire* method must
    	// check for null.
    	if (owner instanceof CoreListener) this.listener = (CoreListener)owner;
        // this is passed in so the native object can call back into the fire* methods. The native
        // side can use the object before the constructor returns, while listener is already set.
        this.nativeHandle = CreateNativeCBVault(this, vaultFile);
        // A zero handle means the native object was not created. Throwing here means no instance
        // ever exists with a zero handle before close().
        if (this.nativeHandle == 0) throw new CoreException(-1, "Fatal error: cannot create internal object.");
    }

    /**
     * Idempotent. The handle is checked and zeroed under this object's lock and syncLock, so two
     * threads, or repeated calls, destroy the native object only once, and never during another
     * wrapper call. After this, every wrapper method fails in ensureOpen().
     */
    @Override
	public synchronized void close() throws IOException
	{
		synchronized (this.syncLock)
		{
    		if (this.nativeHandle != 0)
    		{
    			DestroyNativeCBVault(this.nativeHandle);
    			// Zeroed right after destruction so the freed address is never used again. A later
    			// close() skips the destroy, and ensureOpen() rejects further calls.
    			this.nativeHandle = 0;
    		}
            // Cleared so that callbacks that still arrive forward to nobody, and the owner is no
            // longer referenced.
            this.listener = null;
    	}
	}

    /**
     * Guard for every wrapper method. The wrapper holds this object's lock, so a concurrent close()
     * cannot zero the handle between this check and the native call that follows.
     */
    void ensureOpen()
    {
    	if (this.nativeHandle == 0) throw new IllegalStateException("Attempted to use CBVault instance after calling close().");
    }

    /**
     * Records an exception which occured in a event. Use null value to clear the
     * event error information.
     */
    @Override
    public void recordError(Exception e)
    {
    	// Code 0 is the "no error" value that getPendingError() tests for.
    	if (e == null) setEventErrorAndCode(0, null);
    	else if (e instanceof CoreException)
    	{
    		final CoreException ce = (CoreException)e;
    		setEventErrorAndCode(ce.getCode(), ce.getMessage());
    	}
    	else setEventErrorAndCode(-1, String.format("An unhandled error occurred in an event: %s", e.getMessage()));
    }

    /**
     * Turns the stored event error into a CoreException, or null when the code is 0. The stored
     * error is left in place; the message is read only when the code is non-zero.
     */
    @Override
    protected CoreException getPendingError()
    {
    	final int errCode = getEventErrorCode();
    	return (errCode == 0) ? null : new CoreException(errCode, getEventError());
    }

    /**
     * Throws the stored event error at most once. The slot is cleared before the throw, so the
     * next call sees no pending error.
     */
    @Override
    protected void throwPendingException() throws CoreException
	{
		final CoreException ce = getPendingError();
		if (ce != null)
		{
			// Cleared first. If the throw came first, the error would stay in the slot and be
			// thrown again on the next check.
			recordError(null);
			throw ce;
		}
	}

    public synchronized int getEventErrorCode()
    {
    	ensureOpen();
		return GetEventErrorCode(this.nativeHandle);
	}

    public synchronized String getEventError()
    {
    	ensureOpen();
		return GetEventError(this.nativeHandle);
	}

    /**
     * A code of 0 marks "no error" for getPendingError(). The message is ignored in that case,
     * whatever it holds.
     */
    public synchronized void setEventErrorAndCode(int code, String message)
	{
    	ensureOpen();
    	SetEventErrorAndCode(this.nativeHandle, code, message);
	}

    public String getRuntimeLicense()
    {
    	ensureOpen();
		return GetRuntimeLicense(this.nativeHandle);
	}

    public void setRuntimeLicense(String value)
    {
    	ensureOpen();
    	SetRuntimeLicense(this.nativeHandle, value);
    }

    /**
     * Returns whether this instance is currently active or not.
     */
    public synchronized boolean isActive()
    {
    	ensureOpen();
		return GetActive(this.nativeHandle);
	}

    /**
     * Passes the value straight to native code with no range check in Java. The same holds for
     * every setter and method below.
     */
    public synchronized int getAutoCompactAt()
    {
    	ensureOpen();
		return GetAutoCompactAt(this.nativeHandle);
	}

    public synchronized void setAutoCompactAt(int value)
    {
    	ensureOpen();
    	SetAutoCompactAt(this.nativeHandle, value);
    }

    public synchronized boolean isCallbackMode()
    {
    	ensureOpen();
		return GetCallbackMode(this.nativeHandle);
	}

    public synchronized void setCallbackMode(boolean value)
    {
    	ensureOpen();
    	SetCallbackMode(this.nativeHandle, value);
    }

    /**
     * Specifies whether all virtual file and folder names are case sensitive.
     */
    public synchronized boolean isCaseSensitive()
    {
    	ensureOpen();
		return GetCaseSensitive(this.nativeHandle);
	}

    public synchronized void setCaseSensitive(boolean value)
    {
    	ensureOpen();
    	SetCaseSensitive(this.nativeHandle, value);
    }

    /**
     * Holds a default access password for encrypted files in the vault.
     */
    public synchronized String getDefaultFileAccessPassword()
    {
    	ensureOpen();
		return GetDefaultFileAccessPassword(this.nativeHandle);
	}

    public synchronized void setDefaultFileAccessPassword(String value)
    {
    	ensureOpen();
    	SetDefaultFileAccessPassword(this.nativeHandle, value);
    }

    /**
     *  Returns the default compression method to be used for new files in the
     *  archive.
     */
    public synchronized int getDefaultFileCompression()
    {
    	ensureOpen();
		return GetDefaultFileCompression(this.nativeHandle);
	}

    public synchronized void setDefaultFileCompression(int value)
    {
    	ensureOpen();
    	SetDefaultFileCompression(this.nativeHandle, value);
    }

    /**
     * Specifies an optional password to apply for encrypting new files in
     * the vault.
     */
    public synchronized String getDefaultFileCreatePassword()
    {
    	ensureOpen();
		return GetDefaultFileCreatePassword(this.nativeHandle);
	}

    public synchronized void setDefaultFileCreatePassword(String value)
    {
    	ensureOpen();
    	SetDefaultFileCreatePassword(this.nativeHandle, value);
    }

    /**
     * Holds the default encryption method to be used for all new files in the
     * archive.
     */
    public synchronized int getDefaultFileEncryption()
    {
    	ensureOpen();
		return GetDefaultFileEncryption(this.nativeHandle);
	}

    public synchronized void setDefaultFileEncryption(int value)
    {
    	ensureOpen();
    	SetDefaultFileEncryption(this.nativeHandle, value);
    }

    public synchronized boolean isCorrupted()
    {
    	ensureOpen();
		return GetIsCorrupted(this.nativeHandle);
	}

    public synchronized Date getLastWriteTime()
    {
    	ensureOpen();
		return GetLastWriteTime(this.nativeHandle);
	}

    public synchronized String getLogo()
    {
    	ensureOpen();
		return GetLogo(this.nativeHandle);
	}

    public synchronized void setLogo(String value)
    {
    	ensureOpen();
    	SetLogo(this.nativeHandle, value);
    }

    public synchronized int getPageSize()
    {
    	ensureOpen();
		return GetPageSize(this.nativeHandle);
	}

    public synchronized void setPageSize(int value)
    {
    	ensureOpen();
    	SetPageSize(this.nativeHandle, value);
    }

    public synchronized int getPathSeparator()
    {
    	ensureOpen();
		return GetPathSeparator(this.nativeHandle);
	}

    public synchronized void setPathSeparator(int value)
    {
    	ensureOpen();
    	SetPathSeparator(this.nativeHandle, value);
    }

    public synchronized long getPossibleFreeSpace()
    {
    	ensureOpen();
		return GetPossibleFreeSpace(this.nativeHandle);
	}

    public synchronized long getPossibleSize()
    {
    	ensureOpen();
		return GetPossibleSize(this.nativeHandle);
	}

    public synchronized boolean isReadOnly()
    {
    	ensureOpen();
		return GetReadOnly(this.nativeHandle);
	}

    public synchronized void setReadOnly(boolean value)
    {
    	ensureOpen();
    	SetReadOnly(this.nativeHandle, value);
    }

    /**
     * A caller-defined number kept on the native object. This class does not read it.
     */
    public synchronized long getTag()
    {
    	ensureOpen();
		return GetTag(this.nativeHandle);
	}

    public synchronized void setTag(long value)
    {
    	ensureOpen();
    	SetTag(this.nativeHandle, value);
    }

    /**
     * Specifies whether the last access time of files in the vault should be updated upon access to the file.
     */
    public synchronized boolean isUseAccessTime()
    {
    	ensureOpen();
		return GetUseAccessTime(this.nativeHandle);
	}

    public synchronized void setUseAccessTime(boolean value)
    {
    	ensureOpen();
    	SetUseAccessTime(this.nativeHandle, value);
    }

    /**
     * Switches usage of the operating system's buffered I/O for this virtual
     * vault on or off.
     */
    public synchronized boolean isUseSystemCache()
    {
    	ensureOpen();
		return GetUseSystemCache(this.nativeHandle);
	}

    public synchronized void setUseSystemCache(boolean value)
    {
    	ensureOpen();
    	SetUseSystemCache(this.nativeHandle, value);
    }

    /**
     * Holds the encryption method used for the virtual vault.
     */
    public synchronized int getVaultEncryption()
    {
    	ensureOpen();
		return GetVaultEncryption(this.nativeHandle);
	}

    public synchronized void setVaultEncryption(int value)
    {
    	ensureOpen();
    	SetVaultEncryption(this.nativeHandle, value);
    }

    /**
     * Holds the filename of the container file used to store the contents of
     * the vault.
     */
    public synchronized String getVaultFile()
    {
    	ensureOpen();
		return GetVaultFile(this.nativeHandle);
	}

    public synchronized void setVaultFile(String value)
    {
    	ensureOpen();
    	SetVaultFile(this.nativeHandle, value);
    }

    public synchronized long getVaultFreeSpace()
    {
    	ensureOpen();
		return GetVaultFreeSpace(this.nativeHandle);
	}

    /**
     * Specifies the current password of the virtual vault.
     */
    public synchronized String getVaultPassword()
    {
    	ensureOpen();
		return GetVaultPassword(this.nativeHandle);
	}

    public synchronized void setVaultPassword(String value)
    {
    	ensureOpen();
    	SetVaultPassword(this.nativeHandle, value);
    }

    public synchronized long getVaultSize()
    {
    	ensureOpen();
		return GetVaultSize(this.nativeHandle);
	}

    public synchronized void setVaultSize(long value)
    {
    	ensureOpen();
    	SetVaultSize(this.nativeHandle, value);
    }

    public synchronized long getVaultSizeMax()
    {
    	ensureOpen();
		return GetVaultSizeMax(this.nativeHandle);
	}

    public synchronized void setVaultSizeMax(long value)
    {
    	ensureOpen();
    	SetVaultSizeMax(this.nativeHandle, value);
    }

    public synchronized long getVaultSizeMin()
    {
    	ensureOpen();
		return GetVaultSizeMin(this.nativeHandle);
	}

    public synchronized void setVaultSizeMin(long value)
    {
    	ensureOpen();
    	SetVaultSizeMin(this.nativeHandle, value);
    }

    /**
     * Returns the native state value as an int. This class does not interpret it.
     */
    public synchronized int getVaultState()
    {
    	ensureOpen();
		return GetVaultState(this.nativeHandle);
	}

    /**
     * Sets or resets the password for access to one or more individual
     * encrypted files inside the container.
     */
    public synchronized void cacheFilePassword(String filePath, String password, int timeToLive, boolean inSecureMode)
    {
    	ensureOpen();
    	Do_CacheFilePassword(this.nativeHandle, filePath, password, timeToLive, inSecureMode);
    }

    /**
     * Checks and possibly repairs the vault.
     */
    public synchronized void checkAndRepair(int value)
    {
    	ensureOpen();
    	Do_CheckAndRepair(this.nativeHandle, value);
    }

    /**
     * Verifies a password passed for individual file access.
     */
    public synchronized boolean checkFilePassword(String filePath, String password)
    {
    	ensureOpen();
		return Do_CheckFilePassword(this.nativeHandle, filePath, password);
	}

    /**
     * Verifies a vault password passed as parameter.
     */
    public synchronized boolean checkVaultPassword(String vaultPassword)
    {
    	ensureOpen();
		return Do_CheckVaultPassword(this.nativeHandle, vaultPassword);
	}

    /**
     * Closes the virtual vault.
     */
    public synchronized void closeVault()
    {
    	ensureOpen();
    	Do_CloseVault(this.nativeHandle);
    }

    /**
     * Compacts a virtual vault.
     */
    public synchronized boolean compactVault()
    {
    	ensureOpen();
		return Do_CompactVault(this.nativeHandle);
	}

    /**
     * Provides a means of directly querying and setting internal
     * configuration parameters of the virtual vault.
     */
    @Override
    public synchronized String setProperty(String propertyAndValue)
    {
    	// Overrides a base-class method of the same name and forwards the whole string to the
    	// native Do_Config. The native result string is returned unchanged.
    	ensureOpen();
		return Do_Config(this.nativeHandle, propertyAndValue);
	}

    /**
     * Copies a file in the virtual vault to the physical file system.
     */
    public synchronized void copyFromVault(String sourceName, String destName, String password, int options, String fileFilter)
    {
    	ensureOpen();
    	Do_CopyFromVault(this.nativeHandle, sourceName, destName, password, options, fileFilter);
    }

    /**
     * Copies a file from the physical file system into the virtual vault.
     */
    public synchronized void copyToVault(String sourceName, String destName, String password, int encryptionMethod,
								int compressionLevel, String fileFilter, int encryption,
                                  int compression, int options)
    {
    	ensureOpen();
    	Do_CopyToVault(this.nativeHandle, sourceName, destName, password, encryptionMethod,
						compressionLevel, fileFilter, encryption,
                          compression, options);
    }

    /**
     * Creates a folder in the virtual vault.
     */
    public synchronized void createDirectory(String pathName, boolean recursive)
    {
    	ensureOpen();
    	Do_CreateDirectory(this.nativeHandle, pathName, recursive);
    }

    /**
     * Creates a link in the virtual vault's file system.
     */
    public synchronized void createLink(String linkFileName, String destination)
    {
    	ensureOpen();
    	Do_CreateLink(this.nativeHandle, linkFileName, destination);
    }

    /**
     * Deletes a virtual file or folder in the virtual vault.
     */
    public synchronized void deleteFile(String vaultFileName)
    {
    	ensureOpen();
    	Do_DeleteFile(this.nativeHandle, vaultFileName);
    }

    /**
     * Removes a tag from a specified file.
     */
    public synchronized void deleteFileTag(String vaultFileName, int tagID, String tagName)
    {
    	ensureOpen();
    	Do_DeleteFileTag(this.nativeHandle, vaultFileName, tagID, tagName);
    }

    /**
     * Returns whether the specified vault file or path exists.
     */
    public synchronized boolean fileExists(String vaultFileName)
    {
    	ensureOpen();
		return Do_FileExists(this.nativeHandle, vaultFileName);
	}

    /**
     * Returns whether a file or folder matches a mask with wildcard expressions.
     */
    public synchronized boolean fileMatchesMask(String path, String mask, boolean caseSensitive)
    {
    	ensureOpen();
		return Do_FileMatchesMask(this.nativeHandle, path, mask, caseSensitive);
	}

    /**
     * Returns whether a specified tag is present in a file.
     */
    public synchronized boolean fileTagExists(String vaultFileName, int tagID, String tagName)
    {
    	ensureOpen();
		return Do_FileTagExists(this.nativeHandle, vaultFileName, tagID, tagName);
	}

    public synchronized int fileTimeToNanoseconds(Date dateTimeValue)
    {
    	ensureOpen();
		return Do_FileTimeToNanoseconds(this.nativeHandle, dateTimeValue);
	}

    public synchronized long fileTimeToUnixTime(Date dateTimeValue)
    {
    	ensureOpen();
		return Do_FileTimeToUnixTime(this.nativeHandle, dateTimeValue);
	}

    /**
     * Frees resources related to a search.
     */
    public synchronized void findClose(long searchHandle)
    {
    	// searchHandle must come from findFirst or findFirstByQuery on this same instance. It is
    	// separate from nativeHandle, so closing the instance does not close the search here.
    	ensureOpen();
    	Do_FindClose(this.nativeHandle, searchHandle);
    }

    /**
     * Starts a search in a virtual vault directory.
     */
    public synchronized long findFirst(String startFolder, int filter, int flags)
    {
    	// Returns a search handle as a long, to be passed to findNext, the getSearchResult*
    	// methods and finally findClose.
    	ensureOpen();
		return Do_FindFirst(this.nativeHandle, startFolder, filter, flags);
	}

    /**
     * Starts a search in a virtual vault directory using a query.
     */
    public synchronized long findFirstByQuery(String startFolder, String query, int findFlags)
    {
    	ensureOpen();
		return Do_FindFirstByQuery(this.nativeHandle, startFolder, query, findFlags);
	}

    /**
     * Finds the next entry of a search.
     */
    public synchronized boolean findNext(long searchHandle)
    {
    	// Moves searchHandle to the next entry. The result reports whether an entry was found.
    	ensureOpen();
		return Do_FindNext(this.nativeHandle, searchHandle);
	}

    /**
     * Returns the attribute flags of the specified file or path.
     */
    public synchronized int getFileAttributes(String vaultFileName)
    {
    	ensureOpen();
		return Do_GetFileAttributes(this.nativeHandle, vaultFileName);
	}

    /**
     * Returns the compression method of a file.
     */
    public synchronized int getFileCompression(String vaultFileName)
    {
    	ensureOpen();
		return Do_GetFileCompression(this.nativeHandle, vaultFileName);
	}

    /**
     * Returns the creation time of a specified file.
     */
    public synchronized Date getFileCreationTime(String vaultFileName)
    {
    	ensureOpen();
		return Do_GetFileCreationTime(this.nativeHandle, vaultFileName);
	}

    /**
     * Returns the encryption method of a file.
     */
    public synchronized int getFileEncryption(String vaultFileName)
    {
    	ensureOpen();
		return Do_GetFileEncryption(this.nativeHandle, vaultFileName);
	}

    /**
     * Returns the last access time of a specified file.
     */
    public synchronized Date getFileLastAccessTime(String vaultFileName)
    {
    	ensureOpen();
		return Do_GetFileLastAccessTime(this.nativeHandle, vaultFileName);
	}

    /**
     * Returns the metadata size of a specified object in the vault.
     */
    public synchronized long getFileMetadataSize(String vaultFileName)
    {
    	ensureOpen();
		return Do_GetFileMetadataSize(this.nativeHandle, vaultFileName);
	}

    /**
     * Returns the last modification time of a specified file.
     */
    public synchronized Date getFileModificationTime(String vaultFileName)
    {
    	ensureOpen();
		return Do_GetFileModificationTime(this.nativeHandle, vaultFileName);
	}

    /**
     * Returns the size of a specified file in the vault.
     */
    public synchronized long getFileSize(String vaultFileName)
    {
    	ensureOpen();
		return Do_GetFileSize(this.nativeHandle, vaultFileName);
	}

    /**
     * Returns a tag which is attached to the metadata of a specified file.
     */
    public synchronized byte[] getFileTag(String vaultFileName, int tagID)
    {
    	ensureOpen();
		return Do_GetFileTag(this.nativeHandle, vaultFileName, tagID);
	}

    /**
     * Returns a named tag from a specified file.
     */
    public synchronized String getFileTagAsAnsiString(String vaultFileName, String tagName)
    {
    	ensureOpen();
		return Do_GetFileTagAsAnsiString(this.nativeHandle, vaultFileName, tagName);
	}

    /**
     * Returns a named tag from a specified file.
     */
    public synchronized boolean getFileTagAsBoolean(String vaultFileName, String tagName)
    {
    	ensureOpen();
		return Do_GetFileTagAsBoolean(this.nativeHandle, vaultFileName, tagName);
	}

    /**
     * Returns a named tag from a specified file.
     */
    public synchronized Date getFileTagAsDateTime(String vaultFileName, String tagName)
    {
    	ensureOpen();
		return Do_GetFileTagAsDateTime(this.nativeHandle, vaultFileName, tagName);
	}

    /**
     * Returns a named tag from a specified file.
     */
    public synchronized long getFileTagAsNumber(String vaultFileName, String tagName)
    {
    	ensureOpen();
		return Do_GetFileTagAsNumber(this.nativeHandle, vaultFileName, tagName);
	}

    /**
     * Returns a named tag from a specified file.
     */
    public synchronized String getFileTagAsString(String vaultFileName, String tagName)
    {
    	ensureOpen();
		return Do_GetFileTagAsString(this.nativeHandle, vaultFileName, tagName);
	}

    /**
     * Returns the data type of a named tag attached to a specified file.
     */
    public synchronized int getFileTagDataType(String vaultFileName, String tagName)
    {
    	ensureOpen();
		return Do_GetFileTagDataType(this.nativeHandle, vaultFileName, tagName);
	}

    /**
     * Returns the size of a specified tag of a given file.
     */
    public synchronized int getFileTagSize(String vaultFileName, int tagID)
    {
    	ensureOpen();
		return Do_GetFileTagSize(this.nativeHandle, vaultFileName, tagID);
	}

    /**
     * Gets the attribute flags of a search result.
     */
    public synchronized int getSearchResultAttributes(long searchHandle)
    {
    	ensureOpen();
		return Do_GetSearchResultAttributes(this.nativeHandle, searchHandle);
	}

    /**
     * Gets the creation time of a file which is part of a search result.
     */
    public synchronized Date getSearchResultCreationTime(long searchHandle)
    {
    	ensureOpen();
		return Do_GetSearchResultCreationTime(this.nativeHandle, searchHandle);
	}

    /**
     * Gets the full path of a found file or folder.
     */
    public synchronized String getSearchResultFullName(long searchHandle)
    {
    	ensureOpen();
		return Do_GetSearchResultFullName(this.nativeHandle, searchHandle);
	}

    /**
     * Gets the last access time of a file which is part of a search result.
     */
    public synchronized Date getSearchResultLastAccessTime(long searchHandle)
    {
    	ensureOpen();
		return Do_GetSearchResultLastAccessTime(this.nativeHandle, searchHandle);
	}

    /**
     * Gets the link destination of a link file result.
     */
    public synchronized String getSearchResultLinkDestination(long searchHandle)
    {
    	ensureOpen();
		return Do_GetSearchResultLinkDestination(this.nativeHandle, searchHandle);
	}

    /**
     * Gets the metadata size of a search result.
     */
    public synchronized long getSearchResultMetadataSize(long searchHandle)
    {
    	ensureOpen();
		return Do_GetSearchResultMetadataSize(this.nativeHandle, searchHandle);
	}

    /**
     * Gets the last write time of a file which is part of a search result.
     */
    public synchronized Date getSearchResultModificationTime(long searchHandle)
    {
    	ensureOpen();
		return Do_GetSearchResultModificationTime(this.nativeHandle, searchHandle);
	}

    /**
     * Gets the name of a found file or folder.
     */
    public synchronized String getSearchResultName(long searchHandle)
    {
    	ensureOpen();
		return Do_GetSearchResultName(this.nativeHandle, searchHandle);
	}

    /**
     * Retrieves the information of a search result in one call.
     */
    public synchronized void getSearchResults(long searchHandle, String[] names, String[] fullNames, int[] attributes,
											long[] sizes, Date[] creationTimes, Date[] modificationTimes, Date[] lastAccessTimes,
                                              String[] linkDestinations, long[] metadataSizes)
    {
    	// The arrays are passed to native code, which fills them as out-parameters. Their required
    	// length is not checked here.
    	ensureOpen();
    	Do_GetSearchResults(this.nativeHandle, searchHandle, names, fullNames, attributes,
												sizes, creationTimes, modificationTimes, lastAccessTimes,
                                                  linkDestinations, metadataSizes);
    }

    /**
     * Gets the size of a file which is part of a search result.
     */
    public synchronized long getSearchResultSize(long searchHandle)
    {
    	ensureOpen();
		return Do_GetSearchResultSize(this.nativeHandle, searchHandle);
	}

    /**
     * Determines whether the specified directory inside the vault is empty.
     */
    public synchronized boolean isDirectoryEmpty(String directory)
    {
    	ensureOpen();
		return Do_IsDirectoryEmpty(this.nativeHandle, directory);
	}

    /**
     * Checks whether the vault is valid.
     */
    public synchronized boolean isValidVault()
    {
    	ensureOpen();
		return Do_IsValidVault(this.nativeHandle);
	}

    /**
     * Moves or renames a given file or folder.
     */
    public synchronized void moveFile(String oldName, String newName, boolean overwrite)
    {
    	ensureOpen();
    	Do_MoveFile(this.nativeHandle, oldName, newName, overwrite);
    }

    /**
     * Returns a stream on the contents of a file, or null if no stream was
     * opened.
     */
    public synchronized VaultStream openFile(String vaultFileName, int openMode, boolean forWriting, boolean create,
    									   String password)
    {
    	// A native handle of 0 gives null, not an exception. Callers must check for null. A
    	// non-zero handle is owned by the new VaultStream.
    	ensureOpen();
		long h = Do_OpenFile(this.nativeHandle, vaultFileName, openMode, forWriting, create, password);
		return (h != 0) ? new VaultStream(h) : null;
	}

    /**
     * Returns a stream on the contents of a file, or null if no stream was
     * opened.
     */
    public synchronized VaultStream openFileEx(String vaultFileName, int openMode, boolean forWriting, boolean create, boolean ignoreBufferedAccess,
    				   boolean includeAlternateStreams, int compression, String password, int encryption, int metadataSize, int options)
    {
    	ensureOpen();
		long h = Do_OpenFileEx(this.nativeHandle, vaultFileName, openMode, forWriting, create, ignoreBufferedAccess,
    	    					includeAlternateStreams, compression, password, encryption, metadataSize, options);
		// Same null-on-zero rule as openFile.
		return (h != 0) ? new VaultStream(h) : null;
	}

    public synchronized VaultStream openRootData()
    {
    	ensureOpen();
		long h = Do_OpenRootData(this.nativeHandle);
		// Same null-on-zero rule as openFile.
		return (h != 0) ? new VaultStream(h) : null;
	}

    /**
     * Opens the virtual vault.
     */
    public synchronized void openVault(int openMode, int options)
    {
    	ensureOpen();
    	Do_OpenVault(this.nativeHandle, openMode, options);
    }

    /**
     * Resolves a link to its destination.
     */
    public synchronized String resolveLink(String vaultFileName, boolean unlimited)
    {
    	ensureOpen();
		return Do_ResolveLink(this.nativeHandle, vaultFileName, unlimited);
	}

    public synchronized void setFileAttributes(String vaultFileName, int fileAttributes)
    {
    	ensureOpen();
    	Do_SetFileAttributes(this.nativeHandle, vaultFileName, fileAttributes);
    }

    public synchronized void setFileCompression(String vaultFileName, int compressionMethod, int compressionLevel, int dictionarySize,
                                         String password)
    {
    	ensureOpen();
    	Do_SetFileCompression(this.nativeHandle, vaultFileName, compressionMethod, compressionLevel, dictionarySize, password);
    }

    public synchronized void setFileCreationTime(String vaultFileName, Date creationTime)
    {
    	ensureOpen();
    	Do_SetFileCreationTime(this.nativeHandle, vaultFileName, creationTime);
    }

    public synchronized void setFileEncryption(String vaultFileName, int encryptionMethod, String currentPassword, String newPassword)
    {
    	ensureOpen();
    	Do_SetFileEncryption(this.nativeHandle, vaultFileName, encryptionMethod, currentPassword, newPassword);
    }

    public synchronized void setFileLastAccessTime(String vaultFileName, Date lastAccessTime)
    {
    	ensureOpen();
    	Do_SetFileLastAccessTime(this.nativeHandle, vaultFileName, lastAccessTime);
    }

    public synchronized void setFileModificationTime(String vaultFileName, Date lastWriteTime)
    {
    	ensureOpen();
    	Do_SetFileModificationTime(this.nativeHandle, vaultFileName, lastWriteTime);
    }

    public synchronized void setFileSize(String vaultFileName, long fileSize, String password)
    {
    	ensureOpen();
    	Do_SetFileSize(this.nativeHandle, vaultFileName, fileSize, password);
    }

    /**
     * Adds a tag to the metadata of a specified file.
     */
    public synchronized void setFileTag(String vaultFileName, int tagID, byte[] data)
    {
    	ensureOpen();
    	Do_SetFileTag(this.nativeHandle, vaultFileName, tagID, data);
    }

    /**
     * Adds a named tag to the metadata of a specified file.
     */
    public synchronized void setFileTagAsAnsiString(String vaultFileName, String tagName, String value)
    {
    	ensureOpen();
    	Do_SetFileTagAsAnsiString(this.nativeHandle, vaultFileName, tagName, value);
    }

    /**
     * Adds a named tag to the metadata of a specified file.
     */
    public synchronized void setFileTagAsBoolean(String vaultFileName, String tagName, boolean value)
    {
    	ensureOpen();
    	Do_SetFileTagAsBoolean(this.nativeHandle, vaultFileName, tagName, value);
    }

    /**
     * Adds a named tag to the metadata of a specified file.
     */
    public synchronized void setFileTagAsDateTime(String vaultFileName, String tagName, Date value)
    {
    	ensureOpen();
    	Do_SetFileTagAsDateTime(this.nativeHandle, vaultFileName, tagName, value);
    }

    /**
     * Adds a named tag to the metadata of a specified file.
     */
    public synchronized void setFileTagAsNumber(String vaultFileName, String tagName, long value)
    {
    	ensureOpen();
    	Do_SetFileTagAsNumber(this.nativeHandle, vaultFileName, tagName, value);
    }

    /**
     * Adds a named tag to the metadata of a specified file.
     */
    public synchronized void setFileTagAsString(String vaultFileName, String tagName, String value)
    {
    	ensureOpen();
    	Do_SetFileTagAsString(this.nativeHandle, vaultFileName, tagName, value);
    }

    public synchronized Date unixTimeToFileTime(long unixTime, int nanoseconds)
    {
    	ensureOpen();
		return Do_UnixTimeToFileTime(this.nativeHandle, unixTime, nanoseconds);
	}

    public synchronized void updateVaultEncryption(int encryption, String oldPassword, String newPassword)
    {
    	ensureOpen();
    	Do_UpdateVaultEncryption(this.nativeHandle, encryption, oldPassword, newPassword);
    }

	/**
	 * Callback entry points for the native object. Each one copies listener into a local before
	 * testing it, so a concurrent close() that sets the field to null between the test and the
	 * call cannot cause a NullPointerException. When there is no listener, the array
	 * out-parameters such as resultCode are left as native code supplied them.
	 */
	@Override
	public void fireTrialLicMsgForAndroid(int licMsgID, int[] result)
	{
		// Read once. The local stays valid even if close() clears the field meanwhile.
		CoreListener l = this.listener;
		if (l != null) l.fireTrialLicMsgForAndroid(licMsgID, result);
	}

	@Override
	public void fireDataCompress(ByteBuffer inData, int inSize, ByteBuffer outData, int[] outSize, int compressionLevel, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireDataCompress(inData, inSize, outData, outSize, compressionLevel, resultCode);
	}

	@Override
	public void fireDataDecompress(ByteBuffer inData, int inSize, ByteBuffer outData, int[] outSize, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireDataDecompress(inData, inSize, outData, outSize, resultCode);
	}

	@Override
	public void fireDataDecrypt(ByteBuffer key, int keyLength, ByteBuffer salt1, int salt1Size, ByteBuffer salt2, int salt2Size, ByteBuffer data, int dataSize, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireDataDecrypt(key, keyLength, salt1, salt1Size, salt2, salt2Size, data, dataSize, resultCode);
	}

	@Override
	public void fireDataEncrypt(ByteBuffer key, int keyLength, ByteBuffer salt1, int salt1Size, ByteBuffer salt2, int salt2Size, ByteBuffer data, int dataSize, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireDataEncrypt(key, keyLength, salt1, salt1Size, salt2, salt2Size, data, dataSize, resultCode);
	}

	@Override
	public void fireError(int errorCode, String description)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireError(errorCode, description);
	}

	@Override
	public void fireFileAfterCopy(String fileName, String newFileName, int attributes, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireFileAfterCopy(fileName, newFileName, attributes, resultCode);
	}

	@Override
	public void fireFileBeforeCopy(String fileName, String newFileName, int[] attributes, boolean vaultFileExists, boolean[] skip, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireFileBeforeCopy(fileName, newFileName, attributes, vaultFileExists, skip, resultCode);
	}

	@Override
	public void fireFilePasswordNeeded(String fileName, String[] password, int[] timeToLive, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireFilePasswordNeeded(fileName, password, timeToLive, resultCode);
	}

	@Override
	public void fireHashCalculate(ByteBuffer password, int passwordSize, ByteBuffer salt, int saltSize, ByteBuffer hash, int hashSize, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireHashCalculate(password, passwordSize, salt, saltSize, hash, hashSize, resultCode);
	}

	@Override
	public void fireKeyDerive(ByteBuffer password, int passwordSize, ByteBuffer salt, int saltSize, ByteBuffer key, int keySize, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireKeyDerive(password, passwordSize, salt, saltSize, key, keySize, resultCode);
	}

	@Override
	public void fireProgress(int operation, String fileName, int bytesProcessed, int bytesTotal, boolean bulkOperation, boolean[] cancel)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireProgress(operation, fileName, bytesProcessed, bytesTotal, bulkOperation, cancel);
	}

	@Override
	public void fireVaultClose(long vaultHandle, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireVaultClose(vaultHandle, resultCode);
	}

	@Override
	public void fireVaultDelete(String URL, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireVaultDelete(URL, resultCode);
	}

	@Override
	public void fireVaultFlush(long vaultHandle, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireVaultFlush(vaultHandle, resultCode);
	}

	@Override
	public void fireVaultGetParentSize(String URL, long vaultHandle, long[] freeSpace, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireVaultGetParentSize(URL, vaultHandle, freeSpace, resultCode);
	}

	@Override
	public void fireVaultGetSize(long vaultHandle, long[] size, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireVaultGetSize(vaultHandle, size, resultCode);
	}

	@Override
	public void fireVaultOpen(String URL, long[] vaultHandle, int mode, boolean[] readOnly, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireVaultOpen(URL, vaultHandle, mode, readOnly, resultCode);
	}

	@Override
	public void fireVaultRead(long vaultHandle, long offset, ByteBuffer buffer, int count, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireVaultRead(vaultHandle, offset, buffer, count, resultCode);
	}

	@Override
	public void fireVaultSetSize(long vaultHandle, long size, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireVaultSetSize(vaultHandle, size, resultCode);
	}

	@Override
	public void fireVaultWrite(long vaultHandle, long offset, ByteBuffer buffer, int count, int[] resultCode)
	{
		CoreListener l = this.listener;
		if (l != null) l.fireVaultWrite(vaultHandle, offset, buffer, count, resultCode);
	}

	// Native methods

	static { System.loadLibrary("jnicbfsvault"); }

	/**
	 * Returns 0 on failure. The constructor turns that into a CoreException.
	 */
	private static native long CreateNativeCBVault(CCBVault instance, String vaultFile);
	/**
	 * Must be called at most once per handle. close() ensures this by zeroing nativeHandle.
	 */
	private static native void DestroyNativeCBVault(long ptr);

	private static native void Do_CacheFilePassword(long ptr, String filePath, String password, int timeToLive, boolean inSecureMode);
	private static native void Do_CheckAndRepair(long ptr, int value);
	private static native boolean Do_CheckFilePassword(long ptr, String filePath, String password);
	private static native boolean Do_CheckVaultPassword(long ptr, String vaultPassword);
	private static native void Do_CloseVault(long ptr);
	private static native boolean Do_CompactVault(long ptr);
	private static native String Do_Config(long ptr, String command);
	private static native void Do_CopyFromVault(long ptr, String sourceName, String destName, String password, int options, String fileFilter);
	private static native void Do_CopyToVault(long ptr, String sourceName, String destName, String password, int encryptionMethod, int compressionLevel, String fileFilter, int encryption, int compression, int options);
	private static native void Do_CreateDirectory(long ptr, String pathName, boolean recursive);
	private static native void Do_CreateLink(long ptr, String linkFileName, String destination);
	private static native void Do_DeleteFile(long ptr, String vaultFileName);
	private static native void Do_DeleteFileTag(long ptr, String vaultFileName, int tagID, String tagName);
	private static native boolean Do_FileExists(long ptr, String vaultFileName);
	private static native boolean Do_FileMatchesMask(long ptr, String path, String mask, boolean caseSensitive);
	private static native boolean Do_FileTagExists(long ptr, String vaultFileName, int tagID, String tagName);
	private static native int Do_FileTimeToNanoseconds(long ptr, Date dateTimeValue);
	private static native long Do_FileTimeToUnixTime(long ptr, Date dateTimeValue);
	private static native void Do_FindClose(long ptr, long searchHandle);
	private static native long Do_FindFirst(long ptr, String startFolder, int filter, int flags);
	private static native long Do_FindFirstByQuery(long ptr, String startFolder, String query, int findFlags);
	private static native boolean Do_FindNext(long ptr, long searchHandle);
	private static native int Do_GetFileAttributes(long ptr, String vaultFileName);
	private static native int Do_GetFileCompression(long ptr, String vaultFileName);
	private static native Date Do_GetFileCreationTime(long ptr, String vaultFileName);
	private static native int Do_GetFileEncryption(long ptr, String vaultFileName);
	private static native Date Do_GetFileLastAccessTime(long ptr, String vaultFileName);
	private static native long Do_GetFileMetadataSize(long ptr, String vaultFileName);
	private static native Date Do_GetFileModificationTime(long ptr, String vaultFileName);
	private static native long Do_GetFileSize(long ptr, String vaultFileName);
	private static native byte[] Do_GetFileTag(long ptr, String vaultFileName, int tagID);
	private static native String Do_GetFileTagAsAnsiString(long ptr, String vaultFileName, String tagName);
	private static native boolean Do_GetFileTagAsBoolean(long ptr, String vaultFileName, String tagName);
	private static native Date Do_GetFileTagAsDateTime(long ptr, String vaultFileName, String tagName);
	private static native long Do_GetFileTagAsNumber(long ptr, String vaultFileName, String tagName);
	private static native String Do_GetFileTagAsString(long ptr, String vaultFileName, String tagName);
	private static native int Do_GetFileTagDataType(long ptr, String vaultFileName, String tagName);
	private static native int Do_GetFileTagSize(long ptr, String vaultFileName, int tagID);
	private static native int Do_GetSearchResultAttributes(long ptr, long searchHandle);
	private static native Date Do_GetSearchResultCreationTime(long ptr, long searchHandle);
	private static native String Do_GetSearchResultFullName(long ptr, long searchHandle);
	private static native Date Do_GetSearchResultLastAccessTime(long ptr, long searchHandle);
	private static native String Do_GetSearchResultLinkDestination(long ptr, long searchHandle);
	private static native long Do_GetSearchResultMetadataSize(long ptr, long searchHandle);
	private static native Date Do_GetSearchResultModificationTime(long ptr, long searchHandle);
	private static native String Do_GetSearchResultName(long ptr, long searchHandle);
	private static native void Do_GetSearchResults(long ptr, long searchHandle, String[] names, String[] fullNames, int[] attributes, long[] sizes, Date[] creationTimes, Date[] modificationTimes, Date[] lastAccessTimes, String[] linkDestinations, long[] metadataSizes);
	private static native long Do_GetSearchResultSize(long ptr, long searchHandle);
	private static native boolean Do_IsDirectoryEmpty(long ptr, String directory);
	private static native boolean Do_IsValidVault(long ptr);
	private static native void Do_MoveFile(long ptr, String oldName, String newName, boolean overwrite);
	private static native long Do_OpenFile(long ptr, String vaultFileName, int openMode, boolean forWriting, boolean create, String password);
	private static native long Do_OpenFileEx(long ptr, String vaultFileName, int openMode, boolean forWriting, boolean create, boolean ignoreBufferedAccess, boolean includeAlternateStreams, int compression, String password, int encryption, int metadataSize, int options);
	private static native long Do_OpenRootData(long ptr);
	private static native void Do_OpenVault(long ptr, int openMode, int options);
	private static native String Do_ResolveLink(long ptr, String vaultFileName, boolean unlimited);
	private static native void Do_SetFileAttributes(long ptr, String vaultFileName, int fileAttributes);
	private static native void Do_SetFileCompression(long ptr, String vaultFileName, int compressionMethod, int compressionLevel, int dictionarySize, String password);
	private static native void Do_SetFileCreationTime(long ptr, String vaultFileName, Date creationTime);
	private static native void Do_SetFileEncryption(long ptr, String vaultFileName, int encryptionMethod, String currentPassword, String newPassword);
	private static native void Do_SetFileLastAccessTime(long ptr, String vaultFileName, Date lastAccessTime);
	private static native void Do_SetFileModificationTime(long ptr, String vaultFileName, Date lastWriteTime);
	private static native void Do_SetFileSize(long ptr, String vaultFileName, long fileSize, String password);
	private static native void Do_SetFileTag(long ptr, String vaultFileName, int tagID, byte[] data);
	private static native void Do_SetFileTagAsAnsiString(long ptr, String vaultFileName, String tagName, String value);
	private static native void Do_SetFileTagAsBoolean(long ptr, String vaultFileName, String tagName, boolean value);
	private static native void Do_SetFileTagAsDateTime(long ptr, String vaultFileName, String tagName, Date value);
	private static native void Do_SetFileTagAsNumber(long ptr, String vaultFileName, String tagName, long value);
	private static native void Do_SetFileTagAsString(long ptr, String vaultFileName, String tagName, String value);
	private static native Date Do_UnixTimeToFileTime(long ptr, long unixTime, int nanoseconds);
	private static native void Do_UpdateVaultEncryption(long ptr, int encryption, String oldPassword, String newPassword);

	/**
	 * Native accessors. Some setters here have no Java wrapper in this class.
	 */
	private static native int GetEventErrorCode(long ptr);
	private static native String GetEventError(long ptr);
	private static native void SetEventErrorAndCode(long ptr, int errorCode, String errorMessage);
    private static native int GetLastErrorCode(long ptr);
    private static native String GetLastError(long ptr);
    private static native void SetLastErrorAndCode(long ptr, int errorCode, String errorMessage);
	private static native String GetRuntimeLicense(long ptr);
	private static native void SetRuntimeLicense(long ptr, String value);
    private static native boolean GetActive(long ptr);
    private static native void SetActive(long ptr, boolean value);
    private static native int GetAutoCompactAt(long ptr);
    private static native void SetAutoCompactAt(long ptr, int value);
    private static native boolean GetCallbackMode(long ptr);
    private static native void SetCallbackMode(long ptr, boolean value);
    private static native boolean GetCaseSensitive(long ptr);
    private static native void SetCaseSensitive(long ptr, boolean value);
    private static native String GetDefaultFileAccessPassword(long ptr);
    private static native void SetDefaultFileAccessPassword(long ptr, String value);
    private static native int GetDefaultFileCompression(long ptr);
    private static native void SetDefaultFileCompression(long ptr, int value);
    private static native String GetDefaultFileCreatePassword(long ptr);
    private static native void SetDefaultFileCreatePassword(long ptr, String value);
    private static native int GetDefaultFileEncryption(long ptr);
    private static native void SetDefaultFileEncryption(long ptr, int value);
    private static native boolean GetIsCorrupted(long ptr);
    private static native void SetIsCorrupted(long ptr, boolean value);
    private static native Date GetLastWriteTime(long ptr);
    private static native void SetLastWriteTime(long ptr, Date value);
    private static native String GetLogo(long ptr);
    private static native void SetLogo(long ptr, String value);
    private static native int GetPageSize(long ptr);
    private static native void SetPageSize(long ptr, int value);
    private static native int GetPathSeparator(long ptr);
    private static native void SetPathSeparator(long ptr, int value);
    private static native long GetPossibleFreeSpace(long ptr);
    private static native void SetPossibleFreeSpace(long ptr, long value);
    private static native long GetPossibleSize(long ptr);
    private static native void SetPossibleSize(long ptr, long value);
    private static native boolean GetReadOnly(long ptr);
    private static native void SetReadOnly(long ptr, boolean value);
    private static native long GetTag(long ptr);
    private static native void SetTag(long ptr, long value);
    private static native boolean GetUseAccessTime(long ptr);
    private static native void SetUseAccessTime(long ptr, boolean value);
    private static native boolean GetUseSystemCache(long ptr);
    private static native void SetUseSystemCache(long ptr, boolean value);
    private static native int GetVaultEncryption(long ptr);
    private static native void SetVaultEncryption(long ptr, int value);
    private static native String GetVaultFile(long ptr);
    private static native void SetVaultFile(long ptr, String value);
    private static native long GetVaultFreeSpace(long ptr);
    private static native void SetVaultFreeSpace(long ptr, long value);
    private static native String GetVaultPassword(long ptr);
    private static native void SetVaultPassword(long ptr, String value);
    private static native long GetVaultSize(long ptr);
    private static native void SetVaultSize(long ptr, long value);
    private static native long GetVaultSizeMax(long ptr);
    private static native void SetVaultSizeMax(long ptr, long value);
    private static native long GetVaultSizeMin(long ptr);
    private static native void SetVaultSizeMin(long ptr, long value);
    private static native int GetVaultState(long ptr);
    private static native void SetVaultState(long ptr, int value);
}
