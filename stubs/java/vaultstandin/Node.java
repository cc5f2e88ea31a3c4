// Part of the stand-in for the native vault library (see README): a file, folder or link in the
// vault's tree, with its stored (compressed, encrypted) data, times and tags.
package vaultstandin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import static prinevel.Constants.*;

class Node {
	/** A tag: raw ones have an empty name and type VAULT_TDT_RAWDATA, named ones a name and a type. */
	static class Tag {
		int id;
		String name;
		int type;
		byte[] data;

		Tag(int id, String name, int type, byte[] data) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.data = data;
		}
	}

	String name;
	boolean dir;
	int userAttributes;
	Date created = new Date(), modified = created, accessed = created;
	String link = "";
	int compression, level, encryption;
	long size;
	byte[] stored = new byte[0];
	boolean damaged;
	final List<Tag> tags = new ArrayList<>();
	final List<Node> children = new ArrayList<>();
	Node parent;

	Node(String name, boolean dir) {
		this.name = name;
		this.dir = dir;
	}

	boolean isLink() {
		return link.length() > 0;
	}

	int attributes() {
		return userAttributes | (dir ? VAULT_FATTR_DIRECTORY : VAULT_FATTR_FILE) | (compression != VAULT_CM_NONE ? VAULT_FATTR_COMPRESSED : 0)
				| (encryption != VAULT_EM_NONE ? VAULT_FATTR_ENCRYPTED : 0) | (isLink() ? VAULT_FATTR_SYMLINK : 0);
	}

	Node child(String n, boolean caseSensitive) {
		for (Node c : children) if (caseSensitive ? c.name.equals(n) : c.name.equalsIgnoreCase(n)) return c;
		return null;
	}

	void add(Node c) {
		c.parent = this;
		children.add(c);
	}

	/** All nodes below this one, depth first. */
	void collect(List<Node> out) {
		for (Node c : children) {
			out.add(c);
			c.collect(out);
		}
	}

	static int crc(byte[] b) {
		CRC32 c = new CRC32();
		c.update(b);
		return (int) c.getValue();
	}

	/** Writes the metadata: everything but the data and the children. */
	void writeMeta(DataOutputStream out) throws IOException {
		out.writeUTF(name);
		out.writeBoolean(dir);
		out.writeInt(userAttributes);
		out.writeLong(created.getTime());
		out.writeLong(modified.getTime());
		out.writeLong(accessed.getTime());
		out.writeUTF(link);
		out.writeInt(compression);
		out.writeInt(level);
		out.writeInt(encryption);
		out.writeLong(size);
		out.writeInt(tags.size());
		for (Tag t : tags) {
			out.writeInt(t.id);
			out.writeUTF(t.name);
			out.writeInt(t.type);
			out.writeInt(t.data.length);
			out.write(t.data);
		}
	}

	void write(DataOutputStream out) throws IOException {
		writeMeta(out);
		out.writeInt(crc(stored));
		out.writeInt(stored.length);
		out.write(stored);
		out.writeInt(children.size());
		for (Node c : children) c.write(out);
	}

	/** Reads a node and its children; a file whose checksum does not match is marked damaged. */
	static Node read(DataInputStream in) throws IOException {
		Node n = new Node(in.readUTF(), in.readBoolean());
		n.userAttributes = in.readInt();
		n.created = new Date(in.readLong());
		n.modified = new Date(in.readLong());
		n.accessed = new Date(in.readLong());
		n.link = in.readUTF();
		n.compression = in.readInt();
		n.level = in.readInt();
		n.encryption = in.readInt();
		n.size = in.readLong();
		for (int i = in.readInt(); i > 0; i--) {
			int id = in.readInt();
			String name = in.readUTF();
			int type = in.readInt();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			n.tags.add(new Tag(id, name, type, data));
		}
		int crc = in.readInt();
		n.stored = new byte[in.readInt()];
		in.readFully(n.stored);
		n.damaged = crc != crc(n.stored);
		for (int i = in.readInt(); i > 0; i--) n.add(read(in));
		return n;
	}
}
