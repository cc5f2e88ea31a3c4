// Example: keeps disk files in a vault. Run after the build (see README):
//   java -cp target/classes -Djava.library.path=target/native Example.java VAULT FILE...
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import prinevel.CBVault;
import prinevel.Constants;
import prinevel.PrineVelStream;

/**
 * Usage: the first argument is the vault container and each further argument is a disk file to
 * store; fewer than two arguments print the usage and exit with status 2 before any vault is
 * touched.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: Example VAULT FILE...");
			System.exit(2);
		}
		CBVault vault = new CBVault();
		vault.setVaultFile(args[0]);
		vault.setPathSeparator(Constants.VAULT_PSC_SLASH);
		// OPEN_ALWAYS opens the container when it exists and creates it otherwise, so the first
		// run and later runs take the same path.
		vault.openVault(Constants.VAULT_OM_OPEN_ALWAYS, 0);
		for (int i = 1; i < args.length; i++)
			vault.copyToVault(args[i], "/files", "", 0, 0, "", 0, 0, Constants.VAULT_CFF_OVERWRITE_ALL);

		System.out.println("Files in " + args[0] + ":/files");
		long search = vault.findFirst("/files/*", Constants.VAULT_FATTR_ANY_FILE, 0);
		// A do-while because findFirst already stands on the first match; findNext then moves on
		// until it returns false.
		do {
			System.out.println("  " + vault.getSearchResultName(search) + "  " + vault.getSearchResultSize(search) + " bytes");
		} while (vault.findNext(search));
		vault.findClose(search);

		// The vault path is rebuilt from the first file's base name, since that is the name the
		// copy gave it inside /files.
		String first = "/files/" + new File(args[1]).getName();
		// try-with-resources closes the vault stream before closeVault runs below.
		try (PrineVelStream stream = vault.openFile(first, Constants.VAULT_FOM_OPEN_EXISTING, false, false, "")) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream.getInputStream()));
			// readLine returns null for an empty file, so such a file prints "null".
			System.out.println("First line of " + first + ": " + reader.readLine());
		}
		vault.closeVault();
	}
}
