/*
 * Tests the vault's data jobs that call back into the application: compression, file and vault
 * encryption, key derivation, password hashing, password prompts and callback-mode storage.
 * Handlers supplies the compress, encrypt, key and hash callbacks and records which ones ran in
 * calls, while MemoryStorage stands in for the container file itself, keeping each vault as a byte
 * array keyed by name. Each test registers one of them as a listener before it touches the vault,
 * and reopen() between steps shows that the data survives a close and a reopen.
 */
package prinevel;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static prinevel.Constants.*;

/** The jobs that go through the data and the application's handlers: compression, encryption and passwords, callback mode. */
@RunWith(RobolectricTestRunner.class)
public class CBVaultDataTest extends VaultTestBase {

	/**
	 * 30000 copies of the 13-character word "compressible " make 390000 characters of highly
	 * repetitive text.
	 */
	static final String TEXT = new String(new char[30000]).replace("\0", "compressible ");

	/** Handlers that compress with java.util.zip and encrypt by XOR with the key, as an application might. */
	static class Handlers extends DefaultCBVaultEventListener {
		/**
		 * Copied into resultCode on every compress call, so a test can make compression fail with
		 * a chosen code.
		 */
		int compressResult;
		/**
		 * Handed back on each password request; while it is null the request is answered with no
		 * password.
		 */
		String passwordToGive;
		int passwordRequests;
		final List<String> calls = new ArrayList<>();

		public void dataCompress(CBVaultDataCompressEvent e) {
			calls.add("compress");
			// The output buffer is only as large as the input, so data that does not shrink cannot
			// fit into it.
			byte[] in = new byte[e.inSize], out = new byte[e.inSize];
			e.inData.get(in);
			Deflater d = new Deflater();
			d.setInput(in);
			d.finish();
			int n = d.deflate(out);
			// When deflate has not finished within inSize bytes, as with random noise, the handler
			// reports an output size of 0 rather than a partial stream.
			e.outSize = d.finished() ? n : 0;
			e.outData.put(out, 0, e.outSize);
			e.resultCode = compressResult;
		}

		public void dataDecompress(CBVaultDataDecompressEvent e) {
			byte[] in = new byte[e.inSize], out = new byte[e.outSize];
			e.inData.get(in);
			Inflater inf = new Inflater();
			inf.setInput(in);
			try {
				// inflate stops at outSize bytes and returns the count actually produced; a
				// malformed stream is reported as BAD_COMPRESSED_DATA.
				e.outSize = inf.inflate(out);
			} catch (Exception ex) {
				e.resultCode = VAULT_ERR_BAD_COMPRESSED_DATA;
			}
			e.outData.put(out);
		}

		void xor(ByteBuffer data, int size, ByteBuffer key, int keyLength) {
			// XOR is its own inverse, so dataDecrypt reuses this step. Example: 0x53 ^ 0x01 =
			// 0x52, and 0x52 ^ 0x01 = 0x53 again. keyLength must be above zero, or i % keyLength
			// throws ArithmeticException.
			for (int i = 0; i < size; i++) data.put(i, (byte) (data.get(i) ^ key.get(i % keyLength)));
		}

		public void dataEncrypt(CBVaultDataEncryptEvent e) {
			calls.add("encrypt");
			xor(e.data, e.dataSize, e.key, e.keyLength);
		}

		public void dataDecrypt(CBVaultDataDecryptEvent e) {
			xor(e.data, e.dataSize, e.key, e.keyLength);
		}

		public void keyDerive(CBVaultKeyDeriveEvent e) {
			calls.add("keyDerive");
			// Each key byte is the password byte plus the salt byte, both indexed cyclically; with
			// password bytes 10,20 and salt byte 5 the key runs 15,25,15,25. Both sizes must be
			// above zero.
			for (int i = 0; i < e.keySize; i++) e.key.put(i, (byte) (e.password.get(i % e.passwordSize) + e.salt.get(i % e.saltSize)));
		}

		public void hashCalculate(CBVaultHashCalculateEvent e) {
			calls.add("hash");
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				for (int i = 0; i < e.passwordSize; i++) md.update(e.password.get(i));
				for (int i = 0; i < e.saltSize; i++) md.update(e.salt.get(i));
				// SHA-256 gives 32 bytes; asking for more than that makes put throw, and the catch
				// below turns it into resultCode -1.
				e.hash.put(md.digest(), 0, e.hashSize);
			} catch (Exception ex) {
				e.resultCode = -1;
			}
		}

		public void filePasswordNeeded(CBVaultFilePasswordNeededEvent e) {
			passwordRequests++;
			e.password = passwordToGive;
			// A TTL of 60 lets the vault keep the returned password, so the test expects no second
			// request for the same file shortly after.
			e.TTLInCache = 60;
		}
	}

	Handlers handlers = new Handlers();

	boolean containerHas(String text) throws Exception {
		// ISO-8859-1 maps each byte to exactly one character, so a plaintext marker shows up in
		// the raw container only if it was stored unencrypted.
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains(text);
	}

	@Test
	public void compressionByEachMethod() throws Exception {
		vault.addCBVaultEventListener(handlers);
		vault.setDefaultFileCompression(VAULT_CM_ZLIB);
		write("/z.txt", TEXT);
		assertEquals(VAULT_CM_ZLIB, vault.getFileCompression("/z.txt"));
		assertEquals(VAULT_FATTR_COMPRESSED, vault.getFileAttributes("/z.txt") & VAULT_FATTR_COMPRESSED);
		// ZLIB shrinks the repetitive text to less than a quarter of its 390000 characters,
		// container overhead included.
		assertTrue(vault.getVaultSize() < TEXT.length() / 4);
		for (int method : new int[] {VAULT_CM_RLE, VAULT_CM_CUSTOM, VAULT_CM_DEFAULT, VAULT_CM_NONE}) {
			// Each change of method rewrites the stored data, and the reopen shows that the
			// content survives it.
			vault.setFileCompression("/z.txt", method, 9, 0, "");
			assertEquals(method, vault.getFileCompression("/z.txt"));
			reopen();
			assertEquals(TEXT, read("/z.txt", ""));
		}
		assertTrue(handlers.calls.contains("compress"));

		byte[] noise = new byte[5000];
		new Random(1).nextBytes(noise);
		// Random bytes do not compress, so this exercises the zero-size answer from dataCompress;
		// the noise must still read back unchanged.
		try (PrineVelStream s = vault.openFileEx("/noise", VAULT_FOM_CREATE_NEW, true, true, false, false, VAULT_CM_ZLIB, "", 0, 0, 0)) {
			s.write(noise);
		}
		reopen();
		try (PrineVelStream s = vault.openFile("/noise", VAULT_FOM_OPEN_EXISTING, false, false, "")) {
			assertArrayEquals(noise, s.read(noise.length));
		}

		handlers.compressResult = 55;
		// The code a handler sets in resultCode comes back as the code of the failed call.
		assertFails(55, () -> vault.setFileCompression("/z.txt", VAULT_CM_CUSTOM, 0, 0, ""));
	}

	@Test
	public void fileEncryptionAndPasswords() throws Exception {
		vault.addCBVaultEventListener(handlers);
		vault.setDefaultFileEncryption(VAULT_EM_DEFAULT);
		vault.setDefaultFileCreatePassword("pw");
		write("/s.txt", "SECRET-PLAIN-TEXT");
		assertFalse(containerHas("SECRET-PLAIN"));
		assertEquals(VAULT_EM_DEFAULT, vault.getFileEncryption("/s.txt"));
		assertEquals("SECRET-PLAIN-TEXT", read("/s.txt", "pw"));
		// A wrong password fails with INVALID_PASSWORD rather than returning garbled data.
		assertFails(VAULT_ERR_INVALID_PASSWORD, () -> read("/s.txt", "wrong"));
		assertTrue(vault.checkFilePassword("/s.txt", "pw"));
		assertFalse(vault.checkFilePassword("/s.txt", "wrong"));

		vault.setFileEncryption("/s.txt", VAULT_EM_XTS_AES256_PBKDF2_HMAC_SHA256, "pw", "pw2");
		assertEquals(VAULT_EM_XTS_AES256_PBKDF2_HMAC_SHA256, vault.getFileEncryption("/s.txt"));
		assertFails(VAULT_ERR_INVALID_PASSWORD, () -> read("/s.txt", ""));
		// The failed read with no password asked the handler once; it answered null because
		// passwordToGive was still unset.
		assertEquals(1, handlers.passwordRequests);

		vault.setDefaultFileAccessPassword("pw2");
		// The default access password and a cached password both open the file without asking the
		// handler again.
		assertEquals("SECRET-PLAIN-TEXT", read("/s.txt", ""));
		vault.setDefaultFileAccessPassword("");
		vault.cacheFilePassword("/s.txt", "pw2", 0, false);
		assertEquals("SECRET-PLAIN-TEXT", read("/s.txt", ""));
		// Caching an empty password clears the entry, so the next read has to ask the handler.
		vault.cacheFilePassword("/s.txt", "", 0, false);

		handlers.passwordToGive = "pw2";
		assertEquals("SECRET-PLAIN-TEXT", read("/s.txt", ""));
		handlers.passwordToGive = null;
		// The second read succeeds although the handler now answers null, and the count stays at
		// 2, because the password from the first answer was cached for 60 seconds.
		assertEquals("SECRET-PLAIN-TEXT", read("/s.txt", ""));
		assertEquals(2, handlers.passwordRequests);

		// Decrypting with VAULT_EM_NONE needs the current password and leaves the file readable
		// with none.
		vault.setFileEncryption("/s.txt", VAULT_EM_NONE, "pw2", "");
		reopen();
		assertEquals("SECRET-PLAIN-TEXT", read("/s.txt", ""));
	}

	@Test
	public void customEncryptionThroughTheHandlers() throws Exception {
		vault.addCBVaultEventListener(handlers);
		int[] methods = {VAULT_EM_CUSTOM256_PBKDF2_HMAC_SHA256, VAULT_EM_CUSTOM512_CUSTOM_KEY_DERIVE, VAULT_EM_CUSTOM1024_DIRECT_KEY};
		for (int m : methods) {
			String name = "/c" + m;
			// Each file gets "key-" plus its method number as password and that method as
			// encryption.
			try (PrineVelStream s = vault.openFileEx(name, VAULT_FOM_CREATE_NEW, true, true, false, false, 0, "key-" + m, m, 0, 0)) {
				s.write(("CUSTOM-PLAIN-" + m).getBytes());
			}
			assertEquals(m, vault.getFileEncryption(name));
			assertEquals("CUSTOM-PLAIN-" + m, read(name, "key-" + m));
			assertFails(VAULT_ERR_INVALID_PASSWORD, () -> read(name, "other"));
		}
		assertFalse(containerHas("CUSTOM-PLAIN"));
		// The custom methods route their work through the handlers, so encrypt, key derivation and
		// hash have each run at least once.
		assertTrue(handlers.calls.containsAll(List.of("encrypt", "keyDerive", "hash")));

		vault.closeVault();
		// Vault-wide encryption takes effect only when the vault is created, so it is set while
		// the vault is closed and CREATE_ALWAYS starts a fresh container.
		vault.setVaultEncryption(VAULT_EM_CUSTOM256_CUSTOM_KEY_DERIVE);
		vault.setVaultPassword("vault-pw");
		vault.openVault(VAULT_OM_CREATE_ALWAYS, 0);
		write("/v.txt", "VAULT-PLAIN");
		vault.closeVault();
		assertFalse(containerHas("VAULT-PLAIN"));
		vault.setVaultPassword("bad");
		assertFails(VAULT_ERR_INVALID_PASSWORD, () -> vault.openVault(VAULT_OM_OPEN_EXISTING, 0));
		vault.setVaultPassword("vault-pw");
		vault.openVault(VAULT_OM_OPEN_EXISTING, 0);
		assertEquals("VAULT-PLAIN", read("/v.txt", ""));
	}

	/** Keeps vaults in memory, by name, as an application's own storage might. */
	static class MemoryStorage extends DefaultCBVaultEventListener {
		final Map<String, byte[]> vaults = new HashMap<>();
		final Map<Long, String> open = new HashMap<>();
		final List<String> calls = new ArrayList<>();
		/**
		 * Handles start at 100 and are pre-incremented, so the first open gets 101.
		 */
		long next = 100;

		public void vaultOpen(CBVaultVaultOpenEvent e) {
			calls.add("open");
			// putIfAbsent keeps the bytes of a vault already held, which is what lets a reopen
			// find earlier data.
			vaults.putIfAbsent(e.vault, new byte[0]);
			e.vaultHandle = ++next;
			open.put(e.vaultHandle, e.vault);
		}

		public void vaultGetSize(CBVaultVaultGetSizeEvent e) {
			// Assumes the handle is open; a closed or unknown handle makes open.get return null
			// and the lookup throw.
			e.size = vaults.get(open.get(e.vaultHandle)).length;
		}

		public void vaultSetSize(CBVaultVaultSetSizeEvent e) {
			String n = open.get(e.vaultHandle);
			// Arrays.copyOf truncates or pads with zeros to the new size; the cast limits sizes to
			// int range.
			vaults.put(n, java.util.Arrays.copyOf(vaults.get(n), (int) e.newSize));
		}

		public void vaultRead(CBVaultVaultReadEvent e) {
			// Copies count bytes at offset from the stored array into the event's buffer.
			e.buffer.put(vaults.get(open.get(e.vaultHandle)), (int) e.offset, e.count);
		}

		public void vaultWrite(CBVaultVaultWriteEvent e) {
			// Writes only inside the current array, so the vault must set the size first; a write
			// past the end throws.
			e.buffer.get(vaults.get(open.get(e.vaultHandle)), (int) e.offset, e.count);
		}

		public void vaultFlush(CBVaultVaultFlushEvent e) {
			calls.add("flush");
		}

		public void vaultClose(CBVaultVaultCloseEvent e) {
			calls.add("close");
			open.remove(e.vaultHandle);
		}

		public void vaultDelete(CBVaultVaultDeleteEvent e) {
			calls.add("delete");
			vaults.remove(e.vault);
		}

		public void vaultGetParentSize(CBVaultVaultGetParentSizeEvent e) {
			// Reports 1 MiB (1048576 bytes) free, which the test adds to the vault size to predict
			// getPossibleSize.
			e.freeSpace = 1 << 20;
		}
	}

	@Test
	public void callbackModeKeepsTheVaultWithTheApplication() throws Exception {
		vault.closeVault();
		MemoryStorage storage = new MemoryStorage();
		vault.addCBVaultEventListener(storage);
		vault.setCallbackMode(true);
		vault.setVaultFile("memory-vault");
		vault.openVault(VAULT_OM_CREATE_NEW, 0);
		write("/m.txt", "in memory");
		assertEquals(vault.getVaultSize() + (1 << 20), vault.getPossibleSize());
		vault.closeVault();
		// After the close, the stored array is as long as the vault reported and no handle is left
		// open.
		assertEquals(vault.getVaultSize(), storage.vaults.get("memory-vault").length);
		assertTrue(storage.open.isEmpty());

		vault.openVault(VAULT_OM_OPEN_EXISTING, 0);
		assertEquals("in memory", read("/m.txt", ""));
		vault.closeVault();
		// CREATE_ALWAYS on an existing name goes through vaultDelete and gives an empty vault, so
		// the old file is gone.
		vault.openVault(VAULT_OM_CREATE_ALWAYS, 0);
		assertFalse(vault.fileExists("/m.txt"));
		assertTrue(storage.calls.containsAll(List.of("open", "flush", "close", "delete")));
		vault.closeVault();
		// A name that storage never held fails to open with VAULT_FILE_DOES_NOT_EXIST.
		assertFails(VAULT_ERR_VAULT_FILE_DOES_NOT_EXIST, () -> {
			vault.setVaultFile("other");
			vault.openVault(VAULT_OM_OPEN_EXISTING, 0);
		});
	}
}
