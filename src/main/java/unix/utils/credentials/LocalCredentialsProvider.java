/*
 * Supplies users from /etc/passwd and groups from /etc/group, read through the base class's file
 * reader and parsers, with passwords handled by a LocalPasswordManager.
 */
package unix.utils.credentials;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;

import java.io.BufferedReader;
import java.util.List;

public class LocalCredentialsProvider extends CredentialsProvider {

	private static final String GROUP_FILE = "/etc/group";
	private static final String PASSWD_FILE = "/etc/passwd";	
	
	/**
	 * parseShadow goes to the password manager. Both fields are set here, before any retrieve call
	 * dereferences them.
	 */
	public LocalCredentialsProvider(CollectorV2 parentCollector, boolean parseShadow) throws CollectorException {
		this.parentCollector = parentCollector;
		this.passwordManager = new LocalPasswordManager(parentCollector, parseShadow);
	}
	
	public List retrieveGroups() throws CollectorException {	
		BufferedReader reader = getReaderForFile(GROUP_FILE);
		return parseGroupInfo(reader);
	}

	public List retrieveUsers(boolean scanRemote, boolean retrieveShadowInfo)
		throws CollectorException {
		BufferedReader reader = getReaderForFile(PASSWD_FILE);
		return parseUserInfo(reader, scanRemote, retrieveShadowInfo);
	}

}
