package unix.any;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import unix.utils.credentials.Group;
import unix.utils.credentials.InvalidUserEntry;
import unix.utils.credentials.LocalCredentialsProvider;
import unix.utils.credentials.Password;
import unix.utils.credentials.User;
import unix.utils.password.blacklist.ldap.PasswordBlacklistSource;
import unix.utils.password.blacklist.ldap.PasswordBlacklistSourceFactory;

/**
 * Collects the local users and groups of a Unix host, with the state of each user's password.
 * Parameters, all optional: SCAN_REMOTE (default false), PARSE_SHADOW (default true, reads
 * /etc/shadow) and PASSWORD_BLACKLIST (a file path or an http or ftp URL of blacklisted
 * passwords).
 */
public class UsersV3 extends CollectorV2 {

	private static final String[] COMPATIBLE_OS = { "Linux", "AIX", "SunOS", "HP-UX" };

	private static final int RELEASE_NUMBER = 3;

	private static final String USERS_TABLE = "UNIX_USERS";

	private static final String[] USERS_HEADER = { "USER_NAME", "UID", "GID", "GECOS", "HOME",
		"SHELL", "FILE_SYSTEM", "MOUNT_POINT", "PASSWORD_TYPE", "ENCRYPTION_TYPE",
		"EMPTY_PASSWORD", "SAME_AS_USERNAME", "BLACKLISTED", "LAST_CHANGE", "MIN_DAYS",
		"MAX_DAYS", "WARN_DAYS", "INACTIVE_DAYS", "EXPIRE", "FLAG" };

	private static final String GROUPS_TABLE = "UNIX_GROUPS";

	private static final String[] GROUPS_HEADER = { "GROUP_NAME", "GID", "USERS" };

	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	public int getReleaseNumber() {
		return RELEASE_NUMBER;
	}

	public Message[] executeV2() throws CollectorException {
		Logger log = new Logger(this);
		log.loggInit();
		log.logCollectorEntryInformation();

		boolean scanRemote = Boolean.valueOf(getFirstParameterValue("SCAN_REMOTE", "false")).booleanValue();
		boolean parseShadow = Boolean.valueOf(getFirstParameterValue("PARSE_SHADOW", "true")).booleanValue();
		String blacklist = getFirstParameterValue("PASSWORD_BLACKLIST", null);

		LocalCredentialsProvider provider = new LocalCredentialsProvider(this, parseShadow);
		List users = provider.retrieveUsers(scanRemote, parseShadow);
		List groups = provider.retrieveGroups();

		Vector usersData = new Vector();
		usersData.add(USERS_HEADER);
		PasswordBlacklistSource blacklistSource = null;
		try {
			if (blacklist != null) {
				blacklistSource = PasswordBlacklistSourceFactory.createFromURL(blacklist);
			}
			for (Iterator it = users.iterator(); it.hasNext();) {
				User user = (User) it.next();
				// invalid entries were logged by the provider
				if (!(user instanceof InvalidUserEntry)) {
					usersData.add(getUserRow(user, blacklistSource));
				}
			}
		} finally {
			if (blacklistSource != null) {
				blacklistSource.releaseResources();
			}
		}

		Vector groupsData = new Vector();
		groupsData.add(GROUPS_HEADER);
		for (Iterator it = groups.iterator(); it.hasNext();) {
			Group group = (Group) it.next();
			groupsData.add(new Object[] { group.getName(), group.getGid(),
				String.join(",", group.getUsers()) });
		}

		Message[] result = new Message[] { new Message(USERS_TABLE, usersData),
			new Message(GROUPS_TABLE, groupsData) };
		log.logResultMessages(result);
		return result;
	}

	/**
	 * Returns the user's row; the password columns are null when the user has no password data.
	 */
	private Object[] getUserRow(User user, PasswordBlacklistSource blacklistSource) throws CollectorException {
		Object[] row = new Object[USERS_HEADER.length];
		row[0] = user.getUserName();
		row[1] = user.getUid();
		row[2] = user.getGid();
		row[3] = user.getGecos();
		row[4] = user.getHome();
		row[5] = user.getShell();
		row[6] = user.getFileSystem();
		row[7] = user.getMountPoint();
		Password password = user.getPassword();
		if (password != null) {
			row[8] = Integer.valueOf(password.getType());
			row[9] = password.getEncryptionType();
			row[10] = Boolean.valueOf(password.isEmpty());
			row[11] = Boolean.valueOf(password.isSameAsUsername());
			if (blacklistSource != null) {
				row[12] = Boolean.valueOf(blacklistSource.isBlacklistedPassword(password));
			}
			row[13] = password.getShadowLastChange();
			row[14] = password.getShadowMin();
			row[15] = password.getShadowMax();
			row[16] = password.getShadowWarning();
			row[17] = password.getShadowInactive();
			row[18] = password.getShadowExpire();
			row[19] = password.getShadowFlag();
		}
		return row;
	}

	private String getFirstParameterValue(String name, String defaultValue) {
		Vector values = getParameterValues(name);
		return values.isEmpty() ? defaultValue : (String) values.get(0);
	}
}
