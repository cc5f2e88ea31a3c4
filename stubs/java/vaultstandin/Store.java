// Part of the stand-in for the native vault library (see README): where the container lives,
// a file on the disk or, in callback mode, wherever the application's Vault* handlers keep it.
package vaultstandin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

import static prinevel.Constants.*;

abstract class Store {
	final Vault v;

	Store(Vault v) {
		this.v = v;
	}

	abstract long length();

	abstract byte[] read();

	/** Writes the image at the start of the container and sets the container's size. */
	abstract void write(byte[] image, long size);

	/** The room still free where the container lives. */
	abstract long parentFree();

	abstract Date lastWrite();

	abstract void close();

	/** Opens the store for the vault's file by the VAULT_OM_* mode. */
	static Store open(Vault v, int mode) {
		return v.callbackMode ? new Callback(v, mode) : new Disk(v, mode);
	}

	static class Disk extends Store {
		final File file;
		RandomAccessFile raf;

		Disk(Vault v, int mode) {
			super(v);
			file = new File(v.vaultFile);
			if (mode == VAULT_OM_CREATE_NEW && file.exists()) throw v.fail(VAULT_ERR_VAULT_FILE_ALREADY_EXISTS, "The vault file already exists.");
			if ((mode == VAULT_OM_OPEN_EXISTING || v.writeProtected) && !file.exists()) throw v.fail(VAULT_ERR_VAULT_FILE_DOES_NOT_EXIST, "The vault file does not exist.");
			if (mode == VAULT_OM_CREATE_ALWAYS && file.exists() && !file.delete()) throw v.fail(VAULT_ERR_FILE_ACCESS_DENIED, "The vault file can't be replaced.");
			try {
				raf = new RandomAccessFile(file, v.writeProtected ? "r" : "rw");
			} catch (IOException e) {
				throw v.fail(VAULT_ERR_FILE_ACCESS_DENIED, e.getMessage());
			}
		}

		long length() {
			return file.length();
		}

		byte[] read() {
			try {
				byte[] b = new byte[(int) raf.length()];
				raf.seek(0);
				raf.readFully(b);
				return b;
			} catch (IOException e) {
				throw v.fail(VAULT_ERR_EXTERNAL_ERROR, e.getMessage());
			}
		}

		void write(byte[] image, long size) {
			try {
				raf.setLength(size);
				raf.seek(0);
				raf.write(image);
			} catch (IOException e) {
				throw v.fail(VAULT_ERR_EXTERNAL_ERROR, e.getMessage());
			}
		}

		long parentFree() {
			return file.getAbsoluteFile().getParentFile().getUsableSpace();
		}

		Date lastWrite() {
			return new Date(file.lastModified());
		}

		void close() {
			try {
				raf.close();
			} catch (IOException e) {
				throw v.fail(VAULT_ERR_EXTERNAL_ERROR, e.getMessage());
			}
		}
	}

	/** Callback mode: every access goes through the application's Vault* event handlers. */
	static class Callback extends Store {
		long handle;

		Callback(Vault v, int mode) {
			super(v);
			int[] rc = {0};
			if (mode == VAULT_OM_CREATE_ALWAYS) {
				v.inst.fireVaultDelete(v.vaultFile, rc);
				v.check(rc);
			}
			long[] h = {0};
			boolean[] ro = {v.writeProtected};
			v.inst.fireVaultOpen(v.vaultFile, h, mode, ro, rc);
			v.check(rc);
			handle = h[0];
			v.writeProtected = ro[0];
			long len = length();
			if (mode == VAULT_OM_CREATE_NEW && len > 0 || mode == VAULT_OM_OPEN_EXISTING && len == 0) {
				close();
				throw v.fail(len > 0 ? VAULT_ERR_VAULT_FILE_ALREADY_EXISTS : VAULT_ERR_VAULT_FILE_DOES_NOT_EXIST, "The vault " + (len > 0 ? "already exists." : "does not exist."));
			}
		}

		long length() {
			long[] size = {0};
			int[] rc = {0};
			v.inst.fireVaultGetSize(handle, size, rc);
			v.check(rc);
			return size[0];
		}

		byte[] read() {
			ByteBuffer b = ByteBuffer.allocate((int) length());
			int[] rc = {0};
			v.inst.fireVaultRead(handle, 0, b, b.capacity(), rc);
			v.check(rc);
			return b.array();
		}

		void write(byte[] image, long size) {
			int[] rc = {0};
			v.inst.fireVaultSetSize(handle, size, rc);
			v.check(rc);
			v.inst.fireVaultWrite(handle, 0, ByteBuffer.wrap(image), image.length, rc);
			v.check(rc);
			v.inst.fireVaultFlush(handle, rc);
			v.check(rc);
		}

		long parentFree() {
			long[] free = {0};
			int[] rc = {0};
			v.inst.fireVaultGetParentSize(v.vaultFile, handle, free, rc);
			v.check(rc);
			return free[0];
		}

		Date lastWrite() {
			return new Date();
		}

		void close() {
			int[] rc = {0};
			v.inst.fireVaultClose(handle, rc);
			v.check(rc);
		}
	}
}
