// Stand-in for the native vault library jnicbfsvault (see README): the static methods that
// stubs/native/jnicbfsvault.c forwards each native method of core.CCBVault and
// core.CCBFSVaultBaseStream to, under the same name and signature. A handle is a non-zero long
// that names a vault, a stream or a search in one table.
package vaultstandin;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import core.CCBVault;
import core.CoreException;

import static prinevel.Constants.*;

public class Engine {
	static final Map<Long, Object> handles = new HashMap<>();
	static long last;

	static synchronized long put(Object o) {
		handles.put(++last, o);
		return last;
	}

	static synchronized Object at(long h, Class<?> type) {
		Object o = handles.get(h);
		if (!type.isInstance(o)) throw new CoreException(VAULT_ERR_INVALID_PARAMETER, "Invalid handle " + h + ".");
		return o;
	}

	static Vault v(long h) {
		return (Vault) at(h, Vault.class);
	}

	static Vault.Search find(long h) {
		return (Vault.Search) at(h, Vault.Search.class);
	}

	static Vault.Stream s(long h) {
		Vault.Stream s = (Vault.Stream) at(h, Vault.Stream.class);
		if (s.closed || !s.v.active) throw s.v.fail(VAULT_ERR_HANDLE_CLOSED, "The stream is closed.");
		return s;
	}

	public static long CreateNativeCBVault(CCBVault instance, String vaultFile) { return put(new Vault(instance, vaultFile)); }

	public static void DestroyNativeCBVault(long p) {
		Vault v = v(p);
		try {
			if (v.active) v.close();
		} catch (CoreException e) {
			// the vault goes away all the same
		}
		synchronized (Engine.class) {
			handles.remove(p);
		}
	}

	// ---- the vault ----

	public static void Do_OpenVault(long p, int openMode, int options) { v(p).open(openMode); }
	public static void Do_CloseVault(long p) { v(p).close(); }
	public static boolean Do_IsValidVault(long p) { return v(p).isValid(); }
	public static boolean Do_CompactVault(long p) { return v(p).compact(); }
	public static void Do_CheckAndRepair(long p, int options) { v(p).checkAndRepair(options); }
	public static boolean Do_CheckVaultPassword(long p, String password) { return v(p).checkVaultPassword(password); }
	public static void Do_UpdateVaultEncryption(long p, int encryption, String currentPassword, String newPassword) { v(p).updateVaultEncryption(encryption, currentPassword, newPassword); }
	public static String Do_Config(long p, String configurationString) { return v(p).config(configurationString); }

	// ---- files and folders ----

	public static void Do_CreateDirectory(long p, String directoryName, boolean createSubDirectories) {
		Vault v = v(p);
		v.create(directoryName, true, createSubDirectories);
		v.commit();
	}

	public static void Do_CreateLink(long p, String linkFileName, String targetFileName) {
		Vault v = v(p);
		v.create(linkFileName, false, false).link = targetFileName;
		v.commit();
	}

	public static String Do_ResolveLink(long p, String linkFileName, boolean recursive) { return v(p).resolveLink(linkFileName, recursive); }
	public static void Do_DeleteFile(long p, String fileName) { v(p).delete(fileName); }
	public static boolean Do_FileExists(long p, String fileName) { return v(p).find(fileName) != null; }
	public static boolean Do_IsDirectoryEmpty(long p, String directoryName) { return v(p).isDirectoryEmpty(directoryName); }
	public static void Do_MoveFile(long p, String sourceFileName, String destinationFileName, boolean overwrite) { v(p).move(sourceFileName, destinationFileName, overwrite); }
	public static boolean Do_FileMatchesMask(long p, String fileName, String mask, boolean caseSensitive) { return Vault.matches(fileName, mask, !caseSensitive); }

	public static int Do_GetFileAttributes(long p, String fileName) { return v(p).get(fileName).attributes(); }

	public static void Do_SetFileAttributes(long p, String fileName, int attributes) {
		Vault v = v(p);
		v.needWritable();
		v.get(fileName).userAttributes = attributes & ~VAULT_FATTR_NO_USER_CHANGE;
		v.commit();
	}

	public static Date Do_GetFileCreationTime(long p, String fileName) { return v(p).get(fileName).created; }
	public static Date Do_GetFileModificationTime(long p, String fileName) { return v(p).get(fileName).modified; }
	public static Date Do_GetFileLastAccessTime(long p, String fileName) { return v(p).get(fileName).accessed; }

	static Node forChange(Vault v, String fileName) {
		v.needWritable();
		return v.get(fileName);
	}

	public static void Do_SetFileCreationTime(long p, String fileName, Date creationTime) {
		Vault v = v(p);
		forChange(v, fileName).created = creationTime;
		v.commit();
	}

	public static void Do_SetFileModificationTime(long p, String fileName, Date lastWriteTime) {
		Vault v = v(p);
		forChange(v, fileName).modified = lastWriteTime;
		v.commit();
	}

	public static void Do_SetFileLastAccessTime(long p, String fileName, Date lastAccessTime) {
		Vault v = v(p);
		forChange(v, fileName).accessed = lastAccessTime;
		v.commit();
	}

	public static long Do_GetFileSize(long p, String fileName) { return v(p).get(fileName).size; }
	public static void Do_SetFileSize(long p, String fileName, long newSize, String password) { v(p).setFileSize(fileName, newSize, password); }
	public static long Do_GetFileMetadataSize(long p, String fileName) { Vault v = v(p); return v.metadataSize(v.get(fileName)); }

	public static long Do_FileTimeToUnixTime(long p, Date fileTime) { return Math.floorDiv(fileTime.getTime(), 1000L); }
	public static int Do_FileTimeToNanoseconds(long p, Date fileTime) { return (int) Math.floorMod(fileTime.getTime(), 1000L) * 1000000; }
	public static Date Do_UnixTimeToFileTime(long p, long unixTime, int nanoseconds) { return new Date(unixTime * 1000L + nanoseconds / 1000000); }

	// ---- compression, encryption, passwords ----

	public static int Do_GetFileCompression(long p, String fileName) { return v(p).get(fileName).compression; }
	public static void Do_SetFileCompression(long p, String fileName, int compression, int compressionLevel, int dictionarySize, String password) { v(p).setCompression(fileName, compression, compressionLevel, password); }
	public static int Do_GetFileEncryption(long p, String fileName) { return v(p).get(fileName).encryption; }
	public static void Do_SetFileEncryption(long p, String fileName, int encryption, String currentPassword, String newPassword) { v(p).setEncryption(fileName, encryption, currentPassword, newPassword); }
	public static boolean Do_CheckFilePassword(long p, String fileName, String password) { return v(p).checkFilePassword(fileName, password); }
	/**
	 * inSecureMode is ignored, so a cached password is handled the same way either way.
	 */
	public static void Do_CacheFilePassword(long p, String fileName, String password, int timeToLive, boolean inSecureMode) { v(p).cachePassword(fileName, password, timeToLive); }

	// ---- tags ----

	public static void Do_SetFileTag(long p, String fileName, int tagNumber, byte[] tagValue) { v(p).setTag(fileName, tagNumber, "", VAULT_TDT_RAWDATA, tagValue.clone()); }
	public static byte[] Do_GetFileTag(long p, String fileName, int tagNumber) { return v(p).getTag(fileName, tagNumber, "").data.clone(); }
	public static int Do_GetFileTagSize(long p, String fileName, int tagNumber) { return v(p).getTag(fileName, tagNumber, "").data.length; }
	public static boolean Do_FileTagExists(long p, String fileName, int tagNumber, String tagID) { Vault v = v(p); return v.tag(v.get(fileName), tagNumber, tagID) != null; }
	public static void Do_DeleteFileTag(long p, String fileName, int tagNumber, String tagID) { v(p).deleteTag(fileName, tagNumber, tagID); }
	public static int Do_GetFileTagDataType(long p, String fileName, String tagID) { return v(p).getTag(fileName, 0, tagID).type; }

	public static void Do_SetFileTagAsString(long p, String fileName, String tagID, String value) { v(p).setTag(fileName, 0, tagID, VAULT_TDT_STRING, value.getBytes(StandardCharsets.UTF_8)); }
	public static void Do_SetFileTagAsAnsiString(long p, String fileName, String tagID, String value) { v(p).setTag(fileName, 0, tagID, VAULT_TDT_ANSISTRING, value.getBytes(StandardCharsets.ISO_8859_1)); }
	public static void Do_SetFileTagAsBoolean(long p, String fileName, String tagID, boolean value) { v(p).setTag(fileName, 0, tagID, VAULT_TDT_BOOLEAN, new byte[] {(byte) (value ? 1 : 0)}); }
	public static void Do_SetFileTagAsDateTime(long p, String fileName, String tagID, Date value) { v(p).setTag(fileName, 0, tagID, VAULT_TDT_DATETIME, Vault.number(value.getTime())); }
	public static void Do_SetFileTagAsNumber(long p, String fileName, String tagID, long value) { v(p).setTag(fileName, 0, tagID, VAULT_TDT_NUMBER, Vault.number(value)); }

	public static String Do_GetFileTagAsString(long p, String fileName, String tagID) { return new String(v(p).getTag(fileName, tagID, VAULT_TDT_STRING), StandardCharsets.UTF_8); }
	public static String Do_GetFileTagAsAnsiString(long p, String fileName, String tagID) { return new String(v(p).getTag(fileName, tagID, VAULT_TDT_ANSISTRING), StandardCharsets.ISO_8859_1); }
	public static boolean Do_GetFileTagAsBoolean(long p, String fileName, String tagID) { return v(p).getTag(fileName, tagID, VAULT_TDT_BOOLEAN)[0] != 0; }
	public static Date Do_GetFileTagAsDateTime(long p, String fileName, String tagID) { return new Date(Vault.number(v(p).getTag(fileName, tagID, VAULT_TDT_DATETIME))); }
	public static long Do_GetFileTagAsNumber(long p, String fileName, String tagID) { return Vault.number(v(p).getTag(fileName, tagID, VAULT_TDT_NUMBER)); }

	// ---- search ----

	public static long Do_FindFirst(long p, String directoryName, int filter, int flags) { return put(v(p).findFirst(directoryName, filter, flags)); }
	public static long Do_FindFirstByQuery(long p, String searchRoot, String query, int flags) { return put(v(p).findByQuery(searchRoot, query, flags)); }

	public static boolean Do_FindNext(long p, long searchHandle) {
		Vault.Search s = find(searchHandle);
		return ++s.index < s.found.size();
	}

	public static void Do_FindClose(long p, long searchHandle) {
		find(searchHandle);
		synchronized (Engine.class) {
			handles.remove(searchHandle);
		}
	}

	public static String Do_GetSearchResultName(long p, long h) { return find(h).current().name; }
	public static String Do_GetSearchResultFullName(long p, long h) { return v(p).fullName(find(h).current()); }
	public static int Do_GetSearchResultAttributes(long p, long h) { return find(h).current().attributes(); }
	public static long Do_GetSearchResultSize(long p, long h) { return find(h).current().size; }
	public static Date Do_GetSearchResultCreationTime(long p, long h) { return find(h).current().created; }
	public static Date Do_GetSearchResultModificationTime(long p, long h) { return find(h).current().modified; }
	public static Date Do_GetSearchResultLastAccessTime(long p, long h) { return find(h).current().accessed; }
	public static String Do_GetSearchResultLinkDestination(long p, long h) { return find(h).current().link; }
	public static long Do_GetSearchResultMetadataSize(long p, long h) { return v(p).metadataSize(find(h).current()); }

	/** Fills element 0 of each array that has one. */
	public static void Do_GetSearchResults(long p, long h, String[] relativeNames, String[] fullNames, int[] attributes, long[] fileSizes, Date[] creationTimes,
			Date[] modificationTimes, Date[] lastAccessTimes, String[] linkDestinations, long[] metadataSizes) {
		Vault v = v(p);
		Node n = find(h).current();
		if (relativeNames != null && relativeNames.length > 0) relativeNames[0] = n.name;
		if (fullNames != null && fullNames.length > 0) fullNames[0] = v.fullName(n);
		if (attributes != null && attributes.length > 0) attributes[0] = n.attributes();
		if (fileSizes != null && fileSizes.length > 0) fileSizes[0] = n.size;
		if (creationTimes != null && creationTimes.length > 0) creationTimes[0] = n.created;
		if (modificationTimes != null && modificationTimes.length > 0) modificationTimes[0] = n.modified;
		if (lastAccessTimes != null && lastAccessTimes.length > 0) lastAccessTimes[0] = n.accessed;
		if (linkDestinations != null && linkDestinations.length > 0) linkDestinations[0] = n.link;
		if (metadataSizes != null && metadataSizes.length > 0) metadataSizes[0] = v.metadataSize(n);
	}

	// ---- copying ----

	public static void Do_CopyToVault(long p, String sourceFileName, String destinationFileName, String password, int encryptionMethod, int compressionLevel,
			String fileFilter, int encryption, int compression, int options) {
		// The encryption argument is dropped; only encryptionMethod reaches copyToVault.
		v(p).copyToVault(sourceFileName, destinationFileName, password, encryptionMethod, compressionLevel, fileFilter, compression, options);
	}

	public static void Do_CopyFromVault(long p, String sourceFileName, String destinationFileName, String password, int options, String fileFilter) {
		v(p).copyFromVault(sourceFileName, destinationFileName, password, options, fileFilter);
	}

	// ---- streams ----

	public static long Do_OpenFile(long p, String fileName, int openMode, boolean forWriting, boolean create, String password) {
		Vault v = v(p);
		return put(v.openFile(fileName, openMode, forWriting, password, v.defaultFileCompression, v.defaultFileEncryption));
	}

	public static long Do_OpenFileEx(long p, String fileName, int openMode, boolean forWriting, boolean create, boolean reFlag, boolean exclusive, int compression,
			String password, int encryption, int metadataSize, int options) {
		return put(v(p).openFile(fileName, openMode, forWriting, password, compression, encryption));
	}

	public static long Do_OpenRootData(long p) {
		Vault v = v(p);
		v.needActive();
		return put(new Vault.Stream(v, null, v.rootData.clone(), "", !v.writeProtected));
	}

	public static boolean Check(long h, int mode) { return s(h).check(mode); }
	public static int Read(long h, byte[] b, int offset, int size) { return s(h).read(b, offset, size); }
	public static int Write(long h, byte[] b, int offset, int size) { return s(h).write(b, offset, size); }
	public static long Seek(long h, long offset, int whence) { return s(h).seek(offset, whence); }
	public static long GetLength(long h) { return s(h).length; }
	public static void SetLength(long h, long newValue) { s(h).setLength(newValue); }
	public static void Flush(long h) { s(h).flush(); }

	public static void Close(long h) {
		Vault.Stream s = (Vault.Stream) at(h, Vault.Stream.class);
		synchronized (Engine.class) {
			handles.remove(h);
		}
		if (!s.closed && s.v.active) s.close();
	}

	// ---- properties ----

	public static int GetEventErrorCode(long p) { return v(p).eventErrorCode; }
	public static String GetEventError(long p) { return v(p).eventError; }

	public static void SetEventErrorAndCode(long p, int code, String message) {
		Vault v = v(p);
		v.eventErrorCode = code;
		v.eventError = message == null ? "" : message;
	}

	/** Kept as given; never accepted as a licence. */
	public static String GetRuntimeLicense(long p) { return v(p).runtimeLicense; }
	public static void SetRuntimeLicense(long p, String value) { v(p).runtimeLicense = value; }
	public static boolean GetActive(long p) { return v(p).active; }
	public static int GetAutoCompactAt(long p) { return v(p).autoCompactAt; }
	public static void SetAutoCompactAt(long p, int value) { v(p).autoCompactAt = value; }
	public static boolean GetCallbackMode(long p) { return v(p).callbackMode; }
	public static void SetCallbackMode(long p, boolean value) { v(p).callbackMode = value; }
	public static boolean GetCaseSensitive(long p) { return v(p).caseSensitive; }
	public static void SetCaseSensitive(long p, boolean value) { v(p).caseSensitive = value; }
	public static String GetDefaultFileAccessPassword(long p) { return v(p).defaultFileAccessPassword; }
	public static void SetDefaultFileAccessPassword(long p, String value) { v(p).defaultFileAccessPassword = value; }
	public static int GetDefaultFileCompression(long p) { return v(p).defaultFileCompression; }
	public static void SetDefaultFileCompression(long p, int value) { v(p).defaultFileCompression = value; }
	public static String GetDefaultFileCreatePassword(long p) { return v(p).defaultFileCreatePassword; }
	public static void SetDefaultFileCreatePassword(long p, String value) { v(p).defaultFileCreatePassword = value; }
	public static int GetDefaultFileEncryption(long p) { return v(p).defaultFileEncryption; }
	public static void SetDefaultFileEncryption(long p, int value) { v(p).defaultFileEncryption = value; }
	public static boolean GetIsCorrupted(long p) { return v(p).corrupted; }
	public static Date GetLastWriteTime(long p) { return v(p).lastWriteTime; }
	public static String GetLogo(long p) { return v(p).logo; }
	public static void SetLogo(long p, String value) { v(p).logo = value; }
	public static int GetPageSize(long p) { return v(p).pageSize; }
	public static void SetPageSize(long p, int value) { v(p).pageSize = value; }
	public static int GetPathSeparator(long p) { return v(p).pathSeparator; }
	public static void SetPathSeparator(long p, int value) { v(p).pathSeparator = value; }
	public static long GetPossibleSize(long p) { return v(p).possibleSize(); }
	public static long GetPossibleFreeSpace(long p) { Vault v = v(p); return v.possibleSize() - v.used(); }
	public static boolean GetReadOnly(long p) { return v(p).readOnly; }
	public static void SetReadOnly(long p, boolean value) { v(p).readOnly = value; }
	public static long GetTag(long p) { return v(p).tag; }
	public static void SetTag(long p, long value) { v(p).tag = value; }
	public static boolean GetUseAccessTime(long p) { return v(p).useAccessTime; }
	public static void SetUseAccessTime(long p, boolean value) { v(p).useAccessTime = value; }
	public static boolean GetUseSystemCache(long p) { return v(p).useSystemCache; }
	public static void SetUseSystemCache(long p, boolean value) { v(p).useSystemCache = value; }
	public static int GetVaultEncryption(long p) { return v(p).vaultEncryption; }
	public static void SetVaultEncryption(long p, int value) { v(p).vaultEncryption = value; }
	public static String GetVaultFile(long p) { return v(p).vaultFile; }
	public static void SetVaultFile(long p, String value) { v(p).vaultFile = value; }
	public static long GetVaultFreeSpace(long p) { Vault v = v(p); return v.active ? v.size - v.used() : 0; }
	public static String GetVaultPassword(long p) { return v(p).vaultPassword; }
	public static void SetVaultPassword(long p, String value) { v(p).vaultPassword = value; }
	public static long GetVaultSize(long p) { return v(p).size; }
	public static void SetVaultSize(long p, long value) { v(p).setSize(value); }
	public static long GetVaultSizeMax(long p) { return v(p).vaultSizeMax; }
	public static void SetVaultSizeMax(long p, long value) { v(p).vaultSizeMax = value; }
	public static long GetVaultSizeMin(long p) { return v(p).vaultSizeMin; }
	public static void SetVaultSizeMin(long p, long value) { v(p).vaultSizeMin = value; }
	public static int GetVaultState(long p) { return v(p).state(); }
}
