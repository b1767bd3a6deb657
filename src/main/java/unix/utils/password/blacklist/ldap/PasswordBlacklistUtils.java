package unix.utils.password.blacklist.ldap;

import any.common.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for password blacklist sources.
 */
public class PasswordBlacklistUtils {

    /**
     * Charset for blacklist file is always UTF-8
     */
    public static final String BLACKLIST_FILE_CHARSET = "UTF-8";

    /**
     * Common message catalog
     */
    public static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

    /**
     * HTTP protocol
     */
    public static final String HTTP_PROTOCOL = "http";

    /**
     * FTP protocol
     */
    public static final String FTP_PROTOCOL = "ftp";

    /**
     * Returns true if line is one that should be ignored. In practice the following is checked:
     * -the line starts with the character '#' (used for comments);
     * -the line starts with the character '+';
     * -the line starts with the character '-';
     * -the line has zero length.
     * @param line line to check 
     * @return true if the line is one that should be ignored
     */
    public static boolean isIgnoredLine(final String line) {
        // Expects an already trimmed, non-null line; a null line throws NullPointerException. The
        // length test also skips empty lines.
        return (line.startsWith("#") || line.startsWith("+") || line.startsWith("-") || (line.length() == 0));
    }

    /**
     * Returns a list containing the tokens in the specified String.
     * @param text text to parse
     * @param delimiter tokens delimitation character
     * @return a list containing the tokens in the specified String
     */
    public static List getTokens(String text, char delimiter) {
        List list = new ArrayList();
        String token = null;
        int bIdx = 0;
        int idx = 0;
        try {
            while (true) {
                // Adjacent delimiters give empty tokens, and a trailing delimiter gives a trailing
                // empty token: "a::b:" becomes ["a", "", "b", ""]. The list always has one more
                // entry than there are delimiters.
                idx = text.indexOf(delimiter, bIdx);
                if (idx < 0) {
                    break;
                }
                token = text.substring(bIdx, idx);
                list.add(token);
                bIdx = idx + 1;
            }
            token = text.substring(bIdx);
            list.add(token);
        }
        catch (IndexOutOfBoundsException e) {
            // Logged and swallowed, so the method returns the tokens collected so far.
            Logger.getInstance().error("Caught exception: " + e);
        }
        return list;
    }
}
