/*
 * Activates a product license from the console. It finds where the license file belongs, asks the
 * user for name, email and product key, and checks a non-trial key locally against signature keys.
 * It then downloads the license data from a web service into that file or into a supplied writer.
 * Last, it confirms the installed license through the base class and deletes the file if that
 * check fails. A reader must be supplied with setResponseReader before install runs, because every
 * prompt and the final keypress read from it.
 */
package prinevel;

import core.LicenseBase;
import core.LicenseLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/** Performs the activation process for a product 
 * tied to a given Product Key. Users should run this 
 * program and type in their product key to activate 
 * the component. 
 */
public class PrineVel2024LicenseInstaller extends LicenseBase {
    /**
     * Source of all user input. It stays null until setResponseReader is called.
     */
    private BufferedReader responseReader = null;
    /**
     * Where downloaded license lines go. When null, install writes to the file from getLicenseFile
     * instead.
     */
    private Writer licenseWriter = null;

    public static void main(String[] args) {
        PrineVel2024LicenseInstaller licenseInstaller = new PrineVel2024LicenseInstaller();
        licenseInstaller.setResponseReader (new InputStreamReader(System.in));
        licenseInstaller.install();
    }

    /** Provides a reader where user input is read from. */
    public void setResponseReader (Reader responseReader) {
        this.responseReader = new BufferedReader(responseReader);
    }

    /** Provides a writer to receive license data. If not specified, the license data will be saved to a file next to the product component. */
    public void setLicenseWriter (Writer licenseWriter) {
        this.licenseWriter = licenseWriter;
    }

    public String getLicenseFile() {
        // The class's own resource URL shows whether it was loaded from a jar or a directory,
        // which fixes where the license file goes.
        String className = (PrineVel2024LicenseInstaller.class).getName().replace('.', '/');
        String classJar =  ((PrineVel2024LicenseInstaller.class).getResource("/" + className + ".class")).getFile();
        int offset = 0;
        // The five characters of "file:" are skipped so the result is a plain path.
        if (classJar.startsWith("file:")) offset = 5;
        int idx = classJar.indexOf("!");
        String path = "";
        // Jar case: a resource URL such as file:/opt/app/lib/x.jar!/pkg/C.class is cut at the "!"
        // to give /opt/app/lib/x.jar, and the jar file name is then swapped for the license file
        // name.
        if (idx > -1) {
            classJar = classJar.substring(offset, idx);
            path = classJar.replaceAll("prinevel.jar", "CTJJV.lic");
        } else {
            // Directory case: the package path of the class file is removed, so the license sits
            // at the classpath root.
            classJar = classJar.substring(offset);
            path = classJar.replaceAll("/" + className + ".class", "/CTJJV.lic");
        }
        // Decoding turns escapes such as %20 back into characters, so a folder named "My%20Apps"
        // becomes "My Apps".
        return URLDecoder.decode(path);
    }

    /**
     * The outer finally runs on every return below, so the exit prompt is always shown.
     */
    public void install() {
        PrintWriter writer = null;
        BufferedReader reader = null;
        String url = null;

        File licenseFile = null;
        try {
            try {
                String path = getLicenseFile();
                licenseFile = new File(path);
            } catch (Exception ex) {
                System.out.println("Could not find prinevel.jar.");
                return;
            }

            // The base URL already carries a "?" query, so each urlParam result is joined with
            // "&".
            url = "http://licenses.example/lic/?prod=CTJJV";
            try {
                String nodeId = LicenseLib.LIC_GETNODEID();
                url += urlParam ("nodeid", nodeId);
                url += urlParam ("bld", "9194");

                System.out.println("Please enter your name and email address:");
                String name = promptInput ("Name");
                String email = promptInput ("Email Address");
                System.out.println();
                System.out.println("Please enter your Product Key:");
                System.out.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
                String key = promptInput ("Product Key");
                url += urlParam ("name", name);
                url += urlParam ("email", email);
                if (key.equalsIgnoreCase("TRIAL")) {
                    url += urlParam ("a", "trial");
                } else {
                    url += urlParam ("sno", key);
                    String access = "";
                    // The key arrays end in a zero byte for the license library. An acc array
                    // holding only that zero means no access code is known yet.
                    byte[] acc = (access + (char)0).getBytes();
                    byte[] priv = ("C1CkWByyUQlYotQW" + (char) 0).getBytes();
                    LicenseLib.transformKey(priv, (byte)("CTJJV".charAt(2)), (byte)("CTJJV".charAt(4)));
                    // The key the user typed is normalised in place by prepareKey before its
                    // length is checked.
                    byte[] dt = (key + (char) 0).getBytes();
                    LicenseLib.prepareKey(dt, 0);
                    String sdt = new String(dt);

                    int dtlen = sdt.trim().length();
                    if (dtlen < 7) throw new Exception ("You must enter a valid Product Key in order to continue.");

                    // keys starting with 'X' carry the access code in their last six characters
                    if (acc[0] == 0 && dt[0] == (byte)'X') {
                        // Example: for a trimmed key of length 10, acc receives bytes 4 to 9
                        // followed by a zero. keep receives bytes 1 to 3 followed by a zero, so
                        // the leading X and the code are removed.
                        acc = new byte[7];
                        System.arraycopy(dt, dtlen - 6, acc, 0, 6);
                        byte[] keep = new byte[dtlen-6];
                        keep[dtlen-7] = 0;
                        System.arraycopy(dt, 1, keep, 0, dtlen - 7);
                        // Dropping only the X keeps the subscription marker search working on the
                        // rest of the key.
                        if (sdt.length() >= 1) sdt = sdt.substring(1);
                        dt = keep;
                    }
                    boolean usesSubs = false;
                    // Any of these three markers means the key needs a subscription access code.
                    if (sdt.indexOf("1SUBR") > -1 || sdt.indexOf("SSUBR") > -1 || sdt.indexOf("CSUBR") > -1) usesSubs = true;
                    if (usesSubs) {
                        if (acc[0] == 0) {
                            System.out.println("Please enter the Subscription Access Code you received when you purchased the product:");
                            // The code typed here is also sent to the server as the key parameter.
                            String accStr = promptInput ("Access Code");
                            url += urlParam ("key", accStr);
                            acc = (accStr + (char)0).getBytes();
                            LicenseLib.prepareKey(acc, 0);
                        }
                        byte[] pubs = ("Aredcarpetsub045" + (char) 0).getBytes();
                        LicenseLib.transformKey(pubs, (byte) 85, (byte) 82);
                        // If the key does not verify against the subscription key, usesSubs is
                        // cleared and the key goes through the standard checks instead.
                        if (LicenseLib.LIC_VERSIG(dt, new byte[]{}, acc, pubs) != 0) usesSubs = false;
                    }
                    int sig = 0;
                    if (!usesSubs) {
                        // The checks run in order, and each one runs only while every earlier
                        // result is zero. The first non-zero result is shown as a letter, for
                        // example 2 becomes 'C'.
                        sig = LicenseLib.LIC_VERSIG(dt, new byte[]{}, acc, priv);
                        if (sig == 0) sig = LicenseLib.LIC_CHECK_DTKEY_VERSION (dt, 'J');
                        if (sig == 0) {
                            sig = LicenseLib.LIC_CHECK_DTKEY_BLDDATE (dt, 9194);
                            if (sig != 0) throw new Exception("Product key is only valid for use with builds " + LicenseLib.LIC_DATE_TO_BUILD_NUM(dt) + " and earlier, but the current build is 9194 [code: " + (char) ('A'+sig) + " nodeid: " + nodeId + "].");
                        }
                        if (sig != 0) {
                            throw new Exception("Invalid product key [code: " + (char) ('A'+sig) + " nodeid: " + nodeId + "].");
                        }
                    }
                    // A validated key asks the server to set the license. A trial key skips all of
                    // the local checks.
                    url += urlParam ("a", "xset");
                    url += urlParam ("rtk", "true");
                }
            } catch (Exception ex) {
                System.out.println("Error validating user input: " + ex.getMessage());
                System.out.println("Contact support@licenses.example for further help.");
                return;
            }
            try {
                System.out.println();
                System.out.println("Downloading license data...");
                // Both the success path and the manual-activation message use the URL without
                // setup=true.
                URL licUrl = new URL(url + urlParam("setup", "true"));
                reader = new BufferedReader(new InputStreamReader(licUrl.openStream()));

                if (licenseWriter == null) {
                    writer = new PrintWriter(new FileWriter(licenseFile));
                } else {
                    writer = new PrintWriter (licenseWriter);
                }
                String buffer = null;
                StringBuffer sb = new StringBuffer();
                // Each line is written out unchanged and also collected with a CRLF in front, so a
                // non-empty sb always starts with a line break.
                while ((buffer = reader.readLine()) != null) {
                    writer.println(buffer);
                    sb.append ("\r\n");
                    sb.append (buffer);
                }
                System.out.println("Verifying license data...");
                // a response without registry data is an error: skip leading whitespace,
                // take the first line, and report the remaining text
                if (sb.length() > 0 && sb.indexOf("REGEDIT4") == -1) {
                    char c = sb.charAt(0);
                    int start = 0;
                    while (c == '\r' || c == '\n' || c == '\t' || c == ' ') c = sb.charAt(++start);
                    int end = start;
                    while (c != '\r' && c != '\n') c = sb.charAt(++end);
                    url = sb.substring(start, end);
                    while (c == '\r' || c == '\n') c = sb.charAt(++end);
                    buffer = sb.substring(end);
                    throw new Exception(buffer);
                }
            } catch (Exception ex) {
                System.out.println("Error downloading license: " + ex.getMessage());
                System.out.println("\r\nPlease try to activate manually by going to: ");
                System.out.println(url);
                System.out.println("Contact support@licenses.example for further help.");
                return;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex2) {}
                } 
                // Flushing and closing here puts the license on disk before checkMachineKey reads
                // it.
                if (writer != null) {
                    writer.flush ();
                    writer.close ();
                }
            }
            int[] err = new int[1];
            String[] errstr = new String[1];
            try {
                // err and errstr are one-element arrays that the check fills with its error
                // details.
                LicenseBase.checkMachineKey (-1, null, err, errstr, false);
                System.out.println ("License installation succeeded.");
            } catch (Exception ex) {
                char code = (char)(err[0] + 'A');
                System.out.println ("License verification failed [code: " + code + "]. Please try again.");
                System.out.println ("Contact support@licenses.example for further help.");
                // A failed check removes the license file even when the data went to a supplied
                // writer.
                if (licenseFile.exists()) licenseFile.delete();
            }
        } finally {
            System.out.println ();
            System.out.println ("Press any key to exit...");
            try {
                // Waiting for one character keeps a console window open until the user responds.
                responseReader.read();
            } catch (IOException ex2) {}
        }
    }

    private String promptInput (String prompt) throws IOException {
        System.out.print(prompt + ": ");
        // Returns null at end of input, and the caller's calls on that result then fail.
        return responseReader.readLine();
    }

    private String urlParam (String name, String value) throws IOException {
        // The value is encoded as UTF-8, so "a b@c" becomes "a+b%40c". The name is added as given.
        return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
    }
}
