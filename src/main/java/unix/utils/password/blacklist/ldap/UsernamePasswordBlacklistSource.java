package unix.utils.password.blacklist.ldap;

import any.common.CollectorException;
import any.common.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import unix.utils.credentials.InvalidUserEntry;
import unix.utils.credentials.User;

/**
 * Password blacklist for password also matching username.
 * Both local and LDAP users are considered.
 */
public class UsernamePasswordBlacklistSource extends FilePasswordBlacklistSource {

    /**
     * Prefix of the temporary file name
     */
    private static String BLACKLIST_TEMP_FILE = "username_password_blacklist_file";

    /**
     * Name of the local users file
     */
    private static final String DEFAULT_FILE = "/etc/passwd";

    /**
     * Logger instance
     */
    private Logger logger;

    /**
     * Default constructor
     * @throws CollectorException in case of any problem
     */
    public UsernamePasswordBlacklistSource() throws CollectorException {
        logger = Logger.getInstance();
        // A null list means only local users from the password file go into the blacklist.
        createBlacklist(null);
    }

    /**
     * Constructor for passing LDAP discovered usernames
     * @param ldapUsersList list of LDAP discovered users
     * @throws CollectorException in case of any problem
     */
    public UsernamePasswordBlacklistSource(final List ldapUsersList) throws CollectorException {
        logger = Logger.getInstance();
        createBlacklist(ldapUsersList);
    }

    /**
     * Utility method that extracts local and LDAP usernames
     * and puts them as blacklisted password into the resulting
     * blacklist.
     * @param ldapUsersList list of LDAP discovered users
     * @throws CollectorException in case of any problem
     */
    private void createBlacklist(List ldapUsersList) throws CollectorException {
        try {
            File tempFile = File.createTempFile(BLACKLIST_TEMP_FILE, null);
            logger.debug("Created temporary file: " + tempFile.getPath());

            // The file is written in the same charset that setFile later uses to read it back, so
            // non-ASCII usernames read back unchanged.
            FileOutputStream fos = new FileOutputStream(tempFile);
            OutputStreamWriter streamWriter = new OutputStreamWriter(fos, PasswordBlacklistUtils.BLACKLIST_FILE_CHARSET);
            PrintWriter writer = new PrintWriter(new BufferedWriter(streamWriter));
            boolean written = false;
            try {
                parseAndStore(writer, ldapUsersList);
                written = true;
            } finally {
                // Closing before setFile makes sure the buffered content is flushed to disk before
                // anything reads the file.
                writer.close();
                // PrintWriter keeps its write errors to itself until checkError. No source owns a
                // file that was not written in full, so it is removed here.
                written = written && !writer.checkError();
                if (!written) {
                    tempFile.delete();
                }
            }
            if (!written) {
                throw new IOException("An error occurred writing the file " + tempFile.getPath());
            }
            setFile(tempFile, PasswordBlacklistUtils.BLACKLIST_FILE_CHARSET);
        } catch (IOException e) {
            logger.error("An exception occured: " + e);
            // The message names the password file whatever actually failed, whether creating,
            // writing or reading.
            throw new CollectorException("HCVHC0002E",
                    PasswordBlacklistUtils.COMMON_MESSAGE_CATALOG,
                    "An error occurred reading the file {0}.",
                    new Object[] { DEFAULT_FILE }, e);
        }
    }

    /**
     * Utility method that extracts local and LDAP usernames
     * and puts them into the temporary file used as blacklist.
     * @param writer print writer to blacklist temporary file
     * @param ldapUsersList list of LDAP discovered users
     * @throws IOException in case of any problem
     */
    private void parseAndStore(PrintWriter writer, List ldapUsersList) throws IOException {
        // The password file is read as US-ASCII.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(DEFAULT_FILE), "US-ASCII"));
        String line;
        int i;
        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Comment lines and lines starting with "+" or "-" are skipped, along with blank
                // ones.
                if (PasswordBlacklistUtils.isIgnoredLine(line)) {
                    continue;
                }
                List tokens = PasswordBlacklistUtils.getTokens(line, ':');
                // Only lines with exactly seven colon-separated fields are used; other lines are
                // ignored without any message. The first field is the username.
                if (tokens.size() == 7) {
                    writer.println(((String) tokens.get(0)).trim());
                }
            }
        } finally {
            reader.close();
        }
        if (ldapUsersList != null) {
            User user;
            for (i = 0; i < ldapUsersList.size(); i++) {
                // Every element must be a User, otherwise a ClassCastException is thrown here and
                // is not wrapped in the IOException handler.
                user = (User) ldapUsersList.get(i);
                // Entries of type InvalidUserEntry are skipped, so they never end up in the
                // blacklist.
                if (user instanceof InvalidUserEntry) {
                    continue;
                }
                writer.println(user.getUserName());
            }
        }
    }

    /**
     * Releases any resources that might have been acquired while loading the blacklist.
     * In practice the temporary file is removed when resources are released.
     */
    public void releaseResources() {
        super.releaseResources();
        File tempFile = getFile();
        if (tempFile != null) {
            logger.debug("Deleting temporary file: " + tempFile.getPath());
            // Deletes the generated username file; the result of delete is not checked.
            tempFile.delete();
        }
    }
}
