/*
 * Holds integer codes for the prinevel package as public static final int fields, in one class
 * with no methods or state. Most groups are bit flags, each a distinct power of two, that callers
 * combine with bitwise OR and test with AND. Other groups are plain enumerated values compared for
 * equality: open modes, encryption and compression modes, tag data types, progress operations and
 * the negative error codes. Because these are compile-time constants, Java copies their values
 * into calling classes, so changing one requires recompiling every user.
 */
package prinevel;

public class Constants {
/**
 * Share flags occupy separate bits, so READ|WRITE|DELETE equals 7 and each can still be tested on
 * its own.
 */
public static final int FILE_SYS_SHARE_READ = 1;
public static final int FILE_SYS_SHARE_WRITE = 2;
public static final int FILE_SYS_SHARE_DELETE = 4;
/**
 * Install flags are separate bits; for example REMOVE_OLD_VERSIONS|OVERWRITE_SAME_VERSION gives 5.
 */
public static final int INSTALL_REMOVE_OLD_VERSIONS = 1;
public static final int INSTALL_KEEP_START_TYPE = 2;
public static final int INSTALL_OVERWRITE_SAME_VERSION = 4;
/**
 * Module status codes 0, 1 and 4 reuse the same numbers as the module driver flags below, so the
 * two groups cannot share one int.
 */
public static final int MODULE_STATUS_NOT_PRESENT = 0;
public static final int MODULE_STATUS_STOPPED = 1;
public static final int MODULE_STATUS_RUNNING = 4;
/**
 * The three driver bits are 1, 2 and 4, and the helper bit is 65536 (bit 16), so all of them
 * combine without overlap.
 */
public static final int MODULE_DRIVER_PNP_BUS = 1;
public static final int MODULE_DRIVER_BLOCK = 2;
public static final int MODULE_DRIVER_FS = 4;
public static final int MODULE_HELPER_DLL = 65536;
public static final int STG_DACCESS_READ = 1;
public static final int STG_DACCESS_WRITE = 2;
/**
 * READWRITE is READ|WRITE (1|2 = 3), so a test of (mode & STG_DACCESS_WRITE) != 0 holds for both
 * WRITE and READWRITE.
 */
public static final int STG_DACCESS_READWRITE = 3;
/**
 * Storage characteristic flags are each a separate bit from 1 up to 131072, declared out of bit
 * order.
 */
public static final int STGC_ALLOW_EJECTION = 32768;
public static final int STGC_AUTOCREATE_DRIVE_LETTER = 8192;
public static final int STGC_FLOPPY_DISKETTE = 1;
public static final int STGC_READONLY_DEVICE = 2;
public static final int STGC_REMOVABLE_MEDIA = 16;
public static final int STGC_RESERVED_1 = 65536;
public static final int STGC_RESERVED_2 = 131072;
public static final int STGC_SHOW_IN_EJECTION_TRAY = 16384;
public static final int STGC_WRITE_ONCE_MEDIA = 8;
/**
 * Mount point flags sit at 65536 and above, while the NETWORK_* options below use bits 1 to 16, so
 * both kinds fit in one int.
 */
public static final int STGMP_AUTOCREATE_DRIVE_LETTER = 1073741824;
public static final int STGMP_DRIVE_LETTER_NOTIFY_ASYNC = 536870912;
public static final int STGMP_LOCAL = 268435456;
/**
 * LOCAL_FUSE has the same value as LOCAL, so a flags word cannot tell them apart.
 */
public static final int STGMP_LOCAL_FUSE = 268435456;
public static final int STGMP_NETWORK_MACOS = 262144;
/**
 * SYMLINK_DEBUG and SYMLINK_SYSTEM_DEBUG reuse the values of AUTOCREATE_DRIVE_LETTER and
 * DRIVE_LETTER_NOTIFY_ASYNC, and NETWORK_MACOS reuses NETWORK's, so each pair tests as the same
 * bit.
 */
public static final int STGMP_SYMLINK_DEBUG = 1073741824;
public static final int STGMP_SYMLINK_SYSTEM_DEBUG = 536870912;
public static final int STGMP_MOUNT_MANAGER = 131072;
public static final int STGMP_NETWORK = 262144;
/**
 * Network sharing options use bits 1 to 16; read and write access together give 4|8 = 12.
 */
public static final int STGMP_NETWORK_ALLOW_MAP_AS_DRIVE = 1;
public static final int STGMP_NETWORK_HIDDEN_SHARE = 2;
public static final int STGMP_NETWORK_READ_ACCESS = 4;
public static final int STGMP_NETWORK_WRITE_ACCESS = 8;
public static final int STGMP_NETWORK_CLAIM_SERVER_NAME = 16;
public static final int STGMP_SIMPLE = 65536;
/**
 * Storage types are the values 0, 1 and 3, compared for equality rather than masked.
 */
public static final int STGT_DISK = 0;
public static final int STGT_CDROM = 1;
public static final int STGT_DISK_PNP = 3;
public static final int UNINSTALL_VERSION_PREVIOUS = 1;
public static final int UNINSTALL_VERSION_CURRENT = 2;
/**
 * ALL is PREVIOUS|CURRENT (1|2 = 3), so a mask test for either version is also true for ALL.
 */
public static final int UNINSTALL_VERSION_ALL = 3;
/**
 * The overwrite policy is a small value from 0 to 2, while the copy options from 65536 up are
 * separate high bits, so one policy OR'ed with options decodes cleanly; for example
 * OVERWRITE_IF_NEWER|INCLUDE_SUBDIRS_WITH_CONTENTS gives 65537.
 */
public static final int VAULT_CFF_OVERWRITE_NONE = 0;
public static final int VAULT_CFF_OVERWRITE_IF_NEWER = 1;
public static final int VAULT_CFF_OVERWRITE_ALL = 2;
public static final int VAULT_CFF_INCLUDE_SUBDIRS_NO_CONTENTS = 131072;
public static final int VAULT_CFF_INCLUDE_SUBDIRS_WITH_CONTENTS = 65536;
public static final int VAULT_CFF_COPY_DIRS_STRUCTURE = 262144;
public static final int VAULT_CFF_COPY_STRUCTURE = 524288;
public static final int VAULT_CFF_FIRE_COPY_EVENTS = 1073741824;
/**
 * Compression modes are enumerated values 0 to 4, one per setting.
 */
public static final int VAULT_CM_NONE = 0;
public static final int VAULT_CM_DEFAULT = 1;
public static final int VAULT_CM_CUSTOM = 2;
public static final int VAULT_CM_ZLIB = 3;
public static final int VAULT_CM_RLE = 4;
/**
 * The two check/repair flags combine to 3.
 */
public static final int VAULT_CR_CHECK_ONLY = 1;
public static final int VAULT_CR_CHECK_ALL_PAGES = 2;
/**
 * Encryption modes 2 to 5 are the base PBKDF2 modes, and UNKNOWN is 255.
 */
public static final int VAULT_EM_NONE = 0;
public static final int VAULT_EM_DEFAULT = 1;
public static final int VAULT_EM_XTS_AES256_PBKDF2_HMAC_SHA256 = 2;
public static final int VAULT_EM_CUSTOM256_PBKDF2_HMAC_SHA256 = 3;
public static final int VAULT_EM_CUSTOM512_PBKDF2_HMAC_SHA256 = 4;
public static final int VAULT_EM_CUSTOM1024_PBKDF2_HMAC_SHA256 = 5;
/**
 * Each CUSTOM_KEY_DERIVE code is the matching PBKDF2 code plus 32; for example 3 becomes 35.
 */
public static final int VAULT_EM_CUSTOM256_CUSTOM_KEY_DERIVE = 35;
public static final int VAULT_EM_CUSTOM512_CUSTOM_KEY_DERIVE = 36;
public static final int VAULT_EM_CUSTOM1024_CUSTOM_KEY_DERIVE = 37;
/**
 * Each DIRECT_KEY code is the matching PBKDF2 code plus 64; for example 3 becomes 67.
 */
public static final int VAULT_EM_CUSTOM256_DIRECT_KEY = 67;
public static final int VAULT_EM_CUSTOM512_DIRECT_KEY = 68;
public static final int VAULT_EM_CUSTOM1024_DIRECT_KEY = 69;
public static final int VAULT_EM_UNKNOWN = 255;
/**
 * Error codes are all negative, from -1 to -43, which keeps them apart from zero and positive
 * values.
 */
public static final int VAULT_ERR_INVALID_VAULT_FILE = -1;
public static final int VAULT_ERR_INVALID_PAGE_SIZE = -2;
public static final int VAULT_ERR_VAULT_CORRUPTED = -3;
public static final int VAULT_ERR_TOO_MANY_TRANSACTIONS = -4;
public static final int VAULT_ERR_FILE_ALREADY_EXISTS = -5;
public static final int VAULT_ERR_TRANSACTIONS_STILL_ACTIVE = -6;
public static final int VAULT_ERR_TAG_ALREADY_EXISTS = -7;
public static final int VAULT_ERR_FILE_NOT_FOUND = -8;
public static final int VAULT_ERR_PATH_NOT_FOUND = -9;
public static final int VAULT_ERR_SHARING_VIOLATION = -10;
public static final int VAULT_ERR_SEEK_BEYOND_EOF = -11;
public static final int VAULT_ERR_NO_MORE_FILES = -12;
public static final int VAULT_ERR_INVALID_FILE_NAME = -13;
public static final int VAULT_ERR_VAULT_ACTIVE = -14;
public static final int VAULT_ERR_VAULT_NOT_ACTIVE = -15;
public static final int VAULT_ERR_INVALID_PASSWORD = -16;
public static final int VAULT_ERR_VAULT_READ_ONLY = -17;
public static final int VAULT_ERR_NO_ENCRYPTION_HANDLERS = -18;
public static final int VAULT_ERR_OUT_OF_MEMORY = -19;
public static final int VAULT_ERR_SYMLINK_DESTINATION_NOT_FOUND = -20;
public static final int VAULT_ERR_FILE_IS_NOT_SYMLINK = -21;
public static final int VAULT_ERR_BUFFER_TOO_SMALL = -22;
public static final int VAULT_ERR_BAD_COMPRESSED_DATA = -23;
public static final int VAULT_ERR_INVALID_PARAMETER = -24;
public static final int VAULT_ERR_VAULT_FULL = -25;
public static final int VAULT_ERR_INTERRUPTED_BY_USER = -26;
public static final int VAULT_ERR_TAG_NOT_FOUND = -27;
public static final int VAULT_ERR_DIRECTORY_NOT_EMPTY = -28;
public static final int VAULT_ERR_HANDLE_CLOSED = -29;
public static final int VAULT_ERR_INVALID_STREAM_HANDLE = -30;
public static final int VAULT_ERR_FILE_ACCESS_DENIED = -31;
public static final int VAULT_ERR_NO_COMPRESSION_HANDLERS = -32;
public static final int VAULT_ERR_NOT_IMPLEMENTED = -33;
public static final int VAULT_ERR_DRIVER_NOT_INSTALLED = -35;
public static final int VAULT_ERR_NEW_VAULT_VERSION = -37;
public static final int VAULT_ERR_FILE_IS_NOT_DIRECTORY = -38;
public static final int VAULT_ERR_INVALID_TAG_DATA_TYPE = -39;
public static final int VAULT_ERR_VAULT_FILE_DOES_NOT_EXIST = -40;
public static final int VAULT_ERR_VAULT_FILE_ALREADY_EXISTS = -41;
public static final int VAULT_ERR_CALLBACK_MODE_FAILURE = -42;
public static final int VAULT_ERR_EXTERNAL_ERROR = -43;
/**
 * File attribute bits; HIDDEN (256) is declared after SYSTEM (512) even though its bit is lower.
 */
public static final int VAULT_FATTR_FILE = 1;
public static final int VAULT_FATTR_DIRECTORY = 2;
public static final int VAULT_FATTR_DATA_STREAM = 4;
public static final int VAULT_FATTR_COMPRESSED = 8;
public static final int VAULT_FATTR_ENCRYPTED = 16;
public static final int VAULT_FATTR_SYMLINK = 32;
public static final int VAULT_FATTR_READONLY = 64;
public static final int VAULT_FATTR_ARCHIVE = 128;
public static final int VAULT_FATTR_SYSTEM = 512;
public static final int VAULT_FATTR_HIDDEN = 256;
public static final int VAULT_FATTR_TEMPORARY = 1024;
public static final int VAULT_FATTR_DELETE_ON_CLOSE = 2048;
public static final int VAULT_FATTR_RESERVED_0 = 4096;
public static final int VAULT_FATTR_RESERVED_1 = 8192;
public static final int VAULT_FATTR_RESERVED_2 = 16384;
public static final int VAULT_FATTR_RESERVED_3 = 32768;
/**
 * ANY_FILE is Integer.MAX_VALUE, every bit but the sign bit, so masking with it keeps bits 0
 * through 30.
 */
public static final int VAULT_FATTR_ANY_FILE = Integer.MAX_VALUE;
/**
 * 61503 is 63 (FILE through SYMLINK, 1+2+4+8+16+32) plus 61440 (the four RESERVED bits,
 * 4096+8192+16384+32768).
 */
public static final int VAULT_FATTR_NO_USER_CHANGE = 61503;
/**
 * 2146435072 covers bits 20 to 30, which none of the named attribute bits above use.
 */
public static final int VAULT_FATTR_USER_DEFINED = 2146435072;
/**
 * The NEED_* bits run from 1 to 64 and the other options from 512 up; all are distinct bits, and
 * RECURSIVE (8192) is declared after CASE_INSENSITIVE (16384).
 */
public static final int VAULT_FF_NEED_NAME = 1;
public static final int VAULT_FF_NEED_FULL_NAME = 2;
public static final int VAULT_FF_NEED_ATTRIBUTES = 4;
public static final int VAULT_FF_NEED_SIZE = 8;
public static final int VAULT_FF_NEED_METADATA_SIZE = 16;
public static final int VAULT_FF_NEED_TIMES = 32;
public static final int VAULT_FF_NEED_LINK_DEST = 64;
public static final int VAULT_FF_DONT_NEED_ENCRYPTION = 512;
public static final int VAULT_FF_DONT_NEED_COMPRESSION = 1024;
public static final int VAULT_FF_EMULATE_FAT = 4096;
public static final int VAULT_FF_CASE_INSENSITIVE = 16384;
public static final int VAULT_FF_RECURSIVE = 8192;
public static final int VAULT_FMF_FAST_FORMAT = 1;
/**
 * File open modes are values, not flags: CREATE_ALWAYS (1) plus OPEN_EXISTING (2) gives 3, which
 * is OPEN_ALWAYS.
 */
public static final int VAULT_FOM_CREATE_NEW = 0;
public static final int VAULT_FOM_CREATE_ALWAYS = 1;
public static final int VAULT_FOM_OPEN_EXISTING = 2;
public static final int VAULT_FOM_OPEN_ALWAYS = 3;
/**
 * Journaling modes are the values 0 to 2.
 */
public static final int VAULT_JM_NONE = 0;
public static final int VAULT_JM_METADATA = 1;
public static final int VAULT_JM_FULL = 2;
/**
 * Vault open modes use the same 0 to 3 numbering as the file open modes above.
 */
public static final int VAULT_OM_CREATE_NEW = 0;
public static final int VAULT_OM_CREATE_ALWAYS = 1;
public static final int VAULT_OM_OPEN_EXISTING = 2;
public static final int VAULT_OM_OPEN_ALWAYS = 3;
/**
 * Progress operation codes are plain values; 6 and 7 have no constant, and the list resumes at 8.
 */
public static final int VAULT_PO_FORMATTING = 0;
public static final int VAULT_PO_CHECKING_1 = 1;
public static final int VAULT_PO_CHECKING_2 = 2;
public static final int VAULT_PO_CHECKING_3 = 3;
public static final int VAULT_PO_CHECKING_4 = 4;
public static final int VAULT_PO_CHECKING_5 = 5;
public static final int VAULT_PO_PAGE_CORRUPTED = 8;
public static final int VAULT_PO_PAGE_ORPHANED = 9;
public static final int VAULT_PO_COMPRESSING = 10;
public static final int VAULT_PO_DECOMPRESSING = 11;
public static final int VAULT_PO_ENCRYPTING = 12;
public static final int VAULT_PO_DECRYPTING = 13;
public static final int VAULT_PO_COMPACTING = 14;
public static final int VAULT_PO_RESIZING = 15;
public static final int VAULT_PO_CALCULATING_SIZE = 16;
public static final int VAULT_PO_COPYING_FILES_TO_VAULT = 17;
public static final int VAULT_PO_COPYING_FILES_FROM_VAULT = 18;
/**
 * These are the character codes of slash (47) and backslash (92).
 */
public static final int VAULT_PSC_SLASH = 47;
public static final int VAULT_PSC_BACKSLASH = 92;
/**
 * Vault state flags are single bits from 1 to 256, so several can be set at once.
 */
public static final int VAULT_ST_FIXED_SIZE = 1;
public static final int VAULT_ST_READ_ONLY = 2;
public static final int VAULT_ST_CORRUPTED = 4;
public static final int VAULT_ST_TRANSACTIONS_USED = 8;
public static final int VAULT_ST_ACCESS_TIME_USED = 16;
public static final int VAULT_ST_ENCRYPTED = 32;
public static final int VAULT_ST_VALID_PASSWORD_SET = 64;
public static final int VAULT_ST_PHYSICAL_VOLUME = 128;
public static final int VAULT_ST_PARTED = 256;
/**
 * Tag data types are the values 0 to 5.
 */
public static final int VAULT_TDT_RAWDATA = 0;
public static final int VAULT_TDT_BOOLEAN = 1;
public static final int VAULT_TDT_STRING = 2;
public static final int VAULT_TDT_DATETIME = 3;
public static final int VAULT_TDT_NUMBER = 4;
public static final int VAULT_TDT_ANSISTRING = 5;
}
