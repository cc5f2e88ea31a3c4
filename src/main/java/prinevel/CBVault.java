/*
 * Wraps one core vault object behind an Android-facing bean. The constructor creates the core with
 * this instance as its callback listener, writes a fixed set of defaults and sets the initialized
 * flag once creation succeeds. Property getters read the core directly, while setters and
 * operation wrappers turn CoreException into PrineVelException; each operation wrapper calls
 * checkLicense only while initialized is false. The core calls back through the fire methods,
 * which copy values into event objects, call the single registered listener and copy the handler's
 * changes back into the core's one-element arrays. License messages can show a dialog through
 * showLicenseDialog using the stored Context, which checkLicense clears afterwards.
 */
package prinevel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import core.CCBVault;
import core.CoreException;
import core.CoreListener;
import core.LicenseVerifier;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, but eventListener and cachedText are transient, so after deserialization they hold
 * their default null and no listener is attached until addCBVaultEventListener is called again.
 */
public class CBVault implements CoreListener, Serializable {
  private transient String cachedText = null;
  
  /**
   * The text comes from AboutPropertyEditor; the matching setter's body is empty, so the value
   * cannot be changed through this bean.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String versionNumber) {}
  
  /**
   * Set once by the constructor and passed both to the core at creation and to the runtime key
   * check in checkLicense; setVaultFile writes only to the core and does not update this field.
   */
  private String vaultPath;
  /**
   * Used only to build the license dialog. While it is null no dialog can be built, so
   * checkLicense rethrows and fireTrialLicMsgForAndroid answers 0. checkLicense sets it to null in
   * its finally block whatever the outcome.
   */
  private Context context;

  /**
   * The shorter constructors all delegate to the two-argument one, passing null for the Context or
   * path they omit.
   */
  public CBVault() { this(null, null); }
  public CBVault(Context context) { this(context, null); }
  public CBVault(String vaultFile) { this(null, vaultFile); }
  /**
   * Field initializers for vault, eventListener and initialized run before this body, so the
   * values assigned here are the ones that remain after construction.
   */
  public CBVault(Context context, String vaultFile) {
    vaultPath = vaultFile;
    this.context = context;
    try {
      // This instance is passed in both leading argument positions; because it implements
      // CoreListener, the core reaches the fire methods below through it.
      vault = new CCBVault(this, this, vaultPath);
      // Setting the flag as soon as the core exists means the wrappers call checkLicense only when
      // construction left it false.
      initialized = true;
      // enabled stays true while the defaults below are written and is set to false again once the
      // try block ends.
      vault.enabled = true;
      // FIPS mode is requested only when the core reports support, and is switched on exactly when
      // the constructing thread has a Looper, as the Android main thread does.
      if (vault.supportsFips()) vault.setFipsMode(Looper.myLooper() != null);
      vault.setDefaultCharset("PrineVel");
      vault.setDefaultEncoding("9194");
      // Defaults written in this block: auto-compact at 25, 4096-byte pages, the _NONE constants
      // for file compression, file encryption and vault encryption, empty passwords, an empty
      // vault file name and 0 for both the maximum and the minimum vault size.
      vault.setAutoCompactAt(25);
      vault.setCallbackMode(false);
      vault.setCaseSensitive(false);
      vault.setDefaultFileAccessPassword("");
      vault.setDefaultFileCompression(Constants.VAULT_CM_NONE);
      vault.setDefaultFileCreatePassword("");
      vault.setDefaultFileEncryption(Constants.VAULT_EM_NONE);
      vault.setLogo("CBFS Vault");
      vault.setPageSize(4096);
      // The backslash is the default path separator.
      vault.setPathSeparator(Constants.VAULT_PSC_BACKSLASH);
      vault.setReadOnly(false);
      vault.setTag(0L);
      vault.setUseAccessTime(false);
      vault.setUseSystemCache(true);
      vault.setVaultEncryption(Constants.VAULT_EM_NONE);
      // The core's vault file name is set to the empty string even when a path was given, because
      // the path reached the core through its constructor argument instead.
      vault.setVaultFile("");
      vault.setVaultPassword("");
      vault.setVaultSizeMax(0L);
      vault.setVaultSizeMin(0L);
    }
    catch (CoreException e) { }
    // Runs after the try block whether or not configuration finished, so enabled is false once
    // construction returns.
    vault.enabled = false;
  }
  
  /**
   * The single core object that every getter, setter, operation and fire method delegates to; only
   * the constructor assigns it.
   */
  private CCBVault vault = null;
  /**
   * Holds at most one listener. Each fire method returns at once while this is null, which leaves
   * the core's array values as the core passed them.
   */
  private transient CBVaultEventListener eventListener = null;
  
  /**
   * Property getters call the core directly, without the license check and without wrapping
   * exceptions. Setters wrap CoreException in PrineVelException tagged "CBVault".
   */
  public boolean isActive() { return vault.isActive(); }
    
  /**
   * Returns whatever the core holds, including the constructor defaults; for example, this reads
   * 25 until setAutoCompactAt writes another value.
   */
  public int getAutoCompactAt() { return vault.getAutoCompactAt();  }
  /**
   * The value is passed to the core without any range check, so the core alone decides which
   * values it rejects with a CoreException.
   */
  public void setAutoCompactAt(int value) throws PrineVelException {
    try {
      vault.setAutoCompactAt(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * The constructor set this to false, so the value read here is false unless setCallbackMode has
   * written something else.
   */
  public boolean isCallbackMode() { return vault.isCallbackMode();  }
  public void setCallbackMode(boolean value) throws PrineVelException {
    try {
      vault.setCallbackMode(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * Reads the vault-wide flag, which the constructor set to false; fileMatchesMask does not
   * consult it and takes its own caseSensitive argument.
   */
  public boolean isCaseSensitive() { return vault.isCaseSensitive();  }
  public void setCaseSensitive(boolean value) throws PrineVelException {
    try {
      vault.setCaseSensitive(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * The constructor set both default file passwords to the empty string; these accessors just read
   * and write the core's copies.
   */
  public String getDefaultFileAccessPassword() { return vault.getDefaultFileAccessPassword();  }
  public void setDefaultFileAccessPassword(String value) throws PrineVelException {
    try {
      vault.setDefaultFileAccessPassword(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * Returns the int constant the core holds; the constructor wrote VAULT_CM_NONE.
   */
  public int getDefaultFileCompression() { return vault.getDefaultFileCompression();  }
  public void setDefaultFileCompression(int value) throws PrineVelException {
    try {
      vault.setDefaultFileCompression(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  public String getDefaultFileCreatePassword() { return vault.getDefaultFileCreatePassword();  }
  public void setDefaultFileCreatePassword(String value) throws PrineVelException {
    try {
      vault.setDefaultFileCreatePassword(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * Returns the int constant the core holds; the constructor wrote VAULT_EM_NONE.
   */
  public int getDefaultFileEncryption() { return vault.getDefaultFileEncryption();  }
  public void setDefaultFileEncryption(int value) throws PrineVelException {
    try {
      vault.setDefaultFileEncryption(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Read-only: there is no setter, and the value comes from the core's isCorrupted without the
   * license gate.
   */
  public boolean isIsCorrupted() { return vault.isCorrupted();  }
    
  /**
   * Read-only and taken directly from the core, with no license gate or exception wrapping.
   */
  public Date getLastWriteTime() { return vault.getLastWriteTime();  }
    
  /**
   * The constructor wrote a fixed logo string; this reads back whatever the core stores now.
   */
  public String getLogo() { return vault.getLogo();  }
  public void setLogo(String value) throws PrineVelException {
    try {
      vault.setLogo(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * Reads 4096 until setPageSize changes it, since the constructor wrote that value.
   */
  public int getPageSize() { return vault.getPageSize();  }
  public void setPageSize(int value) throws PrineVelException {
    try {
      vault.setPageSize(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * Returns the int constant the core holds; the constructor wrote VAULT_PSC_BACKSLASH.
   */
  public int getPathSeparator() { return vault.getPathSeparator();  }
  public void setPathSeparator(int value) throws PrineVelException {
    try {
      vault.setPathSeparator(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * Read-only values computed by the core; neither has a setter here.
   */
  public long getPossibleFreeSpace() { return vault.getPossibleFreeSpace();  }
    
  public long getPossibleSize() { return vault.getPossibleSize();  }
    
  /**
   * The constructor set this to false; setReadOnly writes the core's flag directly.
   */
  public boolean isReadOnly() { return vault.isReadOnly();  }
  public void setReadOnly(boolean value) throws PrineVelException {
    try {
      vault.setReadOnly(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * A free long value held by the core; the constructor set it to 0.
   */
  public long getTag() { return vault.getTag();  }
  public void setTag(long value) throws PrineVelException {
    try {
      vault.setTag(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * The constructor wrote false for access-time use and true for the system cache.
   */
  public boolean isUseAccessTime() { return vault.isUseAccessTime();  }
  public void setUseAccessTime(boolean value) throws PrineVelException {
    try {
      vault.setUseAccessTime(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  public boolean isUseSystemCache() { return vault.isUseSystemCache();  }
  public void setUseSystemCache(boolean value) throws PrineVelException {
    try {
      vault.setUseSystemCache(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * Vault-wide encryption constant; updateVaultEncryption is the operation that changes encryption
   * with passwords, while this setter only writes the property.
   */
  public int getVaultEncryption() { return vault.getVaultEncryption();  }
  public void setVaultEncryption(int value) throws PrineVelException {
    try {
      vault.setVaultEncryption(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * Returns the core's file name, which the constructor set to the empty string; it is separate
   * from the vaultPath field.
   */
  public String getVaultFile() { return vault.getVaultFile();  }
  public void setVaultFile(String value) throws PrineVelException {
    try {
      vault.setVaultFile(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * Read-only, computed by the core.
   */
  public long getVaultFreeSpace() { return vault.getVaultFreeSpace();  }
  /**
   * Returns the password string the core holds; the constructor set it to empty.
   */
  public String getVaultPassword() { return vault.getVaultPassword();  }
  public void setVaultPassword(String value) throws PrineVelException {
    try {
      vault.setVaultPassword(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * Unlike getPossibleSize, this value has a setter that writes straight to the core.
   */
  public long getVaultSize() { return vault.getVaultSize();  }
  public void setVaultSize(long value) throws PrineVelException {
    try {
      vault.setVaultSize(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * Both size limits start at 0, as the constructor wrote them.
   */
  public long getVaultSizeMax() { return vault.getVaultSizeMax();  }
  public void setVaultSizeMax(long value) throws PrineVelException {
    try {
      vault.setVaultSizeMax(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  public long getVaultSizeMin() { return vault.getVaultSizeMin();  }
  public void setVaultSizeMin(long value) throws PrineVelException {
    try {
      vault.setVaultSizeMin(value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
    
  /**
   * An int state value from the core with no setter; its meaning is defined by the core.
   */
  public int getVaultState() { return vault.getVaultState();  }    
    
  /**
   * Both accessors go straight to the core; the setter declares no checked exception and does not
   * touch the initialized flag.
   */
  public String getRuntimeLicense() { return vault.getRuntimeLicense();  }
  public void setRuntimeLicense(String key) { vault.setRuntimeLicense(key);  }
  
  /**
   * Gate for checkLicense in every operation wrapper. The constructor, checkLicense after a
   * dialog, each wrapper after a check that returns, and fireTrialLicMsgForAndroid after a dialog
   * all set it to true; nothing in this class sets it back to false.
   */
  private boolean initialized = false;
  /**
   * Asks LicenseVerifier to validate the runtime key for this class and vault path. A
   * RuntimeException is logged and then rethrown, unless a Context is present and the message
   * contains neither marker, in which case a dialog is shown and the check counts as done.
   */
  private void checkLicense(){
    try {
      LicenseVerifier.checkRuntimeKey(1, CBVault.class, vaultPath);
    } catch (RuntimeException ex) {
      // Logging comes before any decision, so the message is recorded even on the paths that
      // rethrow.
      android.util.Log.e("CBFS Vault 2024", ex.getMessage());
      // Without a Context no dialog can be built, so the failure reaches the caller as an
      // unchecked exception, which the wrappers do not catch.
      if (context == null) throw ex;
      // A message containing either marker is rethrown even when a dialog could have been shown.
      if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) throw ex;

      String s = "CBFS Vault 2024 (CBVault component).\r\n";
      s = s + "This application uses an evaluation version of the component. ";
      s = s + "You may test it for a period of 30 days as specified in the Licensing ";
      s = s + "Agreement.  Further use requires a license.  For more information, ";
      s = s + "please visit https://www.vendor.example/trial/CTJ;JV.";

      // On this path the call returns normally after the dialog, and the flag is set so that later
      // wrappers skip the check.
      showLicenseDialog(s);
      initialized = true;

    } finally {
      // Clearing the Context in every outcome, including success, means a dialog can come from
      // here only on the first check, and later trial messages from the core get 0.
      context = null;
    }
  }
    
  // Without a looper on this thread, a temporary one runs until the dialog is dismissed.
  private void showLicenseDialog(String s) {
    // quitWhenDone records that this method prepared the thread's Looper itself and so must also
    // stop it, both in the OK handler and around loop() below.
    final boolean quitWhenDone = android.os.Looper.myLooper() == null;
    if (quitWhenDone) android.os.Looper.prepare();
    final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    // The Handler binds to the current thread's Looper, which exists at this point in both
    // branches.
    final Handler handler = new Handler();
    // Not cancelable, so dismissal happens only through the OK button.
    builder.setMessage(s)
      .setCancelable(false)
      .setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
          // On the temporary Looper, quitting is posted through the same Handler, so it runs after
          // this click callback has returned.
          if (quitWhenDone)
            handler.post(new Runnable() { @Override public void run() { android.os.Looper.myLooper().quit(); } });
        }
      });  
    if (quitWhenDone) {
      // show() is posted so that it runs inside loop(); loop() then blocks this thread until the
      // posted quit, so the call does not return before OK is pressed.
      handler.post(new Runnable() { @Override public void run() { builder.show(); } });  
      android.os.Looper.loop();
      android.util.Log.d("SSL", "Out of looper!");
    } else {
      // With an existing Looper the dialog is shown and the method returns at once, without
      // waiting for OK.
      builder.show(); 
    } 
  }
  
  
  /**
   * Every operation wrapper follows the same shape. It runs the one-time license check if the flag
   * is still false, delegates to the core, and rethrows CoreException as PrineVelException tagged
   * "CBVault". RuntimeExceptions rethrown by checkLicense pass through unwrapped.
   */
  public void cacheFilePassword(String fileName, String password, int timeToLive, boolean inSecureMode) throws PrineVelException {
    // All four arguments, timeToLive and inSecureMode included, are forwarded unchanged; nothing
    // is checked here, so null or negative values reach the core as given.
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.cacheFilePassword(fileName, password, timeToLive, inSecureMode);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * options is an int passed straight through; its flag values are defined by the core.
   */
  public void checkAndRepair(int options) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.checkAndRepair(options);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's boolean as is; a false answer is not turned into an exception.
   */
  public boolean checkFilePassword(String fileName, String password) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.checkFilePassword(fileName, password);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Only a CoreException becomes PrineVelException; a wrong password comes back as a normal false.
   */
  public boolean checkVaultPassword(String password) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.checkVaultPassword(password);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Goes through the license gate like every other operation, so on an instance whose flag is
   * still false, even closing can trigger the check.
   */
  public void closeVault() throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.closeVault();
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's boolean unchanged.
   */
  public boolean compactVault() throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.compactVault();
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Forwards the configuration string to the core's setProperty and returns the string that call
   * produces.
   */
  public String config(String configurationString) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.setProperty(configurationString);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Arguments are forwarded in declared order, source first and fileFilter last.
   */
  public void copyFromVault(String sourceFileName, String destinationFileName, String password, int options, String fileFilter) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.copyFromVault(sourceFileName, destinationFileName, password, options, fileFilter);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Nine arguments are forwarded by position: encryptionMethod and compressionLevel come before
   * fileFilter, while encryption and compression follow it, so a swapped pair of ints still
   * compiles.
   */
  public void copyToVault(String sourceFileName, String destinationFileName, String password, int encryptionMethod, int compressionLevel, String fileFilter, int encryption, int compression, int options) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.copyToVault(sourceFileName, destinationFileName, password, encryptionMethod, compressionLevel, fileFilter, encryption, compression, options);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * createSubDirectories is forwarded as given.
   */
  public void createDirectory(String directoryName, boolean createSubDirectories) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.createDirectory(directoryName, createSubDirectories);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Link name first, then target; both are Strings, so swapping them still compiles.
   */
  public void createLink(String linkFileName, String targetFileName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.createLink(linkFileName, targetFileName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * The name is forwarded unchanged; this wrapper does no path normalization.
   */
  public void deleteFile(String fileName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.deleteFile(fileName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Both a tag number and a tag ID are forwarded; the core decides how they are used.
   */
  public void deleteFileTag(String fileName, int tagNumber, String tagID) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.deleteFileTag(fileName, tagNumber, tagID);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's answer; a missing file gives false rather than an exception from this
   * layer.
   */
  public boolean fileExists(String fileName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.fileExists(fileName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * caseSensitive is forwarded as given; this wrapper does not read the CaseSensitive property.
   */
  public boolean fileMatchesMask(String fileName, String mask, boolean caseSensitive) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.fileMatchesMask(fileName, mask, caseSensitive);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Takes the same number-and-ID pair as deleteFileTag and returns the core's boolean.
   */
  public boolean fileTagExists(String fileName, int tagNumber, String tagID) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.fileTagExists(fileName, tagNumber, tagID);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns an int part of the time, while fileTimeToUnixTime returns a long; unixTimeToFileTime
   * takes both values back.
   */
  public int fileTimeToNanoseconds(java.util.Date fileTime) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.fileTimeToNanoseconds(fileTime);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * The Date is forwarded without a null check.
   */
  public long fileTimeToUnixTime(java.util.Date fileTime) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.fileTimeToUnixTime(fileTime);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Takes the long that findFirst or findFirstByQuery returned.
   */
  public void findClose(long searchHandle) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.findClose(searchHandle);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's long result unchanged; the findNext, getSearchResult and findClose wrappers
   * each take a long searchHandle.
   */
  public long findFirst(String directoryName, int filter, int flags) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.findFirst(directoryName, filter, flags);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Same result type as findFirst, but searches from a root with a query string.
   */
  public long findFirstByQuery(String searchRoot, String query, int flags) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.findFirstByQuery(searchRoot, query, flags);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's boolean for the given handle.
   */
  public boolean findNext(long searchHandle) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.findNext(searchHandle);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's int attribute value for the file.
   */
  public int getFileAttributes(String fileName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileAttributes(fileName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the int constant the core reports for this file, which may differ from the
   * DefaultFileCompression property.
   */
  public int getFileCompression(String fileName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileCompression(fileName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * The Date comes from the core and is returned as is.
   */
  public java.util.Date getFileCreationTime(String fileName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileCreationTime(fileName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Per-file counterpart of DefaultFileEncryption, returned as the core reports it.
   */
  public int getFileEncryption(String fileName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileEncryption(fileName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's Date unchanged.
   */
  public java.util.Date getFileLastAccessTime(String fileName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileLastAccessTime(fileName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's long result.
   */
  public long getFileMetadataSize(String fileName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileMetadataSize(fileName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's Date unchanged.
   */
  public java.util.Date getFileModificationTime(String fileName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileModificationTime(fileName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's long result.
   */
  public long getFileSize(String fileName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileSize(fileName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's byte array for the numbered tag; the byte[] is passed back without copying
   * here.
   */
  public byte[] getFileTag(String fileName, int tagNumber) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileTag(fileName, tagNumber);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * The typed tag getters below all take a String tagID; only getFileTag and getFileTagSize use an
   * int tagNumber.
   */
  public String getFileTagAsAnsiString(String fileName, String tagID) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileTagAsAnsiString(fileName, tagID);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's boolean for the tag.
   */
  public boolean getFileTagAsBoolean(String fileName, String tagID) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileTagAsBoolean(fileName, tagID);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's Date for the tag.
   */
  public java.util.Date getFileTagAsDateTime(String fileName, String tagID) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileTagAsDateTime(fileName, tagID);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns a long, matching setFileTagAsNumber's long value.
   */
  public long getFileTagAsNumber(String fileName, String tagID) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileTagAsNumber(fileName, tagID);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * String counterpart of getFileTagAsAnsiString, forwarded the same way.
   */
  public String getFileTagAsString(String fileName, String tagID) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileTagAsString(fileName, tagID);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's int type code for the tag.
   */
  public int getFileTagDataType(String fileName, String tagID) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileTagDataType(fileName, tagID);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns an int size for the numbered tag.
   */
  public int getFileTagSize(String fileName, int tagNumber) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getFileTagSize(fileName, tagNumber);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Each getSearchResult accessor reads one field for a handle from findFirst or findFirstByQuery.
   */
  public int getSearchResultAttributes(long searchHandle) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getSearchResultAttributes(searchHandle);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's Date unchanged.
   */
  public java.util.Date getSearchResultCreationTime(long searchHandle) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getSearchResultCreationTime(searchHandle);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's String for the handle's current entry.
   */
  public String getSearchResultFullName(long searchHandle) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getSearchResultFullName(searchHandle);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's Date unchanged.
   */
  public java.util.Date getSearchResultLastAccessTime(long searchHandle) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getSearchResultLastAccessTime(searchHandle);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's String unchanged.
   */
  public String getSearchResultLinkDestination(long searchHandle) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getSearchResultLinkDestination(searchHandle);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's long result.
   */
  public long getSearchResultMetadataSize(long searchHandle) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getSearchResultMetadataSize(searchHandle);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's Date unchanged.
   */
  public java.util.Date getSearchResultModificationTime(long searchHandle) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getSearchResultModificationTime(searchHandle);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's String unchanged.
   */
  public String getSearchResultName(long searchHandle) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getSearchResultName(searchHandle);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * The caller's ten arrays are passed straight to the core without copying or length checks here,
   * so any values the core stores in them are visible to the caller after the call.
   */
  public void getSearchResults(long searchHandle, String[] relativeNames, String[] fullNames, int[] attributes, long[] fileSizes, java.util.Date[] creationTimes, java.util.Date[] modificationTimes, java.util.Date[] lastAccessTimes, String[] linkDestinations, long[] metadataSizes) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.getSearchResults(searchHandle, relativeNames, fullNames, attributes, fileSizes, creationTimes, modificationTimes, lastAccessTimes, linkDestinations, metadataSizes);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's long result.
   */
  public long getSearchResultSize(long searchHandle) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.getSearchResultSize(searchHandle);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's boolean for the directory.
   */
  public boolean isDirectoryEmpty(String directoryName) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.isDirectoryEmpty(directoryName);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Returns the core's boolean unchanged.
   */
  public boolean isValidVault() throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.isValidVault();
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * overwrite is forwarded as given.
   */
  public void moveFile(String sourceFileName, String destinationFileName, boolean overwrite) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.moveFile(sourceFileName, destinationFileName, overwrite);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  public PrineVelStream openFile(String fileName, int openMode, boolean forWriting, boolean create, String password) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      // The core stream is wrapped in a new PrineVelStream on each call. The caller owns the
      // returned stream.
      return new PrineVelStream(vault.openFile(fileName, openMode, forWriting, create, password));
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Eleven arguments pass through by position, four of them booleans in a row (forWriting, create,
   * reFlag, exclusive), so their order matters; the result is wrapped in a new PrineVelStream, as
   * in openFile.
   */
  public PrineVelStream openFileEx(String fileName, int openMode, boolean forWriting, boolean create, boolean reFlag, boolean exclusive, int compression, String password, int encryption, int metadataSize, int options) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return new PrineVelStream(vault.openFileEx(fileName, openMode, forWriting, create, reFlag, exclusive, compression, password, encryption, metadataSize, options));
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  public PrineVelStream openRootData() throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      // Also returns a fresh PrineVelStream around the core's root-data stream.
      return new PrineVelStream(vault.openRootData());
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Both ints are forwarded unchanged.
   */
  public void openVault(int openMode, int options) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.openVault(openMode, options);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * recursive is forwarded as given; the resolved name is the core's String.
   */
  public String resolveLink(String linkFileName, boolean recursive) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.resolveLink(linkFileName, recursive);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Writes the int attribute value given.
   */
  public void setFileAttributes(String fileName, int attributes) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileAttributes(fileName, attributes);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Five arguments are forwarded by position; three of them are ints.
   */
  public void setFileCompression(String fileName, int compression, int compressionLevel, int dictionarySize, String password) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileCompression(fileName, compression, compressionLevel, dictionarySize, password);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * The Date is forwarded without a null check.
   */
  public void setFileCreationTime(String fileName, java.util.Date creationTime) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileCreationTime(fileName, creationTime);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * The file's encryption and both passwords are passed to the core in one call.
   */
  public void setFileEncryption(String fileName, int encryption, String currentPassword, String newPassword) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileEncryption(fileName, encryption, currentPassword, newPassword);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * The Date is forwarded without a null check.
   */
  public void setFileLastAccessTime(String fileName, java.util.Date lastAccessTime) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileLastAccessTime(fileName, lastAccessTime);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Writes the file's modification time; the property getter getLastWriteTime reads a vault-wide
   * value from the core instead.
   */
  public void setFileModificationTime(String fileName, java.util.Date lastWriteTime) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileModificationTime(fileName, lastWriteTime);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * newSize is a long and is forwarded unchanged.
   */
  public void setFileSize(String fileName, long newSize, String password) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileSize(fileName, newSize, password);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * The tag bytes are handed to the core as the caller's array, with no copy here.
   */
  public void setFileTag(String fileName, int tagNumber, byte[] tagValue) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileTag(fileName, tagNumber, tagValue);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * The typed tag setters mirror the typed getters and take a String tagID.
   */
  public void setFileTagAsAnsiString(String fileName, String tagID, String value) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileTagAsAnsiString(fileName, tagID, value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Writes a boolean tag value.
   */
  public void setFileTagAsBoolean(String fileName, String tagID, boolean value) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileTagAsBoolean(fileName, tagID, value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * The Date is forwarded without a null check.
   */
  public void setFileTagAsDateTime(String fileName, String tagID, java.util.Date value) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileTagAsDateTime(fileName, tagID, value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Takes a long, matching getFileTagAsNumber's result type.
   */
  public void setFileTagAsNumber(String fileName, String tagID, long value) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileTagAsNumber(fileName, tagID, value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Writes a String tag value.
   */
  public void setFileTagAsString(String fileName, String tagID, String value) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.setFileTagAsString(fileName, tagID, value);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Takes the long and int pair that fileTimeToUnixTime and fileTimeToNanoseconds return.
   */
  public java.util.Date unixTimeToFileTime(long unixTime, int nanoseconds) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      return vault.unixTimeToFileTime(unixTime, nanoseconds);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Forwards the encryption constant and both passwords to the core in one call.
   */
  public void updateVaultEncryption(int encryption, String currentPassword, String newPassword) throws PrineVelException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
      }
      vault.updateVaultEncryption(encryption, currentPassword, newPassword);
    } catch (CoreException e) {
      throw new PrineVelException(e, "CBVault");
    }
  }
  
  /**
   * Skips the call when the core object was never created. Otherwise it asks the core to
   * initialize again, and a failure becomes PrineVelException.
   */
  public void dispose() throws PrineVelException {
    try {
      if (vault != null)
        vault.initialize();
    }
    catch (CoreException e) { throw new PrineVelException(e, "CBVault"); }
  }

  /**
   * The finally block runs super.finalize even when dispose throws; that exception then leaves
   * finalize, and the JVM ignores exceptions thrown during finalization.
   */
  @Override
  protected void finalize() throws Throwable {
    try { dispose(); } finally { super.finalize(); }
  }
  
  /**
   * The core reports trial-license messages here, and result[0] is the answer written back: 0 when
   * there is no Context or msgId is 13 or 14, and 1 after a dialog has been shown.
   */
  @Override
  public void fireTrialLicMsgForAndroid(int msgId, int[] result) {
    if (context != null) {
      if (msgId == 13 || msgId == 14) {
        result[0] = 0;
        return;
      }

      String s = "CBFS Vault 2024 (CBVault component).\r\n";
      s = s + "This application uses an evaluation version of the component. ";
      s = s + "You may test it for a period of 30 days as specified in the Licensing ";
      s = s + "Agreement.  Further use requires a license.  For more information, ";
      s = s + "please visit https://www.vendor.example/trial/CTJ;JV.";

      showLicenseDialog(s);
      // A shown dialog marks the license check as done, as in checkLicense.
      initialized = true;

      result[0] = 1;
    } else {result[0] = 0;}
  }
  
  /**
   * Each fire method below does nothing without a listener; otherwise it copies the core's values
   * and element 0 of each array into a new event, calls the listener, turns any Throwable into a
   * CoreException with code -1 that goes to the listener's error handler and to the core's
   * recordError, and then copies the out fields back. Here outSize and resultCode are returned,
   * while the compressed bytes travel in the outData buffer itself.
   */
  @Override
  public void fireDataCompress(java.nio.ByteBuffer inData,int inSize,java.nio.ByteBuffer outData,int[] outSize,int compressionLevel,int[] resultCode) {
    if (eventListener != null) {
      CBVaultDataCompressEvent e = new CBVaultDataCompressEvent(this);
      e.inData = inData;
      e.inSize = inSize;
      e.outData = outData;
      e.outSize = outSize[0];
      e.compressionLevel = compressionLevel;
      e.resultCode = resultCode[0];
      try {
        eventListener.dataCompress(e);
      } catch (Throwable ex) {
       // The handler's message is appended with string concatenation, so a Throwable with no
       // message yields a description ending in null.
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the DataCompress event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       // The failure is handed to the core's recordError, and this method itself returns normally.
       vault.recordError(ce);
      }
      // Copied back even after a handler failure, so any change the handler made before throwing
      // still reaches the core.
      outSize[0] = e.outSize;
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * Same flow as compression, but without a level; outSize and resultCode are the only values
   * copied back.
   */
  @Override
  public void fireDataDecompress(java.nio.ByteBuffer inData,int inSize,java.nio.ByteBuffer outData,int[] outSize,int[] resultCode) {
    if (eventListener != null) {
      CBVaultDataDecompressEvent e = new CBVaultDataDecompressEvent(this);
      e.inData = inData;
      e.inSize = inSize;
      e.outData = outData;
      e.outSize = outSize[0];
      e.resultCode = resultCode[0];
      try {
        eventListener.dataDecompress(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the DataDecompress event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      outSize[0] = e.outSize;
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * Only resultCode is copied back. Key, salts and data are ByteBuffers shared with the core, so a
   * handler works on the data buffer in place rather than returning a new one.
   */
  @Override
  public void fireDataDecrypt(java.nio.ByteBuffer key,int keyLength,java.nio.ByteBuffer salt1,int salt1Size,java.nio.ByteBuffer salt2,int salt2Size,java.nio.ByteBuffer data,int dataSize,int[] resultCode) {
    if (eventListener != null) {
      CBVaultDataDecryptEvent e = new CBVaultDataDecryptEvent(this);
      e.key = key;
      e.keyLength = keyLength;
      e.salt1 = salt1;
      e.salt1Size = salt1Size;
      e.salt2 = salt2;
      e.salt2Size = salt2Size;
      e.data = data;
      e.dataSize = dataSize;
      e.resultCode = resultCode[0];
      try {
        eventListener.dataDecrypt(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the DataDecrypt event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * Mirrors fireDataDecrypt: the data buffer is shared and only resultCode returns through the
   * array.
   */
  @Override
  public void fireDataEncrypt(java.nio.ByteBuffer key,int keyLength,java.nio.ByteBuffer salt1,int salt1Size,java.nio.ByteBuffer salt2,int salt2Size,java.nio.ByteBuffer data,int dataSize,int[] resultCode) {
    if (eventListener != null) {
      CBVaultDataEncryptEvent e = new CBVaultDataEncryptEvent(this);
      e.key = key;
      e.keyLength = keyLength;
      e.salt1 = salt1;
      e.salt1Size = salt1Size;
      e.salt2 = salt2;
      e.salt2Size = salt2Size;
      e.data = data;
      e.dataSize = dataSize;
      e.resultCode = resultCode[0];
      try {
        eventListener.dataEncrypt(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the DataEncrypt event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * Unlike the other callbacks, a failing error handler is only recorded on the core and is not
   * sent to error() again, which would call the same handler once more.
   */
  @Override
  public void fireError(int errorCode,String description) {
    if (eventListener != null) {
      CBVaultErrorEvent e = new CBVaultErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable ex) {
        CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
        vault.recordError(ce);
      }
    }
  }
  
  /**
   * fileName and newFileName appear on the event as sourcePath and destinationPath; attributes is
   * input only here, and resultCode is the only value returned.
   */
  @Override
  public void fireFileAfterCopy(String fileName,String newFileName,int attributes,int[] resultCode) {
    if (eventListener != null) {
      CBVaultFileAfterCopyEvent e = new CBVaultFileAfterCopyEvent(this);
      e.sourcePath = fileName;
      e.destinationPath = newFileName;
      e.attributes = attributes;
      e.resultCode = resultCode[0];
      try {
        eventListener.fileAfterCopy(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the FileAfterCopy event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * attributes, skip and resultCode each round-trip through element 0 of their arrays, and
   * vaultFileExists appears, input only, as destinationExists. For example, a handler that sets
   * e.skip to true leaves skip[0] true for the core.
   */
  @Override
  public void fireFileBeforeCopy(String fileName,String newFileName,int[] attributes,boolean vaultFileExists,boolean[] skip,int[] resultCode) {
    if (eventListener != null) {
      CBVaultFileBeforeCopyEvent e = new CBVaultFileBeforeCopyEvent(this);
      e.sourcePath = fileName;
      e.destinationPath = newFileName;
      e.attributes = attributes[0];
      e.destinationExists = vaultFileExists;
      e.skip = skip[0];
      e.resultCode = resultCode[0];
      try {
        eventListener.fileBeforeCopy(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the FileBeforeCopy event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      attributes[0] = e.attributes;
      skip[0] = e.skip;
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * The time-to-live appears on the event as TTLInCache, and password[0] starts with whatever the
   * core supplied, so a handler that leaves it alone returns that same value.
   */
  @Override
  public void fireFilePasswordNeeded(String fileName,String[] password,int[] timeToLive,int[] resultCode) {
    if (eventListener != null) {
      CBVaultFilePasswordNeededEvent e = new CBVaultFilePasswordNeededEvent(this);
      e.fileName = fileName;
      e.password = password[0];
      e.TTLInCache = timeToLive[0];
      e.resultCode = resultCode[0];
      try {
        eventListener.filePasswordNeeded(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the FilePasswordNeeded event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      // The password, the time-to-live and the result code are copied back to the core.
      password[0] = e.password;
      timeToLive[0] = e.TTLInCache;
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * The hash buffer is shared with the core; only resultCode is written back, and hashSize is
   * passed in unchanged.
   */
  @Override
  public void fireHashCalculate(java.nio.ByteBuffer password,int passwordSize,java.nio.ByteBuffer salt,int saltSize,java.nio.ByteBuffer hash,int hashSize,int[] resultCode) {
    if (eventListener != null) {
      CBVaultHashCalculateEvent e = new CBVaultHashCalculateEvent(this);
      e.password = password;
      e.passwordSize = passwordSize;
      e.salt = salt;
      e.saltSize = saltSize;
      e.hash = hash;
      e.hashSize = hashSize;
      e.resultCode = resultCode[0];
      try {
        eventListener.hashCalculate(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the HashCalculate event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * Same shape as fireHashCalculate: the key is produced in the shared key buffer and only
   * resultCode returns.
   */
  @Override
  public void fireKeyDerive(java.nio.ByteBuffer password,int passwordSize,java.nio.ByteBuffer salt,int saltSize,java.nio.ByteBuffer key,int keySize,int[] resultCode) {
    if (eventListener != null) {
      CBVaultKeyDeriveEvent e = new CBVaultKeyDeriveEvent(this);
      e.password = password;
      e.passwordSize = passwordSize;
      e.salt = salt;
      e.saltSize = saltSize;
      e.key = key;
      e.keySize = keySize;
      e.resultCode = resultCode[0];
      try {
        eventListener.keyDerive(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the KeyDerive event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * Fields are renamed on the event: bytesProcessed becomes progress, bytesTotal becomes total,
   * bulkOperation becomes canStop and cancel[0] becomes stop; only stop is written back, into
   * cancel[0].
   */
  @Override
  public void fireProgress(int operation,String fileName,int bytesProcessed,int bytesTotal,boolean bulkOperation,boolean[] cancel) {
    if (eventListener != null) {
      CBVaultProgressEvent e = new CBVaultProgressEvent(this);
      e.operation = operation;
      e.fileName = fileName;
      e.progress = bytesProcessed;
      e.total = bytesTotal;
      e.canStop = bulkOperation;
      e.stop = cancel[0];
      try {
        eventListener.progress(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the Progress event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      cancel[0] = e.stop;
    }
  }
  
  /**
   * Only resultCode returns; vaultHandle is input only.
   */
  @Override
  public void fireVaultClose(long vaultHandle,int[] resultCode) {
    if (eventListener != null) {
      CBVaultVaultCloseEvent e = new CBVaultVaultCloseEvent(this);
      e.vaultHandle = vaultHandle;
      e.resultCode = resultCode[0];
      try {
        eventListener.vaultClose(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the VaultClose event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * The URL argument appears on the event as vault; only resultCode returns.
   */
  @Override
  public void fireVaultDelete(String URL,int[] resultCode) {
    if (eventListener != null) {
      CBVaultVaultDeleteEvent e = new CBVaultVaultDeleteEvent(this);
      e.vault = URL;
      e.resultCode = resultCode[0];
      try {
        eventListener.vaultDelete(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the VaultDelete event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * Only resultCode returns; vaultHandle is input only.
   */
  @Override
  public void fireVaultFlush(long vaultHandle,int[] resultCode) {
    if (eventListener != null) {
      CBVaultVaultFlushEvent e = new CBVaultVaultFlushEvent(this);
      e.vaultHandle = vaultHandle;
      e.resultCode = resultCode[0];
      try {
        eventListener.vaultFlush(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the VaultFlush event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * freeSpace[0] and resultCode round-trip, so a handler that leaves freeSpace alone returns the
   * value the core passed in.
   */
  @Override
  public void fireVaultGetParentSize(String URL,long vaultHandle,long[] freeSpace,int[] resultCode) {
    if (eventListener != null) {
      CBVaultVaultGetParentSizeEvent e = new CBVaultVaultGetParentSizeEvent(this);
      e.vault = URL;
      e.vaultHandle = vaultHandle;
      e.freeSpace = freeSpace[0];
      e.resultCode = resultCode[0];
      try {
        eventListener.vaultGetParentSize(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the VaultGetParentSize event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      freeSpace[0] = e.freeSpace;
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * size[0] round-trips in the same way as freeSpace in fireVaultGetParentSize.
   */
  @Override
  public void fireVaultGetSize(long vaultHandle,long[] size,int[] resultCode) {
    if (eventListener != null) {
      CBVaultVaultGetSizeEvent e = new CBVaultVaultGetSizeEvent(this);
      e.vaultHandle = vaultHandle;
      e.size = size[0];
      e.resultCode = resultCode[0];
      try {
        eventListener.vaultGetSize(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the VaultGetSize event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      size[0] = e.size;
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * vaultHandle[0], readOnly[0] and resultCode[0] are copied in and back out, while mode is input
   * only and appears as openMode; the later vault callbacks take a long vaultHandle of the same
   * type.
   */
  @Override
  public void fireVaultOpen(String URL,long[] vaultHandle,int mode,boolean[] readOnly,int[] resultCode) {
    if (eventListener != null) {
      CBVaultVaultOpenEvent e = new CBVaultVaultOpenEvent(this);
      e.vault = URL;
      e.vaultHandle = vaultHandle[0];
      e.openMode = mode;
      e.readOnly = readOnly[0];
      e.resultCode = resultCode[0];
      try {
        eventListener.vaultOpen(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the VaultOpen event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      vaultHandle[0] = e.vaultHandle;
      readOnly[0] = e.readOnly;
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * Data moves only through the shared buffer; offset and count are inputs, and nothing but
   * resultCode is written back, so there is no separate bytes-read output.
   */
  @Override
  public void fireVaultRead(long vaultHandle,long offset,java.nio.ByteBuffer buffer,int count,int[] resultCode) {
    if (eventListener != null) {
      CBVaultVaultReadEvent e = new CBVaultVaultReadEvent(this);
      e.vaultHandle = vaultHandle;
      e.offset = offset;
      e.buffer = buffer;
      e.count = count;
      e.resultCode = resultCode[0];
      try {
        eventListener.vaultRead(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the VaultRead event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * size appears on the event as newSize; only resultCode returns.
   */
  @Override
  public void fireVaultSetSize(long vaultHandle,long size,int[] resultCode) {
    if (eventListener != null) {
      CBVaultVaultSetSizeEvent e = new CBVaultVaultSetSizeEvent(this);
      e.vaultHandle = vaultHandle;
      e.newSize = size;
      e.resultCode = resultCode[0];
      try {
        eventListener.vaultSetSize(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the VaultSetSize event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * The buffer carries the bytes to write; offset and count are inputs and only resultCode
   * returns.
   */
  @Override
  public void fireVaultWrite(long vaultHandle,long offset,java.nio.ByteBuffer buffer,int count,int[] resultCode) {
    if (eventListener != null) {
      CBVaultVaultWriteEvent e = new CBVaultVaultWriteEvent(this);
      e.vaultHandle = vaultHandle;
      e.offset = offset;
      e.buffer = buffer;
      e.count = count;
      e.resultCode = resultCode[0];
      try {
        eventListener.vaultWrite(e);
      } catch (Throwable ex) {
       CoreException ce = new CoreException(ex, -1, "An unhandled error occurred in the VaultWrite event handler: " + ex.getMessage());
       CBVaultErrorEvent ee = new CBVaultErrorEvent(this);
       ee.errorCode = ce.getCode();
       ee.description = ce.getMessage();
       eventListener.error(ee);
       vault.recordError(ce);
      }
      resultCode[0] = e.resultCode;
    }
  }
  
  /**
   * Stores the listener in the single slot and replaces any earlier one; this body never throws
   * the declared TooManyListenersException.
   */
  public synchronized void addCBVaultEventListener(CBVaultEventListener listener) throws java.util.TooManyListenersException {
    eventListener = listener;
  }
      
  /**
   * Clears the slot whatever listener is passed, so afterwards every fire method returns at once.
   */
  public synchronized void removeCBVaultEventListener(CBVaultEventListener listener) {
    eventListener = null;
  }

}
