// Part of the stand-in for the native vault library (see README): one vault object, with its
// properties, the open container and the file system kept in it. The container holds a header
// (page size, logo, vault encryption) and the whole tree, written anew on each change and padded
// to whole pages; it is no copy of any other product's format.
package vaultstandin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import core.CCBVault;
import core.ConfigProperty;
import core.CoreException;

import static prinevel.Constants.*;

class Vault {
	static final int MAGIC = 0x53564C54;

	final CCBVault inst;
	String vaultFile = "", runtimeLicense = "", defaultFileAccessPassword = "", defaultFileCreatePassword = "", logo = "", vaultPassword = "";
	String eventError = "";
	int eventErrorCode, autoCompactAt, defaultFileCompression, defaultFileEncryption, pageSize = 4096, pathSeparator = VAULT_PSC_BACKSLASH, vaultEncryption;
	boolean active, callbackMode, caseSensitive, readOnly, useAccessTime, useSystemCache, corrupted;
	/** Read-only while open: ReadOnly, or a VaultOpen handler that made it so. */
	boolean writeProtected;
	long tag, vaultSizeMin, vaultSizeMax, size;
	Date lastWriteTime;
	final Map<String, String> config = new HashMap<>();
	final Map<String, String> passwords = new HashMap<>();
	final Map<String, Long> passwordExpiry = new HashMap<>();
	final Set<Stream> streams = new HashSet<>();
	Store store;
	Node root;
	byte[] rootData;
	/** The container's content as last written, and its payload as stored (encrypted or not). */
	byte[] image, payload;

	Vault(CCBVault inst, String vaultFile) {
		this.inst = inst;
		if (vaultFile != null) this.vaultFile = vaultFile;
	}

	// ---- errors and events ----

	/** Fires the Error event, clears any stored event error and returns the exception to throw. */
	RuntimeException fail(int code, String message) {
		inst.fireError(code, message);
		eventErrorCode = 0;
		eventError = "";
		return new CoreException(code, message);
	}

	/** After an event: fails with the handler's result code, or with the error stored by the event layer. */
	void check(int[] rc) {
		if (rc[0] != 0) throw fail(rc[0], "An event handler returned the error code " + rc[0] + ".");
		if (eventErrorCode != 0) throw fail(eventErrorCode, eventError);
	}

	void progress(int operation, String file, long done, long total, boolean canStop) {
		boolean[] stop = {false};
		inst.fireProgress(operation, file, (int) done, (int) total, canStop, stop);
		check(new int[1]);
		if (canStop && stop[0]) throw fail(VAULT_ERR_INTERRUPTED_BY_USER, "The operation was interrupted by the user.");
	}

	void needActive() {
		if (!active) throw fail(VAULT_ERR_VAULT_NOT_ACTIVE, "The vault is not open.");
	}

	void needWritable() {
		needActive();
		if (writeProtected) throw fail(VAULT_ERR_VAULT_READ_ONLY, "The vault is read-only.");
	}

	// ---- the container ----

	void open(int mode) {
		if (active) throw fail(VAULT_ERR_VAULT_ACTIVE, "The vault is already open.");
		inst.fireTrialLicMsgForAndroid(1, new int[1]);
		if (mode < VAULT_OM_CREATE_NEW || mode > VAULT_OM_OPEN_ALWAYS) throw fail(VAULT_ERR_INVALID_PARAMETER, "Unknown open mode " + mode + ".");
		writeProtected = readOnly;
		store = Store.open(this, mode);
		try {
			if (store.length() == 0) {
				if (writeProtected) throw fail(VAULT_ERR_VAULT_READ_ONLY, "A read-only vault can't be created.");
				if (pageSize < 512 || pageSize > 65536 || Integer.bitCount(pageSize) != 1) throw fail(VAULT_ERR_INVALID_PAGE_SIZE, "Invalid page size " + pageSize + ".");
				if (vaultEncryption != VAULT_EM_NONE && vaultPassword.isEmpty()) throw fail(VAULT_ERR_INVALID_PASSWORD, "An encrypted vault needs a password.");
				root = new Node("", true);
				rootData = new byte[0];
				image = null;
				corrupted = false;
				commit();
			} else {
				byte[] data = store.read();
				parse(data);
				size = data.length;
				lastWriteTime = store.lastWrite();
			}
		} catch (RuntimeException e) {
			store.close();
			store = null;
			throw e;
		}
		active = true;
	}

	/** Reads a container image: its header, then the tree (decrypted with VaultPassword when encrypted). */
	void parse(byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (in.readInt() != MAGIC) throw fail(VAULT_ERR_INVALID_VAULT_FILE, "The file is not a vault.");
			int ps = in.readInt();
			String lg = in.readUTF();
			int enc = in.readInt();
			byte[] stored = new byte[in.readInt()];
			in.readFully(stored);
			int end = data.length - in.available();
			byte[] plain = enc == VAULT_EM_NONE ? stored : Codec.decrypt(this, enc, vaultPassword, stored);
			DataInputStream p = new DataInputStream(new ByteArrayInputStream(plain));
			byte[] rd = new byte[p.readInt()];
			p.readFully(rd);
			root = Node.read(p);
			rootData = rd;
			pageSize = ps;
			logo = lg;
			vaultEncryption = enc;
			payload = stored;
			image = java.util.Arrays.copyOf(data, end);
			List<Node> all = new ArrayList<>();
			root.collect(all);
			corrupted = false;
			for (Node n : all) corrupted |= n.damaged;
		} catch (IOException | RuntimeException e) {
			if (e instanceof CoreException) throw (CoreException) e;
			throw fail(VAULT_ERR_INVALID_VAULT_FILE, "The file is not a valid vault.");
		}
	}

	byte[] serialize() {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.writeInt(rootData.length);
			o.write(rootData);
			root.write(o);
			byte[] plain = b.toByteArray();
			byte[] stored = vaultEncryption == VAULT_EM_NONE ? plain : Codec.encrypt(this, vaultEncryption, vaultPassword, plain);
			b = new ByteArrayOutputStream();
			o = new DataOutputStream(b);
			o.writeInt(MAGIC);
			o.writeInt(pageSize);
			o.writeUTF(logo);
			o.writeInt(vaultEncryption);
			o.writeInt(stored.length);
			o.write(stored);
			payload = stored;
			return b.toByteArray();
		} catch (IOException e) {
			throw fail(VAULT_ERR_EXTERNAL_ERROR, e.getMessage());
		}
	}

	long pages(long n) {
		return (n + pageSize - 1) / pageSize * pageSize;
	}

	/** Writes the whole tree to the container; past VaultSizeMax the change is undone and it fails. */
	void commit() {
		byte[] img = serialize();
		if (vaultSizeMax > 0 && pages(img.length) > vaultSizeMax) {
			if (image != null) parse(image);
			throw fail(VAULT_ERR_VAULT_FULL, "The vault is full.");
		}
		size = Math.max(size, pages(Math.max(img.length, vaultSizeMin)));
		store.write(img, size);
		image = img;
		lastWriteTime = new Date();
	}

	long used() {
		return active ? image.length : 0;
	}

	void setSize(long value) {
		if (!active) {
			size = value;
			return;
		}
		needWritable();
		if (vaultSizeMax > 0 && value > vaultSizeMax) throw fail(VAULT_ERR_VAULT_FULL, "The size is past VaultSizeMax.");
		size = Math.max(pages(value), pages(Math.max(image.length, vaultSizeMin)));
		store.write(image, size);
	}

	long possibleSize() {
		return !active ? 0 : vaultSizeMax > 0 ? vaultSizeMax : size + store.parentFree();
	}

	boolean compact() {
		needWritable();
		long need = pages(Math.max(image.length, vaultSizeMin));
		if (need >= size) return false;
		progress(VAULT_PO_COMPACTING, vaultFile, 0, 1, false);
		size = need;
		store.write(image, size);
		return true;
	}

	void close() {
		needActive();
		for (Stream s : new ArrayList<>(streams)) s.close();
		if (!writeProtected) commit();
		if (!writeProtected && autoCompactAt > 0 && (size - image.length) * 100 / size >= autoCompactAt) compact();
		store.close();
		store = null;
		active = false;
		root = null;
	}

	boolean isValid() {
		if (active) return !corrupted;
		try {
			writeProtected = true;
			Store s = Store.open(this, VAULT_OM_OPEN_EXISTING);
			try {
				parse(s.read());
			} finally {
				s.close();
				root = null;
			}
			return !corrupted;
		} catch (CoreException e) {
			return false;
		}
	}

	int state() {
		return (vaultSizeMax > 0 && vaultSizeMax == vaultSizeMin ? VAULT_ST_FIXED_SIZE : 0) | (readOnly || active && writeProtected ? VAULT_ST_READ_ONLY : 0)
				| (corrupted ? VAULT_ST_CORRUPTED : 0) | (useAccessTime ? VAULT_ST_ACCESS_TIME_USED : 0)
				| (vaultEncryption != VAULT_EM_NONE ? VAULT_ST_ENCRYPTED | (active ? VAULT_ST_VALID_PASSWORD_SET : 0) : 0);
	}

	boolean checkVaultPassword(String password) {
		needActive();
		return vaultEncryption == VAULT_EM_NONE || Codec.checkPassword(this, vaultEncryption, password, payload);
	}

	void updateVaultEncryption(int encryption, String current, String newPassword) {
		needWritable();
		if (!checkVaultPassword(current)) throw fail(VAULT_ERR_INVALID_PASSWORD, "The current password is not valid.");
		if (encryption != VAULT_EM_NONE && newPassword.isEmpty()) throw fail(VAULT_ERR_INVALID_PASSWORD, "An encrypted vault needs a password.");
		vaultEncryption = encryption;
		vaultPassword = newPassword;
		commit();
	}

	void checkAndRepair(int options) {
		needActive();
		List<Node> all = new ArrayList<>(), bad = new ArrayList<>();
		root.collect(all);
		for (int i = 0; i < all.size(); i++) {
			Node n = all.get(i);
			progress(VAULT_PO_CHECKING_1, fullName(n), i, all.size(), true);
			if (n.damaged) {
				bad.add(n);
				progress(VAULT_PO_PAGE_CORRUPTED, fullName(n), i, all.size(), false);
			}
		}
		if ((options & VAULT_CR_CHECK_ONLY) != 0 || bad.isEmpty()) return;
		needWritable();
		for (Node n : bad) n.parent.children.remove(n);
		corrupted = false;
		commit();
	}

	String config(String text) {
		ConfigProperty p = new ConfigProperty(text);
		String name = p.getName().toLowerCase();
		if (p.isValueless()) return config.getOrDefault(name, "");
		config.put(name, p.getValue());
		return "";
	}

	// ---- paths ----

	List<String> split(String path) {
		List<String> parts = new ArrayList<>();
		for (String s : path.split(Pattern.quote(String.valueOf((char) pathSeparator)))) if (!s.isEmpty()) parts.add(s);
		return parts;
	}

	Node find(String path) {
		needActive();
		Node n = root;
		for (String s : split(path)) if (n == null || (n = n.child(s, caseSensitive)) == null) return null;
		return n;
	}

	Node get(String path) {
		Node n = find(path);
		if (n == null) throw fail(VAULT_ERR_FILE_NOT_FOUND, "File not found: " + path);
		return n;
	}

	/** Follows a link, and a chain of links, to the node it names. */
	Node target(Node n) {
		for (int i = 0; n.isLink(); i++) {
			Node t = find(n.link);
			if (t == null || i > 32) throw fail(VAULT_ERR_SYMLINK_DESTINATION_NOT_FOUND, "Link destination not found: " + n.link);
			n = t;
		}
		return n;
	}

	String fullName(Node n) {
		return n.parent == null ? "" : fullName(n.parent) + (char) pathSeparator + n.name;
	}

	/** The folder that holds the last part of the path; missing folders are created when asked. */
	Node folderOf(List<String> parts, boolean create) {
		if (parts.isEmpty()) throw fail(VAULT_ERR_INVALID_FILE_NAME, "The name is empty.");
		Node p = root;
		for (String s : parts.subList(0, parts.size() - 1)) {
			Node c = p.child(s, caseSensitive);
			if (c == null && create) p.add(c = new Node(s, true));
			if (c == null || !c.dir) throw fail(VAULT_ERR_PATH_NOT_FOUND, "Path not found: " + s);
			p = c;
		}
		return p;
	}

	Node create(String path, boolean dir, boolean parents) {
		needWritable();
		List<String> parts = split(path);
		Node p = folderOf(parts, parents);
		String name = parts.get(parts.size() - 1);
		if (p.child(name, caseSensitive) != null) throw fail(VAULT_ERR_FILE_ALREADY_EXISTS, "Already exists: " + path);
		Node n = new Node(name, dir);
		p.add(n);
		return n;
	}

	/** The vault folder of the path, created with its parents when missing. */
	Node folder(String path) {
		Node n = find(path);
		if (n == null) n = create(path, true, true);
		if (!n.dir) throw fail(VAULT_ERR_FILE_IS_NOT_DIRECTORY, "Not a folder: " + path);
		return n;
	}

	void move(String from, String to, boolean overwrite) {
		needWritable();
		Node n = get(from);
		List<String> parts = split(to);
		Node dest = folderOf(parts, false);
		for (Node a = dest; a != null; a = a.parent) if (a == n) throw fail(VAULT_ERR_INVALID_PARAMETER, "A folder can't move into itself.");
		String name = parts.get(parts.size() - 1);
		Node old = dest.child(name, caseSensitive);
		if (old != null && old != n) {
			if (!overwrite) throw fail(VAULT_ERR_FILE_ALREADY_EXISTS, "Already exists: " + to);
			if (!old.children.isEmpty()) throw fail(VAULT_ERR_DIRECTORY_NOT_EMPTY, "The folder is not empty: " + to);
			dest.children.remove(old);
		}
		n.parent.children.remove(n);
		n.name = name;
		dest.add(n);
		commit();
	}

	void delete(String path) {
		needWritable();
		Node n = get(path);
		if (n == root) throw fail(VAULT_ERR_INVALID_PARAMETER, "The root can't be deleted.");
		if (!n.children.isEmpty()) throw fail(VAULT_ERR_DIRECTORY_NOT_EMPTY, "The folder is not empty: " + path);
		n.parent.children.remove(n);
		commit();
	}

	boolean isDirectoryEmpty(String path) {
		Node n = get(path);
		if (!n.dir) throw fail(VAULT_ERR_FILE_IS_NOT_DIRECTORY, "Not a folder: " + path);
		return n.children.isEmpty();
	}

	String resolveLink(String path, boolean recursive) {
		Node n = get(path);
		if (!n.isLink()) throw fail(VAULT_ERR_FILE_IS_NOT_SYMLINK, "Not a link: " + path);
		return recursive ? fullName(target(n)) : n.link;
	}

	// ---- file data and passwords ----

	String cacheKey(String path) {
		String k = String.join("/", split(path));
		return caseSensitive ? k : k.toLowerCase();
	}

	void cachePassword(String path, String password, int timeToLive) {
		needActive();
		String k = cacheKey(path);
		if (password == null || password.isEmpty()) {
			passwords.remove(k);
			return;
		}
		passwords.put(k, password);
		passwordExpiry.put(k, timeToLive > 0 ? System.currentTimeMillis() + timeToLive * 1000L : Long.MAX_VALUE);
	}

	/** The password of an encrypted file: the given one, else the cached one, else DefaultFileAccessPassword, else the FilePasswordNeeded event's. */
	String password(Node n, String given) {
		if (n.encryption == VAULT_EM_NONE) return "";
		if (given != null && !given.isEmpty()) {
			if (Codec.checkPassword(this, n.encryption, given, n.stored)) return given;
			throw fail(VAULT_ERR_INVALID_PASSWORD, "The password is not valid for " + fullName(n));
		}
		String k = cacheKey(fullName(n));
		String cached = passwordExpiry.getOrDefault(k, 0L) > System.currentTimeMillis() ? passwords.get(k) : null;
		for (String p : new String[] {cached, defaultFileAccessPassword})
			if (p != null && !p.isEmpty() && Codec.checkPassword(this, n.encryption, p, n.stored)) return p;
		String[] pw = {""};
		int[] ttl = {0}, rc = {0};
		inst.fireFilePasswordNeeded(fullName(n), pw, ttl, rc);
		check(rc);
		if (pw[0] == null || pw[0].isEmpty() || !Codec.checkPassword(this, n.encryption, pw[0], n.stored))
			throw fail(VAULT_ERR_INVALID_PASSWORD, "No valid password for " + fullName(n));
		if (ttl[0] > 0) cachePassword(fullName(n), pw[0], ttl[0]);
		return pw[0];
	}

	byte[] content(Node n, String password) {
		if (n.damaged) throw fail(VAULT_ERR_VAULT_CORRUPTED, "The file is damaged: " + fullName(n));
		byte[] d = n.encryption == VAULT_EM_NONE ? n.stored : Codec.decrypt(this, n.encryption, password, n.stored);
		return Codec.decompress(this, n.compression, d, n.size);
	}

	void setContent(Node n, byte[] plain, String password) {
		if (n.encryption != VAULT_EM_NONE && password.isEmpty()) throw fail(VAULT_ERR_INVALID_PASSWORD, "An encrypted file needs a password.");
		byte[] d = Codec.compress(this, n.compression, n.level, plain);
		n.stored = n.encryption == VAULT_EM_NONE ? d : Codec.encrypt(this, n.encryption, password, d);
		n.size = plain.length;
		n.damaged = false;
	}

	/** A new file with the given methods and content; the password defaults to DefaultFileCreatePassword. */
	Node newFile(String path, int compression, int level, int encryption, String password, byte[] data) {
		Node n = create(path, false, false);
		n.compression = compression;
		n.level = level;
		n.encryption = encryption;
		try {
			setContent(n, data, password == null || password.isEmpty() ? defaultFileCreatePassword : password);
		} catch (RuntimeException e) {
			n.parent.children.remove(n);
			throw e;
		}
		return n;
	}

	Stream openFile(String path, int mode, boolean forWriting, String password, int compression, int encryption) {
		needActive();
		if (mode < VAULT_FOM_CREATE_NEW || mode > VAULT_FOM_OPEN_ALWAYS) throw fail(VAULT_ERR_INVALID_PARAMETER, "Unknown open mode " + mode + ".");
		Node n = find(path);
		if (n != null) n = target(n);
		if (n != null && n.dir) throw fail(VAULT_ERR_FILE_ACCESS_DENIED, "A folder has no data: " + path);
		if (n != null && mode == VAULT_FOM_CREATE_NEW) throw fail(VAULT_ERR_FILE_ALREADY_EXISTS, "Already exists: " + path);
		if (n == null && mode == VAULT_FOM_OPEN_EXISTING) throw fail(VAULT_ERR_FILE_NOT_FOUND, "File not found: " + path);
		byte[] data = new byte[0];
		String pw;
		if (n == null) {
			n = newFile(path, compression, -1, encryption, password, data);
			pw = password == null || password.isEmpty() ? defaultFileCreatePassword : password;
			commit();
		} else {
			pw = password(n, password);
			if (mode == VAULT_FOM_CREATE_ALWAYS) {
				needWritable();
				setContent(n, data, pw);
				commit();
			} else data = content(n, pw);
		}
		return new Stream(this, n, data, pw, forWriting && !writeProtected);
	}

	void setFileSize(String path, long newSize, String password) {
		needWritable();
		Node n = target(get(path));
		String pw = password(n, password);
		setContent(n, java.util.Arrays.copyOf(content(n, pw), (int) newSize), pw);
		n.modified = new Date();
		commit();
	}

	void setCompression(String path, int compression, int level, String password) {
		needWritable();
		Node n = target(get(path));
		String pw = password(n, password);
		byte[] data = content(n, pw);
		n.compression = compression;
		n.level = level;
		setContent(n, data, pw);
		commit();
	}

	void setEncryption(String path, int encryption, String current, String newPassword) {
		needWritable();
		Node n = target(get(path));
		byte[] data = content(n, password(n, current));
		int old = n.encryption;
		n.encryption = encryption;
		try {
			setContent(n, data, newPassword == null ? "" : newPassword);
		} catch (RuntimeException e) {
			n.encryption = old;
			throw e;
		}
		commit();
	}

	boolean checkFilePassword(String path, String password) {
		Node n = target(get(path));
		return n.encryption == VAULT_EM_NONE || Codec.checkPassword(this, n.encryption, password, n.stored);
	}

	long metadataSize(Node n) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			n.writeMeta(new DataOutputStream(b));
			return b.size();
		} catch (IOException e) {
			throw fail(VAULT_ERR_EXTERNAL_ERROR, e.getMessage());
		}
	}

	// ---- tags ----

	static final Charset[] TEXT = {null, null, StandardCharsets.UTF_8, null, null, StandardCharsets.ISO_8859_1};

	/** A named tag when the name is not empty, else the raw tag of that number. */
	Node.Tag tag(Node n, int id, String name) {
		boolean named = name != null && !name.isEmpty();
		for (Node.Tag t : n.tags) if (named ? t.name.equals(name) : t.name.isEmpty() && t.id == id) return t;
		return null;
	}

	Node.Tag getTag(String path, int id, String name) {
		Node.Tag t = tag(get(path), id, name);
		if (t == null) throw fail(VAULT_ERR_TAG_NOT_FOUND, "Tag not found: " + (name == null || name.isEmpty() ? String.valueOf(id) : name));
		return t;
	}

	byte[] getTag(String path, String name, int type) {
		Node.Tag t = getTag(path, 0, name);
		if (t.type != type) throw fail(VAULT_ERR_INVALID_TAG_DATA_TYPE, "The tag " + name + " is of another type.");
		return t.data;
	}

	void setTag(String path, int id, String name, int type, byte[] data) {
		needWritable();
		Node n = get(path);
		n.tags.remove(tag(n, id, name));
		n.tags.add(new Node.Tag(id, name == null ? "" : name, type, data));
		commit();
	}

	void deleteTag(String path, int id, String name) {
		needWritable();
		get(path).tags.remove(getTag(path, id, name));
		commit();
	}

	static byte[] number(long value) {
		return ByteBuffer.allocate(8).putLong(value).array();
	}

	static long number(byte[] data) {
		return ByteBuffer.wrap(data).getLong();
	}

	// ---- search ----

	static class Search {
		final List<Node> found;
		int index;

		Search(List<Node> found) {
			this.found = found;
		}

		Node current() {
			return found.get(Math.min(index, found.size() - 1));
		}
	}

	static boolean matches(String name, String mask, boolean ignoreCase) {
		StringBuilder re = new StringBuilder();
		for (char c : mask.toCharArray()) re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		return Pattern.compile(re.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0).matcher(name).matches();
	}

	List<Node> candidates(Node dir, int flags) {
		List<Node> all = new ArrayList<>();
		if ((flags & VAULT_FF_RECURSIVE) != 0) dir.collect(all);
		else all.addAll(dir.children);
		return all;
	}

	Search search(List<Node> found) {
		if (found.isEmpty()) throw fail(VAULT_ERR_NO_MORE_FILES, "No matching files.");
		return new Search(found);
	}

	/** A folder lists its content; otherwise the last part of the path is a mask such as *.txt. */
	Search findFirst(String path, int attributes, int flags) {
		Node dir = find(path);
		String mask = "*";
		if (dir == null || !dir.dir) {
			List<String> parts = split(path);
			dir = folderOf(parts, false);
			mask = parts.get(parts.size() - 1);
		}
		boolean ignoreCase = !caseSensitive || (flags & VAULT_FF_CASE_INSENSITIVE) != 0;
		List<Node> found = new ArrayList<>();
		for (Node n : candidates(dir, flags)) if (matches(n.name, mask, ignoreCase) && (n.attributes() & attributes) != 0) found.add(n);
		return search(found);
	}

	static final Pattern TERM = Pattern.compile("\\s*(\\S+?)\\s*(<>|<=|>=|=|<|>)\\s*(.*?)\\s*");

	/** A query of named-tag comparisons joined by AND, such as: author = 'Ann' AND pages > 3. */
	Search findByQuery(String searchRoot, String query, int flags) {
		Node dir = get(searchRoot);
		String[] terms = query.split("(?i)\\s+AND\\s+");
		List<Node> found = new ArrayList<>();
		for (Node n : candidates(dir, flags)) {
			boolean all = true;
			for (String term : terms) {
				Matcher m = TERM.matcher(term);
				if (!m.matches()) throw fail(VAULT_ERR_INVALID_PARAMETER, "Invalid query term: " + term);
				all &= compare(tag(n, 0, m.group(1)), m.group(2), m.group(3));
			}
			if (all) found.add(n);
		}
		return search(found);
	}

	boolean compare(Node.Tag t, String op, String value) {
		if (t == null) return false;
		int c;
		try {
			if (value.length() > 1 && (value.startsWith("'") || value.startsWith("\""))) value = value.substring(1, value.length() - 1);
			if (t.type == VAULT_TDT_BOOLEAN) c = Boolean.compare(t.data[0] != 0, Boolean.parseBoolean(value));
			else if (t.type == VAULT_TDT_NUMBER || t.type == VAULT_TDT_DATETIME) c = Long.compare(number(t.data), Long.parseLong(value));
			else if (t.type == VAULT_TDT_STRING || t.type == VAULT_TDT_ANSISTRING) c = new String(t.data, TEXT[t.type]).compareTo(value);
			else return false;
		} catch (NumberFormatException e) {
			throw fail(VAULT_ERR_INVALID_PARAMETER, "Not a number: " + value);
		}
		switch (op) {
		case "=": return c == 0;
		case "<>": return c != 0;
		case "<": return c < 0;
		case ">": return c > 0;
		case "<=": return c <= 0;
		default: return c >= 0;
		}
	}

	// ---- copying between the disk and the vault ----

	/** Whether a copy goes ahead: by the overwrite rule, then by FileBeforeCopy when the options ask for the copy events. */
	boolean shouldCopy(String from, String to, boolean exists, boolean newer, int options, int[] attributes) {
		int rule = options & 3;
		boolean skip = exists && !(rule == VAULT_CFF_OVERWRITE_ALL || rule == VAULT_CFF_OVERWRITE_IF_NEWER && newer);
		if ((options & VAULT_CFF_FIRE_COPY_EVENTS) != 0) {
			boolean[] s = {skip};
			int[] rc = {0};
			inst.fireFileBeforeCopy(from, to, attributes, exists, s, rc);
			check(rc);
			skip = s[0];
		}
		return !skip;
	}

	void afterCopy(String from, String to, int attributes, int options) {
		if ((options & VAULT_CFF_FIRE_COPY_EVENTS) == 0) return;
		int[] rc = {0};
		inst.fireFileAfterCopy(from, to, attributes, rc);
		check(rc);
	}

	static boolean wanted(String name, String filter) {
		return filter == null || filter.isEmpty() || matches(name, filter, true);
	}

	/** Disk files to copy, with the vault path of each; subfolders by the VAULT_CFF_INCLUDE_SUBDIRS_* options. */
	void diskFiles(File dir, String to, String filter, int options, List<File> files, List<String> targets) {
		File[] list = dir.listFiles();
		if (list == null) return;
		for (File f : list) {
			String t = to + (char) pathSeparator + f.getName();
			if (f.isFile() && wanted(f.getName(), filter)) {
				files.add(f);
				targets.add(t);
			} else if (f.isDirectory() && (options & VAULT_CFF_INCLUDE_SUBDIRS_WITH_CONTENTS) != 0) diskFiles(f, t, filter, options, files, targets);
			else if (f.isDirectory() && (options & VAULT_CFF_INCLUDE_SUBDIRS_NO_CONTENTS) != 0) folder(t);
		}
	}

	void copyToVault(String source, String dest, String password, int encryption, int level, String filter, int compression, int options) {
		needWritable();
		File src = new File(source);
		if (!src.exists()) throw fail(VAULT_ERR_FILE_NOT_FOUND, "File not found: " + source);
		folder(dest);
		List<File> files = new ArrayList<>();
		List<String> targets = new ArrayList<>();
		if (src.isFile()) {
			files.add(src);
			targets.add(dest + (char) pathSeparator + src.getName());
		} else diskFiles(src, dest, filter, options, files, targets);
		try {
			for (int i = 0; i < files.size(); i++) {
				File f = files.get(i);
				String t = targets.get(i);
				progress(VAULT_PO_COPYING_FILES_TO_VAULT, t, i, files.size(), true);
				Node old = find(t);
				int[] attributes = {VAULT_FATTR_FILE};
				if (!shouldCopy(f.getPath(), t, old != null, old != null && f.lastModified() > old.modified.getTime(), options, attributes)) continue;
				if (old != null && old.dir) throw fail(VAULT_ERR_FILE_ALREADY_EXISTS, "A folder has that name: " + t);
				byte[] data = Files.readAllBytes(f.toPath());
				folder(t.substring(0, t.lastIndexOf((char) pathSeparator)));
				if (old != null) old.parent.children.remove(old);
				Node n = newFile(t, compression, level, encryption, password, data);
				n.userAttributes = attributes[0] & ~VAULT_FATTR_NO_USER_CHANGE;
				n.modified = new Date(f.lastModified());
				afterCopy(f.getPath(), t, n.attributes(), options);
			}
		} catch (IOException e) {
			throw fail(VAULT_ERR_EXTERNAL_ERROR, e.getMessage());
		} finally {
			commit();
		}
	}

	void vaultFiles(Node dir, File to, String filter, int options, List<Node> nodes, List<File> targets) {
		for (Node n : dir.children) {
			File t = new File(to, n.name);
			if (!n.dir && wanted(n.name, filter)) {
				nodes.add(n);
				targets.add(t);
			} else if (n.dir && (options & VAULT_CFF_INCLUDE_SUBDIRS_WITH_CONTENTS) != 0) vaultFiles(n, t, filter, options, nodes, targets);
			else if (n.dir && (options & VAULT_CFF_INCLUDE_SUBDIRS_NO_CONTENTS) != 0) t.mkdirs();
		}
	}

	void copyFromVault(String source, String dest, String password, int options, String filter) {
		Node src = get(source);
		File to = new File(dest);
		List<Node> nodes = new ArrayList<>();
		List<File> targets = new ArrayList<>();
		if (src.dir) vaultFiles(src, to, filter, options, nodes, targets);
		else {
			nodes.add(src);
			targets.add(new File(to, src.name));
		}
		try {
			for (int i = 0; i < nodes.size(); i++) {
				Node n = nodes.get(i);
				File t = targets.get(i);
				String from = fullName(n);
				progress(VAULT_PO_COPYING_FILES_FROM_VAULT, from, i, nodes.size(), true);
				int[] attributes = {n.attributes()};
				if (!shouldCopy(from, t.getPath(), t.exists(), n.modified.getTime() > t.lastModified(), options, attributes)) continue;
				Node data = target(n);
				t.getParentFile().mkdirs();
				Files.write(t.toPath(), content(data, password(data, password)));
				t.setLastModified(n.modified.getTime());
				afterCopy(from, t.getPath(), attributes[0], options);
			}
		} catch (IOException e) {
			throw fail(VAULT_ERR_EXTERNAL_ERROR, e.getMessage());
		}
	}

	// ---- streams ----

	/** An open file (or the root data): its plain content, written back on flush and close. */
	static class Stream {
		final Vault v;
		final Node node;
		final String password;
		final boolean writable;
		byte[] buf;
		int length, position;
		boolean dirty, touched, closed;

		Stream(Vault v, Node node, byte[] data, String password, boolean writable) {
			this.v = v;
			this.node = node;
			this.buf = data;
			this.length = data.length;
			this.password = password;
			this.writable = writable;
			v.streams.add(this);
		}

		boolean check(int mode) {
			return mode != 1 || writable;
		}

		int read(byte[] b, int off, int n) {
			int c = Math.max(0, Math.min(n, length - position));
			System.arraycopy(buf, position, b, off, c);
			position += c;
			if (c > 0 && node != null && v.useAccessTime) {
				node.accessed = new Date();
				touched = true;
			}
			return c;
		}

		void needWritable() {
			if (!writable) throw v.fail(VAULT_ERR_FILE_ACCESS_DENIED, "The stream is not open for writing.");
		}

		void resize(long n) {
			long stored = node == null ? v.rootData.length : node.stored.length;
			if (v.vaultSizeMax > 0 && v.pages(v.image.length + Math.max(0, n - stored)) > v.vaultSizeMax) throw v.fail(VAULT_ERR_VAULT_FULL, "The vault is full.");
			if (n > buf.length) buf = java.util.Arrays.copyOf(buf, (int) Math.max(n, buf.length * 2L));
			if (n < length) java.util.Arrays.fill(buf, (int) n, length, (byte) 0);
			length = (int) n;
			dirty = true;
		}

		int write(byte[] b, int off, int n) {
			needWritable();
			if (position + n > length) resize(position + n);
			System.arraycopy(b, off, buf, position, n);
			position += n;
			dirty = true;
			return n;
		}

		long seek(long offset, int origin) {
			long base = origin == 0 ? 0 : origin == 1 ? position : origin == 2 ? length : -1;
			if (base < 0 || base + offset < 0) throw v.fail(VAULT_ERR_INVALID_PARAMETER, "Invalid seek.");
			if (base + offset > length) throw v.fail(VAULT_ERR_SEEK_BEYOND_EOF, "Seek beyond the end of the file.");
			return position = (int) (base + offset);
		}

		void setLength(long n) {
			needWritable();
			resize(n);
			position = Math.min(position, length);
		}

		void flush() {
			if (dirty) {
				byte[] data = java.util.Arrays.copyOf(buf, length);
				if (node == null) v.rootData = data;
				else {
					v.setContent(node, data, password);
					node.modified = new Date();
				}
			}
			if (dirty || touched) v.commit();
			dirty = touched = false;
		}

		void close() {
			v.streams.remove(this);
			closed = true;
			flush();
		}
	}
}
