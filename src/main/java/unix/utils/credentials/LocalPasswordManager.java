package unix.utils.credentials;

import any.common.CollectorException;
import any.common.InputFixableStreamReader;
import any.common.Logger;

import com.ibm.jac.CollectorV2;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import unix.utils.password.blacklist.ldap.PasswordBlacklistUtils;

/**
 * Makes LocalPasswords from the passwd fields and, when asked to, from the local shadow file.
 */
public class LocalPasswordManager extends PasswordManager {

	private static final String SHADOW_FILE = "/etc/shadow";

	private static Logger logger = Logger.getInstance();

	/** The shadow passwords by user name */
	private Hashtable shadowPasswords = new Hashtable();

	public LocalPasswordManager(CollectorV2 parentCollector, boolean parseShadow) throws CollectorException {
		if (parseShadow) {
			parseShadowFile();
		}
	}

	public int getAccountType(String passwordField) {
		if (passwordField.equals("x")) {
			return 2;
		}
		if (passwordField.startsWith("*") || passwordField.startsWith("!")) {
			return 1;
		}
		return 0;
	}

	public Password createPassword(String passwordField) {
		LocalPassword password = new LocalPassword();
		// the type is set first, so that setPasswordHash sees it
		password.setType(getAccountType(passwordField));
		password.setPasswordHash(passwordField);
		return password;
	}

	public Password retrievePassword(String userName) {
		return (Password) shadowPasswords.get(userName);
	}

	/**
	 * Reads the lines name:hash:lastchg:min:max:warn:inactive:expire:flag of the shadow file.
	 */
	private void parseShadowFile() throws CollectorException {
		try {
			BufferedReader reader = new BufferedReader(
					new InputFixableStreamReader(new FileInputStream(SHADOW_FILE)));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (PasswordBlacklistUtils.isIgnoredLine(line)) {
						continue;
					}
					List tokens = PasswordBlacklistUtils.getTokens(line, ':');
					if (tokens.size() != 9) {
						logger.debug("Ignoring shadow line of " + tokens.get(0));
						continue;
					}
					Password password = createPassword(((String) tokens.get(1)).trim());
					password.setShadowLastChange(toLong(tokens.get(2)));
					password.setShadowMin(toLong(tokens.get(3)));
					password.setShadowMax(toLong(tokens.get(4)));
					password.setShadowWarning(toLong(tokens.get(5)));
					password.setShadowInactive(toLong(tokens.get(6)));
					password.setShadowExpire(toLong(tokens.get(7)));
					password.setShadowFlag(toLong(tokens.get(8)));
					shadowPasswords.put(((String) tokens.get(0)).trim(), password);
				}
			} finally {
				reader.close();
			}
		} catch (IOException ioex) {
			logger.error("An error occured when reading " + SHADOW_FILE + ": " + ioex);
			throw new CollectorException("HCVHC0002E",
				"com.ibm.jac.msg.CollectorMessages",
				"An error occurred reading the file {0}.",
				new Object[]{SHADOW_FILE}, ioex);
		}
	}

	/** An empty field gives null */
	private static Long toLong(Object field) {
		String value = ((String) field).trim();
		return value.equals("") ? null : new Long(value);
	}
}
