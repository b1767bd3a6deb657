package unix.utils.password.blacklist.ldap;

import any.common.CollectorException;
import any.common.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import unix.utils.credentials.Password;
import unix.utils.password.InvalidEncryptionException;

/**
 * Password blacklist source based on a text file containing blacklisted passwords.
 */
public class FilePasswordBlacklistSource implements PasswordBlacklistSource {

    /**
     * File name for blacklist file
     */
    private File file;

    /**
     * Charset for blacklist source file
     */
    private String charset;

    /**
     * Logger instance
     */
    private Logger logger;

    /**
     * Default constructor
     */
    public FilePasswordBlacklistSource() {
        logger = Logger.getInstance();
    }

    /**
     * Instantiates a password blacklist source with the provided password blacklist file.
     * @param file password blacklist file
     * @param charset charset
     * @throws CollectorException in case of any problem
     */
    public FilePasswordBlacklistSource(final File file, final String charset) throws CollectorException {
        logger = Logger.getInstance();
        // Goes through setFile so a missing file fails construction instead of failing at the
        // first check.
        setFile(file, charset);
    }

    /**
     * Returns the file of blacklisted passwords.
     * @return the file of blacklisted passwords.
     */    
    public File getFile() {
        return file;
    }

    /**
     * Sets the file containing the list of blacklisted passwords.
     * @param file the file containing the list of blacklisted passwords
     * @param charset charset of the file to set
     * @throws CollectorException in case of any problem
     */
    public void setFile(final File file, final String charset) throws CollectorException {
        // Both fields are assigned before the existence check, so even on failure the instance
        // keeps the missing file and its charset.
        this.file = file;
        this.charset = charset;
        // Existence is only checked here; a file deleted afterwards surfaces as an I/O error in
        // isBlacklistedPassword.
        if (!file.exists()) {
            logger.error("File " + file.getPath() + " does not exist!");
            throw new CollectorException("HCVHC0003E",
                                         PasswordBlacklistUtils.COMMON_MESSAGE_CATALOG,
                                         "File {0} does not exist",
                                         new Object[] {file.getPath()});
        } else {
            logger.debug("File " + file.getPath() + " exists.");
        }
    }

    /**
     * Internal utility method that checks whether the provided password is blacklisted
     * @param password password to check
     * @return true if the password is blacklisted
     * @throws IOException in case of file I/O exception
     * @throws InvalidEncryptionException in case of problem with password encryption utility
     */    
    private boolean isBlacklistedPasswordInternal(Password password) throws IOException, InvalidEncryptionException {
        boolean result = false;
        // The file is reopened and scanned on every check, so edits to it take effect on the next
        // call without rebuilding the source.
        InputStream is = new FileInputStream(file);
        String line;
        try {
            // A null charset falls back to the platform default encoding.
            InputStreamReader streamReader = (charset == null) ? new InputStreamReader(is) : new InputStreamReader(is, charset);
            BufferedReader reader = new BufferedReader(streamReader);
            while ((line = reader.readLine()) != null) {
                // Surrounding whitespace is dropped, so "  secret " matches "secret"; blank lines
                // are skipped rather than compared.
                line = line.trim();
                if ("".equals(line)) {
                    continue;
                }
                if (password.equals(line)) {
                    result = true;
                    // Stops at the first match; the rest of the file is not read.
                    break;
                }
            }
        }
        finally {
            // The readers hold nothing but the stream, which is closed on success and on failure,
            // also when the charset is not supported.
            is.close();
        }
        logger.debug("Password " + password.getPasswordHash() + " is blacklisted: " + result);
        return result;
    }
    
    /**
     * Checks whether the provided password is a blacklisted one.
     * @param password password to check
     * @return true if password is in the blacklist; false otherwise
     * @throws CollectorException in case of any problem.
     */
    public boolean isBlacklistedPassword(final Password password) throws CollectorException {
        try {
            return isBlacklistedPasswordInternal(password);
        } catch (Exception e) {
            logger.error("An exception occured: " + e);
            throw new CollectorException("HCVHC0002E",
                                         PasswordBlacklistUtils.COMMON_MESSAGE_CATALOG,
                                         "An error occurred reading the file {0}.",
                                         new Object[] {file.getPath()}, e);
        }
    }

    /**
     * Releases any resources that might have been acquired while loading the blacklist.
     */
    public void releaseResources() {
    }
}
