package unix.utils.password.blacklist.ldap;

import any.common.CollectorException;
import any.common.Logger;
import any.common.url.UrlFetcher;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Password blacklist loaded from an URL. The data is fetched from
 * the provided URL and then saved in a temporary file:
 * FilePasswordBlacklistSource is then used starting from this temporary file.
 * IMPORTANT NOTE: releaseResources() method must be invoked once the
 * temporary file has been used, so that it can be manually removed. 
 */
public class UrlPasswordBlacklistSource extends FilePasswordBlacklistSource {

    /**
     * Prefix of the temporary file name
     */
    private static String BLACKLIST_TEMP_FILE = "url_password_blacklist_file";

    /**
     * Logger instance
     */
    private Logger logger;

    /**
     * Creates a blacklist source from the data at the given URL
     * @param url URL of the blacklist file
     * @throws CollectorException in case of any problem
     */
    public UrlPasswordBlacklistSource(final URL url) throws CollectorException {
        logger = Logger.getInstance();
        // Repeats the factory's scheme check, so direct construction with an unsupported URL also
        // fails before anything is downloaded.
        String protocol = url.getProtocol();
        protocol = (protocol == null) ? null : protocol.toLowerCase();
        if ((!PasswordBlacklistUtils.HTTP_PROTOCOL.equals(protocol)) && (!PasswordBlacklistUtils.FTP_PROTOCOL.equals(protocol))) {
            logger.error("Found unsupported protocol: " + protocol);
            throw new CollectorException("HCVHC0052W",
                                         PasswordBlacklistUtils.COMMON_MESSAGE_CATALOG,
                                         "The specified file or directory name is not valid: {0}",
                                         new Object[] {url});
        } else {
            logger.debug("Found supported protocol: " + protocol);
            try {
                // The download happens in the constructor; the temporary file exists from here
                // until releaseResources deletes it.
                setFile(copyToFile(url), PasswordBlacklistUtils.BLACKLIST_FILE_CHARSET);
            } catch (IOException e) {
                logger.error("An exception occured: " + e);
                throw new CollectorException("HCVHC0002E",
                                             PasswordBlacklistUtils.COMMON_MESSAGE_CATALOG,
                                             "An error occurred reading the file {0}.",
                                             new Object[] {url}, e);
            }
        }
    }

    /**
     * Internal utility method that saves the blacklisted passwords
     * from the URL to a temporary file. The temporary file is manually
     * removed when resources are released.
     * @param url URL to fetch data from
     * @return the temporary blacklist file
     * @throws IOException in case of I/O problem
     */
    private File copyToFile(URL url) throws IOException {
        // A null suffix gives the default ".tmp" extension, in the default temporary directory.
        File file = File.createTempFile(BLACKLIST_TEMP_FILE, null);
        logger.debug("Created temporary file: " + file.getPath());
        UrlFetcher fetcher = new UrlFetcher();
        fetcher.setUrl(url);
        fetcher.setOutputFilePath(file.getPath());
        try {
            fetcher.downloadAndSave();        
        } catch (IOException e) {
            // No source owns the file of a failed download, so it is removed here.
            file.delete();
            throw e;
        }
        return file;
    }
    
    /**
     * Releases any resources that might have been acquired while loading the blacklist.
     * In practice the temporary file is removed when resources are released.
     */
    public void releaseResources() {
        // The parent releases nothing; what matters here is deleting the downloaded file.
        super.releaseResources();
        File tempFile = getFile();
        if (tempFile != null) {
            logger.debug("Deleting temporary file: " + tempFile.getPath());
            // The result of delete is ignored, so a failed delete is not reported. After this call
            // the file is gone and checks will fail with a read error.
            tempFile.delete();
        }
    }
}
