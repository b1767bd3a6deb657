package unix.utils.password.blacklist.ldap;

import any.common.CollectorException;
import any.common.Logger;
import any.common.ParameterParser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Password blacklist source factory.
 */
public class PasswordBlacklistSourceFactory {

    /**
     * Supported URLs for blacklists
     */
    private static final String[] SUPPORTED_URL_PROTOCOLS = {
        PasswordBlacklistUtils.HTTP_PROTOCOL,
        PasswordBlacklistUtils.FTP_PROTOCOL
    };

    /**
     * Utility logger
     */
    private static Logger logger = Logger.getInstance();

    /**
     * Creates the password blacklist source starting from the following options, in order:
     * 1. URL of the source containing the blacklisted passwords; if set,
     *    the blacklisted passwords will be downloaded from the URL and saved
     *    in a temporary file (which must be manually removed after usage).
     * 2. File with blacklisted passwords.
     * @param blacklistURL blacklist source URL or file name to load user password blacklist file from
     * @return the blacklist instance
     * @throws CollectorException in case of any problem
     */
    public static PasswordBlacklistSource createFromURL(final String blacklistURL) throws CollectorException {
        PasswordBlacklistSource passwordBlacklistSource;
        // URLs with a supported scheme are fetched; anything else, including null and strings
        // without "://", is treated as a local path.
        if (isSupportedURL(blacklistURL)) {
            logger.debug("Trying to load blacklist from URL: " + blacklistURL);
            try {
                // The resulting source owns a temporary file, so the caller must call
                // releaseResources to delete it.
                passwordBlacklistSource = new UrlPasswordBlacklistSource(new URL(blacklistURL));
            } catch (MalformedURLException e) {
                logger.error("An exception occured: " + e);
                throw new CollectorException("HCVHC0052W",
                                             PasswordBlacklistUtils.COMMON_MESSAGE_CATALOG,
                                             "The specified file or directory name is not valid: {0}",
                                             new Object[] {blacklistURL}, e);
            }
        } else {
            String path = blacklistURL;
            // Environment variable references in the path are expanded before the file is opened,
            // so the existence check sees the expanded path.
            Properties vars = ParameterParser.getEnvVariables();
            if (vars != null) {
                path = ParameterParser.replaceEnvVars(path, vars);
            }
            logger.debug("Setting up blacklist based on file: " + path);
            // Throws from setFile if the expanded path does not exist.
            passwordBlacklistSource = new FilePasswordBlacklistSource(new File(path),
                                                                      PasswordBlacklistUtils.BLACKLIST_FILE_CHARSET);
        }
        return passwordBlacklistSource;
    }

    /**
     * Returns true if the provided URL is among the supported ones.
     * @param urlStr URL to check
     * @return true if the provided URL is among the supported ones
     */
    private static boolean isSupportedURL(String urlStr) {
        boolean result = false;
        if (urlStr != null) {
            int index = urlStr.indexOf("://");
            if (index >= 0) {
                String prefix = urlStr.substring(0, index).toLowerCase();
                // The loop stops at the first matching protocol.
                for (int i = 0; (i < SUPPORTED_URL_PROTOCOLS.length) && !result; i++) {
                    if (prefix.equals(SUPPORTED_URL_PROTOCOLS[i])) {
                        result = true;
                    }
                }
            }
        }
        return result; 
    }
}
