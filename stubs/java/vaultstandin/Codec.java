// Part of the stand-in for the native vault library (see README): compression and encryption of
// a file's data (and of the vault's content), by the VAULT_CM_* and VAULT_EM_* methods.
package vaultstandin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import static prinevel.Constants.*;

class Codec {
	static final int SALT = 16, CHECK = 32, IV = 16, ITERATIONS = 2000;
	static final SecureRandom random = new SecureRandom();

	/** Packs data as a flag byte (1: compressed, 0: kept as it is, when it would not shrink) and the data. */
	static byte[] compress(Vault v, int method, int level, byte[] plain) {
		byte[] out = null;
		if (method == VAULT_CM_DEFAULT || method == VAULT_CM_ZLIB) {
			Deflater d = new Deflater(method == VAULT_CM_ZLIB && level >= 0 && level <= 9 ? level : Deflater.DEFAULT_COMPRESSION);
			d.setInput(plain);
			d.finish();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			while (!d.finished()) b.write(chunk, 0, d.deflate(chunk));
			d.end();
			out = b.toByteArray();
		} else if (method == VAULT_CM_RLE) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 0; i < plain.length;) {
				int run = 1;
				while (i + run < plain.length && run < 255 && plain[i + run] == plain[i]) run++;
				b.write(run);
				b.write(plain[i]);
				i += run;
			}
			out = b.toByteArray();
		} else if (method == VAULT_CM_CUSTOM && plain.length > 0) {
			ByteBuffer o = ByteBuffer.allocate(plain.length);
			int[] size = {o.capacity()}, rc = {0};
			v.inst.fireDataCompress(ByteBuffer.wrap(plain.clone()), plain.length, o, size, level, rc);
			v.check(rc);
			if (size[0] > 0 && size[0] < plain.length) out = Arrays.copyOf(o.array(), size[0]);
		}
		boolean packed = out != null && out.length < plain.length;
		byte[] data = packed ? out : plain;
		byte[] r = new byte[data.length + 1];
		r[0] = (byte) (packed ? 1 : 0);
		System.arraycopy(data, 0, r, 1, data.length);
		return r;
	}

	static byte[] decompress(Vault v, int method, byte[] packed, long size) {
		byte[] in = Arrays.copyOfRange(packed, 1, packed.length);
		if (packed[0] == 0) return in;
		byte[] out = new byte[(int) size];
		int n = 0;
		if (method == VAULT_CM_DEFAULT || method == VAULT_CM_ZLIB) {
			Inflater inf = new Inflater();
			inf.setInput(in);
			try {
				n = inf.inflate(out);
			} catch (DataFormatException e) {
				n = -1;
			}
			inf.end();
		} else if (method == VAULT_CM_RLE) {
			for (int i = 0; i + 1 < in.length && n >= 0; i += 2)
				for (int k = 0; k < (in[i] & 0xFF); k++) {
					if (n == out.length) { n = -1; break; }
					out[n++] = in[i + 1];
				}
		} else if (method == VAULT_CM_CUSTOM) {
			int[] outSize = {out.length}, rc = {0};
			ByteBuffer o = ByteBuffer.wrap(out);
			v.inst.fireDataDecompress(ByteBuffer.wrap(in), in.length, o, outSize, rc);
			v.check(rc);
			n = outSize[0];
		}
		if (n != size) throw v.fail(VAULT_ERR_BAD_COMPRESSED_DATA, "The compressed data is damaged.");
		return out;
	}

	/** Key length in bytes: 32 for the built-in methods, 32, 64 or 128 for the custom ones. */
	static int keyLength(int method) {
		return method <= VAULT_EM_XTS_AES256_PBKDF2_HMAC_SHA256 ? 32 : 32 << ((method & 31) - 3);
	}

	static boolean builtIn(int method) {
		return method == VAULT_EM_DEFAULT || method == VAULT_EM_XTS_AES256_PBKDF2_HMAC_SHA256;
	}

	/**
	 * Returns the key and the password check for a method: PBKDF2-HMAC-SHA256 for the built-in and
	 * the CUSTOM…_PBKDF2… methods, the KeyDerive and HashCalculate handlers for …_CUSTOM_KEY_DERIVE,
	 * and the password itself (checked by its SHA-256 with the salt) for …_DIRECT_KEY.
	 */
	static byte[][] keys(Vault v, int method, String password, byte[] salt) {
		byte[] pw = password.getBytes(StandardCharsets.UTF_8);
		int len = keyLength(method);
		try {
			if (method >= VAULT_EM_CUSTOM256_DIRECT_KEY) {
				byte[] key = Arrays.copyOf(pw, len);
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				md.update(salt);
				return new byte[][] {key, md.digest(key)};
			}
			if (method >= VAULT_EM_CUSTOM256_CUSTOM_KEY_DERIVE) {
				ByteBuffer key = ByteBuffer.allocate(len), hash = ByteBuffer.allocate(CHECK);
				int[] rc = {0};
				v.inst.fireKeyDerive(ByteBuffer.wrap(pw), pw.length, ByteBuffer.wrap(salt), salt.length, key, len, rc);
				v.check(rc);
				v.inst.fireHashCalculate(ByteBuffer.wrap(pw), pw.length, ByteBuffer.wrap(salt), salt.length, hash, CHECK, rc);
				v.check(rc);
				return new byte[][] {key.array(), hash.array()};
			}
			SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			byte[] k = f.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, (len + CHECK) * 8)).getEncoded();
			return new byte[][] {Arrays.copyOf(k, len), Arrays.copyOfRange(k, len, len + CHECK)};
		} catch (java.security.GeneralSecurityException e) {
			throw v.fail(VAULT_ERR_EXTERNAL_ERROR, e.getMessage());
		}
	}

	/** Encrypted data: salt, password check, IV, then the cipher text. */
	static byte[] encrypt(Vault v, int method, String password, byte[] data) {
		byte[] salt = new byte[SALT], iv = new byte[IV];
		random.nextBytes(salt);
		random.nextBytes(iv);
		byte[][] k = keys(v, method, password, salt);
		byte[] body = cipher(v, method, true, k[0], salt, iv, data);
		ByteBuffer r = ByteBuffer.allocate(SALT + CHECK + IV + body.length);
		return r.put(salt).put(k[1]).put(iv).put(body).array();
	}

	static boolean checkPassword(Vault v, int method, String password, byte[] stored) {
		byte[] salt = Arrays.copyOf(stored, SALT);
		return MessageDigest.isEqual(keys(v, method, password, salt)[1], Arrays.copyOfRange(stored, SALT, SALT + CHECK));
	}

	static byte[] decrypt(Vault v, int method, String password, byte[] stored) {
		byte[] salt = Arrays.copyOf(stored, SALT);
		byte[][] k = keys(v, method, password, salt);
		if (!MessageDigest.isEqual(k[1], Arrays.copyOfRange(stored, SALT, SALT + CHECK))) throw v.fail(VAULT_ERR_INVALID_PASSWORD, "The password is not valid.");
		byte[] iv = Arrays.copyOfRange(stored, SALT + CHECK, SALT + CHECK + IV);
		return cipher(v, method, false, k[0], salt, iv, Arrays.copyOfRange(stored, SALT + CHECK + IV, stored.length));
	}

	/** AES-256 through javax.crypto for the built-in methods; the DataEncrypt and DataDecrypt handlers for the custom ones. */
	static byte[] cipher(Vault v, int method, boolean encrypt, byte[] key, byte[] salt, byte[] iv, byte[] data) {
		if (builtIn(method)) {
			try {
				// This stub uses AES-256 in CBC mode with PKCS5 padding; the library's XTS_AES256
				// method, as named, uses the XTS mode of AES.
				Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
				c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
				return c.doFinal(data);
			} catch (java.security.GeneralSecurityException e) {
				throw v.fail(VAULT_ERR_INVALID_PASSWORD, e.getMessage());
			}
		}
		ByteBuffer b = ByteBuffer.wrap(data.clone());
		int[] rc = {0};
		if (encrypt) v.inst.fireDataEncrypt(ByteBuffer.wrap(key), key.length, ByteBuffer.wrap(salt), salt.length, ByteBuffer.wrap(iv), iv.length, b, data.length, rc);
		else v.inst.fireDataDecrypt(ByteBuffer.wrap(key), key.length, ByteBuffer.wrap(salt), salt.length, ByteBuffer.wrap(iv), iv.length, b, data.length, rc);
		v.check(rc);
		return b.array();
	}
}
