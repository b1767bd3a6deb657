/*
 * Reads colon-separated passwd-style and group-style text from a file or from command output, and
 * turns each line into a User, an InvalidUserEntry or a Group. Subclasses choose the source and
 * pass parseUserInfo or parseGroupInfo a reader from getReaderForFile or getReaderForCommand. Both
 * parsers split lines with parseString and skip any line that isIgnoredLine accepts. Each user
 * also gets password data from passwordManager and the filesystem and mount point of its home
 * directory; users whose homes are on remote mounts can be dropped. passwordManager and
 * parentCollector must be set before parsing, because parseUserInfo dereferences both.
 */
package unix.utils.credentials;

import any.common.CollectorException;
import any.common.InputFixableStreamReader;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unix.utils.FileSystem;
import unix.utils.UnixFile;

public abstract class CredentialsProvider {

	protected static Logger logger = Logger.getInstance();

	protected PasswordManager passwordManager;
	protected CollectorV2 parentCollector;
	
	/**
	 * Upper-cased once per instance; parseUserInfo passes the raw property to FileSystem, which
	 * compares OS names case-insensitively anyway.
	 */
	protected String osName = System.getProperty("os.name").toUpperCase();
	
	public abstract List retrieveUsers(boolean scanRemote, boolean retrieveShadowInfo)
		throws CollectorException;
	
	public abstract List retrieveGroups() throws CollectorException;
	
	protected List parseUserInfo(BufferedReader reader, boolean scanRemote, boolean retrieveShadowInfo)
		throws CollectorException {
		List userList = new ArrayList();
		String[] remoteFileSystems = null;
		
		if (scanRemote) {
			logger.debug("Getting remote filesystems...");
			try {
				remoteFileSystems = UnixFile.getMountedRemoteFileSystems();
			} catch (LocalizedException lex) {
				// Either failure ends the whole parse, so no users are returned when the mount
				// list cannot be read.
				throw new CollectorException("HCVUU0006E",
						"unix.utils.unixFileMessages",
						"An error occurred attempting to retrieve mounted filesystems.",
						new Object[]{});
			} catch (Exception e) {
				logger.error("An error ocured when retrieving remote filesystems: " + e);
				throw new CollectorException("HCVHC0000E",
						"com.ibm.jac.msg.CollectorMessages",
						"The {0} collector encountered an exception in the {1} method." +
						"  The following exception was not handled: {2}.",
						new Object[]{parentCollector.getClass().getName(),
							"parseUserInfo", e.getClass().getName()});
				}			
		}
		
		String line = "";
		int lineCount = 0;
		try {
			// line starts as an empty string so the loop is entered, and the null from end of
			// input leaves through the break below. lineCount counts read attempts, including the
			// last one that returns null.
			while (line != null) {
				try {
					lineCount++;
					line = reader.readLine();					
				} catch (Exception miex) {
					logger.error("Invalid entry was found at line number " + lineCount);
					parentCollector.logMessage("HCVHC0028W", "com.ibm.jac.msg.CollectorMessages",
						"An entry that is not valid was found in the file {0}. " +
						"The unrecognized entry is: {1}.",
						new Object[]{"Password file", "Line number: " + lineCount});

					//	Create an InvalidUserEntry to indicate that an invalid entry was found
					InvalidUserEntry invalidUserEntry = new InvalidUserEntry();
					invalidUserEntry.setErrorEntry("HCVHC0028W");
					userList.add(invalidUserEntry);
					// Resetting line keeps the loop going, and skip(1) moves the reader on one
					// character before the next read is tried.
					line = "";
					//Skip a character to get past the invalid entry
					reader.skip(1);
					//Skip past this line
					continue;
				}
				if (line == null) {
					break;	
				} 
				
				// This is checked before trimming, so a line with blanks before '#' is not
				// ignored. A line of only blanks trims to an empty string, yields one token and is
				// recorded as an invalid entry.
				if (isIgnoredLine(line)) {
					logger.debug("Ignoring line: " + line);
					continue;
				}
				
				//  Tokenize the line into a List so we can access each value
				line = line.trim();
				List tokensList = parseString(line, ':');
	
				// Verify that there are 7 elements to the line
				if (tokensList.size() != 7) {
					// Exactly seven fields are required: 'root:x:0:0:root:/root:/bin/sh' splits
					// into 7, while a trailing colon adds an empty eighth field and makes the line
					// invalid.
					logger.error("Invalid entry was found: " + line);
					parentCollector.logMessage("HCVHC0028W",
						"com.ibm.jac.msg.CollectorMessages",
						"An entry that is not valid was found in the file {0}." +
						" The unrecognized entry is: {1}.",
						new Object[]{"Password file", line});
	
					//	Create an InvalidUserEntry to indicate that an invalid entry was found
					InvalidUserEntry invalidUserEntry = new InvalidUserEntry();
					invalidUserEntry.setErrorEntry("HCVHC0028W");
					userList.add(invalidUserEntry);
					continue;
				}
				
				//  Start processing the tokens
				String userName = ((String)tokensList.get(0)).trim();
				String password = ((String)tokensList.get(1)).trim();
				String userId = ((String)tokensList.get(2)).trim();
				String groupId = ((String)tokensList.get(3)).trim();
				String gecos = ((String)tokensList.get(4)).trim();
				String userHome = ((String)tokensList.get(5)).trim();
				String userShell = ((String)tokensList.get(6)).trim();

				//  If we have a User that is remote, just log them and continue
				if (remoteFileSystems != null) {
					boolean remoteUser = false;
					for (int i=0; i<remoteFileSystems.length; i++) {
						// Prefix match: with a mount point of /net, a home of /net/u1, and also
						// one of /network, counts as remote.
						if (userHome.startsWith(remoteFileSystems[i].trim())) {
							remoteUser = true;
							break;
						}
					}
					if (remoteUser) {
						logger.debug(userName + " is remote. Skipping...");
						continue;		
					}
				}
				
				//  Create a User entry and add to list
				User user = new User();
				user.setUserName(userName);
				// An empty uid or gid becomes 0. Any other non-numeric text makes new Long throw
				// NumberFormatException, which the IOException handler below does not catch, so it
				// leaves this method.
				if (userId == null || userId.equals("")) {
					user.setUid(new Long(0));
				} else {
					user.setUid(new Long(userId));
				}
				if (groupId == null || groupId.equals("")) {
					user.setGid(new Long(0));
				} else {
					user.setGid(new Long(groupId));
				}			
				user.setGecos(gecos);
				user.setHome(userHome);
				user.setShell(userShell);
				
				// Type 2 with shadow retrieval on takes the whole password from the manager.
				// Otherwise the passwd field is wrapped, and when the manager also has a record
				// for the user, its seven shadow aging values are copied onto it.
				int accountType = passwordManager.getAccountType(password);
				
				// Account type 2: password information is kept in the shadow data
				if (2 == accountType &&
					retrieveShadowInfo) {
					logger.debug("Retrieving password info for user " + userName + " using " +
						passwordManager.getClass().getName());
					user.setPassword(passwordManager.retrievePassword(userName));	
				} else {
					user.setPassword(passwordManager.createPassword(password));
					Password shadowPassword = passwordManager.retrievePassword(userName);
					
					if (user.getPassword() != null && shadowPassword != null) {
						Password userPassword = user.getPassword();
						userPassword.setShadowExpire(shadowPassword.getShadowExpire());
						userPassword.setShadowFlag(shadowPassword.getShadowFlag());
						userPassword.setShadowInactive(shadowPassword.getShadowInactive());
						userPassword.setShadowLastChange(shadowPassword.getShadowLastChange());
						userPassword.setShadowMax(shadowPassword.getShadowMax());
						userPassword.setShadowMin(shadowPassword.getShadowMin());
						userPassword.setShadowWarning(shadowPassword.getShadowWarning());
					}
		        }

				if (user.getPassword() != null) {
					// Tests the username against the stored password; for a LocalPassword this
					// checks whether the username matches the type 0 hash.
					user.getPassword().setSameAsUsername(user.getPassword().equals(userName));
				}
	
				//  Now get the file system info
				Object[] fsInfo = FileSystem.getFSData(userHome, System.getProperty("os.name"));
		        // getFSData returns null for an empty home, a missing path or df output it cannot
		        // use, which leaves both values as empty strings.
		        if (fsInfo!=null) {
					user.setFileSystem(fsInfo[FileSystem.FILESYSTEM].toString());
		            user.setMountPoint(fsInfo[FileSystem.MOUNT_POINT].toString());
		        } else {
					user.setFileSystem("");
		            user.setMountPoint("");
		        }
		        		        
				userList.add(user);			
			}
		} catch (IOException e) {
			logger.error("An error occured when parsing user info:" + e);
			// The file name parameter is empty because this method only sees a reader.
			throw new CollectorException("HCVHC0002E",
				"com.ibm.jac.msg.CollectorMessages",
				"An error occurred reading the file {0}.",
				new Object[]{""});
		}
		
		return userList;
	}
	
	protected List parseGroupInfo(BufferedReader reader)
		throws CollectorException {

		List groupList = new ArrayList();
		String line = "";
		
		try {
			// Group lines are not trimmed as user lines are, so surrounding blanks stay until each
			// field is trimmed below.
			while ((line = reader.readLine()) != null) {
				if (isIgnoredLine(line)) {
					logger.debug("Ignoring line: " + line);
					continue;
				}	
				
				List tokensList = parseString(line, ':');
	
				if (tokensList != null) {
					// At least four fields are needed: 'wheel:x:10:root,admin' gives name wheel,
					// gid 10 and users [root, admin]. The password field is not read, and an empty
					// member field gives a one-element list holding an empty string.
					if (tokensList.size() > 3) {
						String groupName = ((String)tokensList.get(0)).trim();
						String groupId = ((String)tokensList.get(2)).trim();
						String users = ((String)tokensList.get(3)).trim();
						List usersList = parseString(users, ',');
	
						//  Create a Group (stores a List of User objects)
						Group group = new Group();
						group.setGid(new Long(groupId));
						group.setName(groupName);
						group.setUsers(usersList);
						groupList.add(group);
					} else {
						logger.debug("Ignoring line: " + line);
					}
				}
			}
		} catch (IOException ioex) {
			logger.error("An error occured when parsing user info in method parseUserInfo" + ioex);
			throw new CollectorException("HCVHC0002E",
				"com.ibm.jac.msg.CollectorMessages",
				"An error occurred reading the file {0}.",
				new Object[]{""});
		}
		
		return groupList;
		
	}	

	protected boolean isIgnoredLine(String line) {
		// Lines starting with '#', '+' or '-', and empty lines, are skipped by both parsers.
		return (line.startsWith("#") || line.startsWith("+") || 
				line.startsWith("-") || line.length() == 0);
	}
	
	/**
	 * Splits on every delimiter and keeps empty fields, so 'a::b' gives [a, , b] and 'a:' gives
	 * [a, ]. A string with no delimiter, including an empty one, gives a single token.
	 */
	protected List parseString(String s, char delimiter) {

		List tokenList = new ArrayList();
		String str = null;

		int bIdx = 0;
		int idx = 0;

		try {
			// use the delimiter as the separator
			while (true) {
				idx = s.indexOf(delimiter, bIdx);
				if (idx < 0) {
					str = s.substring(bIdx);
					tokenList.add(str);
					break;
				}

				// get the substring based on the original (i.e. non-incremented) bIdx and the current idx
				str = s.substring(bIdx, idx);
				tokenList.add(str);

				// increment the bIdx for the next substring
				bIdx = idx + 1;
			}
		} catch (IndexOutOfBoundsException e) {
			logger.error("Error occured when parsing string: " + e);
		}
		
		return tokenList;

	}

	/**
	 * Runtime.exec(String) splits the command on whitespace without a shell. The process is
	 * neither awaited nor destroyed here, and the caller owns the returned reader.
	 */
	protected BufferedReader getReaderForCommand(String command) throws CollectorException {
		try {
			Process process = Runtime.getRuntime().exec(command);
		
			//	Get the process InputStream and wrap with an InputFixableStreamReader
			//	in order to correct any character encoding errors
			BufferedReader reader =
			    new BufferedReader(new InputFixableStreamReader(process.getInputStream()));
			return reader;
		} catch (IOException ioex) {
			throw new CollectorException("HCVHC0006E",
				"com.ibm.jac.msg.CollectorMessages",
				"An error occurred running the {0} command.",
				new Object[]{command});
		}
	}
	
	/**
	 * A missing file surfaces as FileNotFoundException, which is an IOException, and becomes
	 * HCVHC0002E naming the file.
	 */
	protected BufferedReader getReaderForFile(String fileName) 
		throws CollectorException {

		try {
			//	Wrap the InputStream with an InputFixableStreamReader
			//	in order to correct any character encoding errors
			BufferedReader reader =
				new BufferedReader(new InputFixableStreamReader(new FileInputStream(fileName)));
			return reader;
		} catch (IOException ioex) {
			throw new CollectorException("HCVHC0002E",
				"com.ibm.jac.msg.CollectorMessages",
				"An error occurred reading the file {0}.",
				new Object[]{fileName});
		}
		
	}

}
