package core;

// Concrete stream over a native vault stream handle.

public class VaultStream extends CCBFSVaultBaseStream {
	/**
	 * Package-private, so only code in core can wrap a raw native handle.
	 */
	VaultStream(long h) {
		super(h);
	}
}
