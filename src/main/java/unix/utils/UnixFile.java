package unix.utils;

import any.common.InputFixableStreamReader;
import any.common.Logger;
import any.common.StreamSucker;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provides UNIX file information gathered from the output of the ls command.
 */
public class UnixFile
{

	/* STATIC FINAL CLASS CONSTANTS */

	private static final String UNIX_SHELL = "/bin/sh";
	/**
	 * The C locale fixes the month names and the column order. TIME_STYLE=locale makes GNU ls
	 * print the date as three tokens (month, day, time or year), and parseLsLine skips exactly
	 * three tokens after the size.
	 */
	private static final String UNIX_LOCALE = "LANG=C LC_ALL=C TIME_STYLE=locale";
    private static final String LS_LOCATION         = "/bin/ls";
	/**
	 * With -d, ls describes the named entry itself and does not list a directory's contents. This
	 * is used for single-file lookups.
	 */
	private static final String LS_FLAGS            = "-ldA";
	/**
	 * Used for directory batches. -a includes "." and "..", and runAndParse handles those two
	 * names specially.
	 */
	private static final String LS_FLAGS_FILES      = "-la";
    /**
     * On AIX this letter is appended to both flag sets, so an ACL marker may follow the ten
     * permission characters.
     */
    private static final String LS_ACL_AIX_FLAG = "e"; //to support AIX ACLs

	/** Constant indicating the type of the specified file is unknown. */
	public static final String TYPE_UNKNOWN		= "unknown";
	/** Constant indicating the type of the specified file is a semaphore.
	 * Ex. ipcs
	 * T     KEY        ID         OWNER      GROUP      SUMQ       SEND    SLOTS  WORDS
	 * s 1440000000       0        root       root        26          2      322    256
	 *
	 **/
	public static final String TYPE_SEMAPHORE	= "sem";
	/** Constant indicating the type of the specified file is a shared memory file.
	 * Ex. ipcs
	 * T     KEY        ID         OWNER      GROUP      PERMISSIONS CXIDLPID LAST    ATTACHED SIZE
	 * m 1420000000      42       root       root       644        0           0      0 1024
	 **/
	public static final String TYPE_SHARED_MEM     = "shm";
	/** Constant indicating the type of the specified file is a FIFO.
	 * First field, FIFO special file prefix is p ex.
	 * ls -lA
	 * prw-rw-rw-   1 user     staff           0 Sep 22 17:16 myfifo
	 **/
	public static final String TYPE_FIFO		= "pipe";
	/** Constant indicating the type of the specified file is a character special file.
	 * First field, special character file prefix is c ex.
	 * ls -lA
	 * crw-r--r--   1 root                sys                  1,   0 May 28 17:06 ptym/pty0
	 **/
	public static final String TYPE_CHAR      	= "char";
	/** Constant indicating the type of the specified file is a file system directory.
	 * First field, directory prefix is d ex.
	 * ls -lA
	 * drwxr-xr-x   6 root                sys                    3584 May 29 02:58 devices
	 **/
	public static final String TYPE_DIRECTORY	= "dir";
	/** Constant indicating the type of the specified file is a block special file.
	 * First field, block file prefix is b ex.
	 * ls -lA
	 * brw-r-----   1 nobody              disk               189,   0 Sep 21 15:20 /dev/obj/miniroot
	 **/
	public static final String TYPE_BLOCK		= "block";
	/** Constant indicating the type of the specified file is a regular file.
	 * First field, regular file prefix is - ex.
	 * ls -lA
	 * -rw-rw-r--   1 user                staff               236 Oct  3 18:40 stdoutFile3
	 **/
	public static final String TYPE_FILE		= "file";
	/**
	 * Network special files on the HP-UX operating system or special files on the IRIX operating system.
	 * Prefix is n ex.
	 * ls -lA
	 * nr--------   0 root             0 Sep 21 15:32 sys/net/hosts
	 **/
	public static final String TYPE_HP_NET		= "hp/net";
	/** Constant indicating the type of the specified file is a symbolic link.
	 * First field, symbolic link prefix is l ex.
	 * ls -lA
	 * lrwxrwxrwx   1 user                staff                 2 Sep 16 14:45 X11 -> X11R5
	 **/
	public static final String TYPE_SYMLINK	= "symlink";
	/** Constant indicating the type of the specified file is a socket.
	 * First field, socket prefix is s ex.
	 * ls -lA
	 * srw-rw-rw-   1 root                sys                   0 Sep 29 17:26 gkpid
	 **/
	public static final String TYPE_SOCKET		= "socket";
	/** Constant indicating the type of the specified file is a Door file.
	 * First field, Solaris door file prefix is D ex.
	 * ls -lA
	 * Drw-r--r--   1 root                  0 Sep 26 23:50 /var/run/name_service_door
	 **/
	public static final String TYPE_DOOR		= "door";


	/** Specifies the file name. */
	public static final int FILENAME		 = 0;
	/** Specifies the text form file permissions. */
	public static final int PERMISSIONS_TEXT = 1;
	/** Specifies the octal form file permissions. */
	public static final int PERMISSIONS_OCTAL= 2;
	/** Specifies the file owner. */
	public static final int OWNER			 = 3;
	/** Specifies the file group. */
	public static final int GROUP			 = 4;
	/** Specifies the file size. */
	public static final int SIZE			 = 5;
	/** Specifies whether the file exists. */
	public static final int FILE_EXISTS		 = 6;
	/** Specifies the file does not exist */
	public static final Short FILE_EXISTS_FALSE = new Short((short) 0);
	/** Specifies the file does  exist */
	public static final Short FILE_EXISTS_TRUE = new Short((short) 1);

	/* Constants used to identifies whether the file is local or remote. */
	private static final short LOCAL  = 1;
	/**
	 * These are the return values of getFileLocation. Any directory that does not match a remote
	 * mount prefix counts as LOCAL.
	 */
	private static final short REMOTE = 2;

	/* The Vector that contains the mounted remote file systems. */
	private static Vector allRemoteFileSystems = null;
	/* The time stamp that detects when the mounted file system
	 * information should be refreshed.  */
	private static long last_time_fs_checked = 0;
	/* The interval used to determine whether allRemoteFileSystems
	 * needs to be refreshed. 30 minutes.  */
	private static final long FS_CHECK_INTERVAL = 30 * 60 * 1000;


	// A Hashtable of already scanned directories to avoid scanning duplicate
	// directories.
    private static Hashtable scannedDirectories = new Hashtable();

    /**
     * The scan state below is static and shared. Each recursive scan resets it and runAndParse and
     * getValidSubdirs update it, so only one recursive scan can run at a time. The getters at the
     * end of the class report the last scan.
     */
    private static boolean scan_Stop;
    private static int scan_ProcessedFiles;
    private static int scan_ProcessedDirs;
    /**
     * runAndParse clamps this count to maxReturn when the limit is hit, so flush(true) can test
     * for it with >=.
     */
    private static int scan_FilesReturn;
    /* Don't want to process the first element in a list more than once if it is a . */
    private static boolean scan_runAndParse_Dot = true;

    /**
     * This value is lower-cased, so isAIX compares against "aix".
     */
    private static final String os_name =
                        System.getProperty("os.name").toLowerCase();

	/* STATIC CLASS VARIABLES */
	private static Logger log = Logger.getInstance();

    /** warning text if a MAX Scan is reached */
    private static final String WARN_MAX_SCAN_EXCEED   = "MAX_SCAN exceeded";
    /** warning text if a MAX Return files is reached */
    private static final String WARN_MAX_RETURN_EXCEED = "MAX_RETURN exceeded";


    /**
     * The class has only static members and is never instantiated.
     */
    private UnixFile()
    {
    }

    /**
     * Returns the octal permissions for the specified permission in text format.
     *
     * @param perm_line The permission field of an ls -l output line.
     * @return The octal permissions for the string parameter.
     */
    public static String getOctalPerms(String perm_line)
    throws LocalizedException
    {
        // Each of these accumulates one octal digit. The execute columns may also add to
        // special_bits: 4 for setuid, 2 for setgid, 1 for sticky. Example: "-rwsr-xr-t" gives
        // special 4+1=5, owner 7, group 5, other 5, so the result is "5755".
        int special_bits = 0;
        int owner_bits = 0;
        int group_bits = 0;
        int other_bits = 0;
        String octal_perms = null;
		char bit = ' ';
		// A null input gives a null result rather than an exception. Callers rely on this and do
		// not check for null themselves.
		if (perm_line == null)
		{
			return octal_perms;
		}
		String perms = perm_line.trim();

		// Index 0 is the file type and is not examined. Only indexes 1 to 9 are decoded, so extra
		// trailing characters (an ACL marker or padding) are ignored.
		if (perms.length() < 10)
		{
			throw new LocalizedException("HCVUU0001E", "unix.utils.unixFileMessages",
				"The permission string specified, [{0}], is not the correct length.",
				new Object[] {perms});
		}

		//==============
		// USER
		//==============
		// read bit
		bit = perms.charAt(1);
		if (bit == 'r')
		{
			owner_bits+=4;
		}
		else if (bit != '-')
		{
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
				"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
				new Object[] {"owner", "read", ""+bit});
		}

		// write bit
		bit = perms.charAt(2);
		if (bit == 'w')
		{
			owner_bits+=2;
		}
		else if (bit != '-')
		{
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
				"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
				new Object[] {"owner", "write", ""+bit});
		}

		// execute bit
		bit = perms.charAt(3);
		// Lowercase 's' means both execute and setuid. It adds the execute bit and then falls
		// through to 'S', which adds only the setuid bit.
		switch(bit)
		{
			case 'x':
				owner_bits++;
				break;
			case '-':
				break;
			case 's':
				owner_bits++;
			case 'S':
				special_bits += 4;
				break;
			default:
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
				"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
				new Object[] {"owner", "execute", ""+bit});
		}
		//==============
		// GROUP
		//==============
		// read bit
		bit = perms.charAt(4);
		if (bit == 'r')
		{
			group_bits+=4;
		}
		else if (bit != '-')
		{
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
				"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
				new Object[] {"group", "read", ""+bit});
		}

		// write bit
		bit = perms.charAt(5);
		if (bit == 'w')
		{
			group_bits+=2;
		}
		else if (bit != '-')
		{
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
				"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
				new Object[] {"group", "write", ""+bit});
		}

		// execute bit
		bit = perms.charAt(6);
		// Lowercase 's' falls through in the same way, adding execute and then setgid. 'l' and 'L'
		// are counted as setgid without the execute bit.
		switch(bit)
		{
			case 'x':
				group_bits++;
				break;
			case '-':
				break;
			case 's':
				group_bits++;
			case 'S':
			case 'l':
			case 'L':
				special_bits += 2;
				break;
			default:
				throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
					"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
					new Object[] {"group", "execute", ""+bit});
		}

		//==============
		// OTHER
		//==============
		// read bit
		bit = perms.charAt(7);
		if (bit == 'r')
		{
			other_bits+=4;
		}
		else if (bit != '-')
		{
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
				"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
				new Object[] {"other", "read", ""+bit});
		}

		bit = perms.charAt(8);
		if (bit == 'w')
		{
			other_bits+=2;
		}
		else if (bit != '-')
		{
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
				"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
				new Object[] {"other", "write", ""+bit});
		}

		bit = perms.charAt(9);
		// Lowercase 't' adds execute and falls through to 'T', which adds only the sticky bit.
		switch(bit)
		{
			case 'x':
				other_bits++;
				break;
			case '-':
				break;
			case 't':
				other_bits++;
			case 'T':
				special_bits++;
				break;
			default:
				throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
					"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
					new Object[] {"other", "execute", ""+bit});
		}
		//==============
		// CONCATENATE
		//==============
		octal_perms = String.valueOf(special_bits) + String.valueOf(owner_bits) +
		String.valueOf(group_bits) +
		String.valueOf(other_bits);
		return octal_perms;
	}



	/**
	 * Decides wether an attribute is matching the expressions or not
	 *
	 */
    private static boolean fileAttributeMatch(
    			Object [] input,
    			String perm_filter,
				String owner_filter,
				String group_filter)
	throws LocalizedException
	{
		Object [] record = input;
		boolean selected = false;
		int i,j;
		// perm_filter takes highest precedence
		if (!selected && perm_filter != null)
		{
			Vector perm_vector = new Vector();
			// Break up individual comma delimited strings
			StringTokenizer perm_list = new StringTokenizer(
					perm_filter,
					",",
					false);

			boolean hasNotValue = false;

			// A permission token must be 11 characters after removing any leading '!'. That is 10
			// ls characters plus one ACL column, which matches how parseLsLine pads ten-character
			// fields with a space. '?' matches any character. Invalid tokens throw an exception
			// before any matching is done.
			while (perm_list.hasMoreTokens())
			{
				String perm = perm_list.nextToken().trim();

				String attrStr;
				if (perm.startsWith("!"))
				{
					attrStr = perm.substring(1);
					hasNotValue = true;
				}
				else
				{
					attrStr = perm;
				}

				// Validate each token
				if (attrStr.length() != 11)
				{
					throw new LocalizedException("HCVUU0001E", "unix.utils.unixFileMessages",
						"The permission string specified, [{0}], is not the correct length.",
						new Object[] {perm});
				}
				char bit = attrStr.charAt(0);
				// These are the accepted file-type characters in column 0 of a filter. '?' is a
				// wildcard here as well.
				if ("-d/l@cbmsp|=nD>?".indexOf(bit) == -1)
				{
					throw new LocalizedException("HCVUU0002E", "unix.utils.unixFileMessages",
						"The value specified in the permission string for the file type, [{0}], is not valid.",
						new Object[] {""+bit});
				}
				//Owner read bit
				bit = attrStr.charAt(1);
				if ((bit != '-') && (bit != 'r') && (bit != '?'))
				{
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
						"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
						new Object[] {"owner", "read", ""+bit});
				}
				bit = attrStr.charAt(2);
				if ((bit != '-') && (bit != 'w') && (bit != '?'))
				{
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
						"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
						new Object[] {"owner", "write", ""+bit});
				}
				bit = attrStr.charAt(3);
				if ((bit != '-') &&  (bit != 'x') && (bit != 's') && (bit != 'S') && (bit != '?'))
				{
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
						"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
						new Object[] {"owner", "execute", ""+bit});
				}
				bit = attrStr.charAt(4);
				if ((bit != '-') &&  (bit != 'r') && (bit != '?'))
				{
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
						"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
						new Object[] {"group", "read", ""+bit});
				}
				bit = attrStr.charAt(5);
				if ((bit != '-') && (bit != 'w') && (bit != '?'))
				{
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
						"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
						new Object[] {"group", "write", ""+bit});
				}
				bit = attrStr.charAt(6);
				if ((bit != '-') &&  (bit != 'x') && (bit != 's') && (bit != 'S') && (bit != '?') && (bit != 'l') && (bit != 'L'))
				{
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
						"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
						new Object[] {"group", "execute", ""+bit});
				}
				bit = attrStr.charAt(7);
				if ((bit != '-') && (bit != 'r') && (bit != '?'))
				{
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
						"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
						new Object[] {"other", "read", ""+bit});
				}
				bit = attrStr.charAt(8);
				if ((bit != '-') && (bit != 'w') && (bit != '?'))
				{
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
						"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
						new Object[] {"other", "write", ""+bit});
				}
				bit = attrStr.charAt(9);
				if ((bit != '-') && (bit != 'x') && (bit != 't') && (bit != 'T') && (bit != '?'))
				{
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages",
						"The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].",
						new Object[] {"other", "execute", ""+bit});
				}
				perm_vector.add(perm);
			}

			// If any token starts with '!', the plain tokens are skipped. The record is then
			// selected only when it matches none of the negated tokens. Example: "!drwx------?"
			// selects everything except entries with exactly that mode.
			boolean local_selected = false;
			for (i = 0; i < perm_vector.size(); i++)
			{
				String perm = (String)perm_vector.elementAt(i);
				if (perm.startsWith("!"))
				{
					perm = perm.substring(1);
				}
				else
				{
					if (hasNotValue)
					{
						continue; 
					}
				}
				// The loop compares character by character. It ends with j equal to the token
				// length only when every position matched or was '?'.
				for (j=0;j<perm.length();j++)
				{
					if ((((String)record[PERMISSIONS_TEXT]).charAt(j) != perm.charAt(j))&&
						(perm.charAt(j) != '?'))
					{
						break;
					}
				}
				if (j==perm.length())
				{
					local_selected = true;
					break;
				}
			}
			if (hasNotValue)
			{
				local_selected = !local_selected;
			}
			selected |= local_selected;
		}

		if (!selected && owner_filter != null)
		{
			Vector owner_vector = new Vector();
		// Break up individual comma delimited strings
			StringTokenizer owner_list = new StringTokenizer(
					owner_filter,
					",",
					false);

			boolean hasNotValue = false;
			while (owner_list.hasMoreTokens())
			{
				String owner = owner_list.nextToken().trim();
				// As with permissions, a single negated name switches the list into exclusion
				// mode. Plain names are then ignored, and owners are matched by exact string
				// equality.
				if (!hasNotValue && owner.startsWith("!"))
				{
					hasNotValue = true;
				}
				owner_vector.add(owner);
			}
			boolean local_selected = false;
			for (i=0;i<owner_vector.size();i++)
			{
				String owner = (String)owner_vector.elementAt(i);
				if (owner.startsWith("!"))
				{
					owner = owner.substring(1);
				}
				else
				{
					if (hasNotValue)
					{
						continue; 
					}
				}
				
				if (record[UnixFile.OWNER].equals(owner))
				{
					local_selected = true;
					break;
				}
			}
			if (hasNotValue)
			{
				local_selected = !local_selected;
			}
			selected |= local_selected;
		}

		if (!selected && group_filter != null)
		{
			Vector group_vector = new Vector();
			// Break up individual comma delimited strings
			StringTokenizer group_list = new StringTokenizer(
					group_filter,
					",",
					false);
			boolean hasNotValue = false;
			while (group_list.hasMoreTokens())
			{
				String group = group_list.nextToken().trim();
				// Group matching follows the same rules as owner matching: exclusion mode once any
				// name starts with '!', then exact equality.
				if (!hasNotValue && group.startsWith("!"))
				{
					hasNotValue = true;
				}
				group_vector.add(group);
			}
			boolean local_selected = false;
			for (i=0;i<group_vector.size();i++)
			{
				String group = (String)group_vector.elementAt(i);
				if (group.startsWith("!"))
				{
					group = group.substring(1);
				}
				else
				{
					if (hasNotValue)
					{
						continue; 
					}
				}
				if (record[UnixFile.GROUP].equals(group))
				{
					local_selected = true;
					break;
				}
			}
			if (hasNotValue)
			{
				local_selected = !local_selected;
			}
			selected |= local_selected;
		}
		if (selected)
		{

			return true;
		}
		return false;
	}

	/**
	 *  Returns file information for the specified file object:
	 * <OL>
	 * <LI>The file name.</LI>
	 * <LI>The file permissions in text format.</LI>
	 * <LI>The file permissions in octal format. The octal format is in the
	 * sequential order of the special bits, user, group and other values.</LI>
	 * <LI>The name of the file owner.</LI>
	 * <LI>The name of the file group.</LI>
	 * </OL>
	 * No filters are applied and both local and remote files are processed.
	 *
	 * @param file The file object to query.
	 * @return An array containing the above elements.
	 *
	 */
	public static Object[] getAttributes(File file)
	throws Exception
    {
		// No filters, no size, and both local and remote file systems are accepted, so location is
		// never checked.
		return(getAttributesInternal(file.toString(), null, null, null, false, true, true));
    } // end of getAttributes(File file)

	/**
	 *  Returns file information for the specified file object:
	 * <OL>
	 * <LI>The file name.</LI>
	 * <LI>The file permissions in text format.</LI>
	 * <LI>The file permissions in octal format. The octal format is in the
	 * sequential order of the special bits, user, group and other values.</LI>
	 * <LI>The name of the file owner.</LI>
	 * <LI>The name of the file group.</LI>
	 * </OL>
	 * This method checks the remote/local status
	 * of the directories.
	 *
	 * @param file The file object to query.
	 * @param perm_filter the filter for file attributes to include in the result
	 * Before the information is returned, the file is checked to ensure that
	 * it matches the criteria set in the perm_filter, owner_filter, and group_filter
	 * arguments.  If it does not, null is returned.
	 * @param owner_filter the filter for file attributes to include in the result
	 * @param group_filter the filter for file attributes to include in the result
	 * @param scanLocal scan files on local filesystems
	 * @param scanRemote scan files on remote filesystems
	 * @param goThroughtLinks resolve the file through symbolic links
	 * @return An array containing the above elements, or
	 * null if the file does not match the criteria in the filters.
	 *
	 */
	public static Object[] getAttributes(File file,
	                                     String perm_filter,
	                                     String owner_filter,
	                                     String group_filter,
	                                     boolean scanLocal,
	                                     boolean scanRemote,
	                                     boolean goThroughtLinks)
	throws Exception
	{
		// Only paths whose absolute and canonical forms differ, meaning they contain a symbolic
		// link, are checked for location before the link is resolved. The canonical file is then
		// queried. The internal call may check the resolved path's location again.
		if (goThroughtLinks)
		{
			String[] remoteSystems = null;
			// The mount table is read only when one kind of file system is excluded. Otherwise
			// remoteSystems stays null and getFileLocation reports LOCAL.
			if (!scanLocal || !scanRemote)
			{
				// Get the filesystem mapping only if it is necessary
				remoteSystems = getMountedRemoteFileSystems();
			}
			
			if (!file.getAbsolutePath().equals(file.getCanonicalPath()))
			{ 
				if (LOCAL == getFileLocation(file, remoteSystems))
				{ 
					if(!scanLocal)
					{
						return null;
					}
				}
				else
				{
					if(!scanRemote)
					{
						return null;
					}
				}

				file = file.getCanonicalFile();
			}
		}

		return(getAttributesInternal(file.toString(),
		                             perm_filter,
		                             owner_filter,
		                             group_filter,
		                             false,
		                             scanLocal,
		                             scanRemote));
	} // end of getAttributes(File file, String perm_filter, String owner_filter, String group_filter, boolean scanLocal, boolean scanRemote, boolean goThroughtLinks)

	/**
	 *  Returns file information for the specified file object:
	 * <OL>
	 * <LI>The file name.</LI>
	 * <LI>The file permissions in text format.</LI>
	 * <LI>The file permissions in octal format. The octal format is in the
	 * sequential order of the special bits, user, group and other values.</LI>
	 * <LI>The name of the file owner.</LI>
	 * <LI>The name of the file group.</LI>
	 * </OL>
	 * This method checks the remote/local status
	 * of the directories.
	 *
	 * @param file The file object to query.
	 * @param perm_filter the filter for file attributes to include in the result
	 * Before the information is returned, the file is checked to ensure that
	 * it matches the criteria set in the perm_filter, owner_filter, and group_filter
	 * arguments.  If it does not, null is returned.
	 * @param owner_filter the filter for file attributes to include in the result
	 * @param group_filter the filter for file attributes to include in the result
	 * @param scanLocal scan files on local filesystems
	 * @param scanRemote scan files on remote filesystems
	 * @return An array containing the above elements, or
	 * null if the file does not match the criteria in the filters.
	 *
	 */
	public static Object[] getAttributes(File file,
	                                     String perm_filter,
	                                     String owner_filter,
	                                     String group_filter,
	                                     boolean scanLocal,
	                                     boolean scanRemote)
	throws Exception
	{
		return(getAttributesInternal(file.toString(),
		                             perm_filter,
		                             owner_filter,
		                             group_filter,
		                             false,
		                             scanLocal,
		                             scanRemote));
	} // end of getAttributes(File file, String perm_filter, String owner_filter, String group_filter, boolean scanLocal, boolean scanRemote)


	/**
	 *  Returns file information for the specified file object:
	 * <OL>
	 * <LI>The file name.</LI>
	 * <LI>The file permissions in text format.</LI>
	 * <LI>The file permissions in octal format. The octal format is in the
	 * sequential order of the special bits, user, group and other values.</LI>
	 * <LI>The name of the file owner.</LI>
	 * <LI>The name of the file group.</LI>
	 * <LI>The size of the file.</LI>
	 * </OL>
	 * This method checks the remote/local status
	 * of the directories.
	 *
	 * @param file The file object to query.
	 * @param perm_filter the filter for file attributes to include in the result
	 * Before the information is returned, the file is checked to ensure that
	 * it matches the criteria set in the perm_filter, owner_filter, and group_filter
	 * arguments.  If it does not, null is returned.
	 * @param owner_filter the filter for file attributes to include in the result
	 * @param group_filter the filter for file attributes to include in the result
	 * @param scanLocal scan files on local filesystems
	 * @param scanRemote scan files on remote filesystems
	 * @return An array containing the above elements, or
	 * null if the file does not match the criteria in the filters.
	 *
	 */
	public static Object[] getAttributesWithSize(File file,
	                                             String perm_filter,
	                                             String owner_filter,
	                                             String group_filter,
	                                             boolean scanLocal,
	                                             boolean scanRemote)
	throws Exception
	{
		return(getAttributesInternal(file.toString(),
		                             perm_filter,
		                             owner_filter,
		                             group_filter,
		                             true,
		                             scanLocal,
		                             scanRemote));
	} // end of getAttributesWithSize(File file, String perm_filter, String owner_filter, String group_filter, boolean scanLocal, boolean scanRemote)

	/**
	 *  Returns file information for the specified file object:
	 * <OL>
	 * <LI>The file name.</LI>
	 * <LI>The file permissions in text format.</LI>
	 * <LI>The file permissions in octal format. The octal format is in the
	 * sequential order of the special bits, user, group and other values.</LI>
	 * <LI>The name of the file owner.</LI>
	 * <LI>The name of the file group.</LI>
	 * <LI>The size of the file.</LI>
	 * </OL>
	 * This method checks the remote/local status
	 * of the directories.
	 *
	 * @param fileName The file name to query.
	 * @param perm_filter the filter for file attributes to include in the result
	 * Before the information is returned, the file is checked to ensure that
	 * it matches the criteria set in the perm_filter, owner_filter, and group_filter
	 * arguments.  If it does not, null is returned.
	 * @param owner_filter the filter for file attributes to include in the result
	 * @param group_filter the filter for file attributes to include in the result
	 * @param scanLocal scan files on local filesystems
	 * @param scanRemote scan files on remote filesystems
	 * @return An array containing the above elements, or
	 * null if the file does not match the criteria in the filters.
	 *
	 */
	public static Object[] getAttributesWithSize(String fileName,
	                                             String perm_filter,
	                                             String owner_filter,
	                                             String group_filter,
	                                             boolean scanLocal,
	                                             boolean scanRemote)
	throws Exception
	{
		return(getAttributesInternal(fileName,
		                             perm_filter,
		                             owner_filter,
		                             group_filter,
		                             true,
		                             scanLocal,
		                             scanRemote));
	} // end of getAttributesWithSize(String fileName, String perm_filter, String owner_filter, String group_filter, boolean scanLocal, boolean scanRemote)

	/**
	 * Returns file information for the specified file object:
	 * <OL>
	 * <LI>The file name.</LI>
	 * <LI>The file permissions in text format.</LI>
	 * <LI>The file permissions in octal format. The octal format is in the
	 * sequential order of the special bits, user, group and other values.</LI>
	 * <LI>The name of the file owner.</LI>
	 * <LI>The name of the file group.</LI>
	 * <LI>Only if the isSize boolean parameter is true, the 6th element is added in the array and is
	 * the file size. Otherwise the 6th element is not in the array. </LI>
	 * </OL>
	 *
	 * @param fileName The file name to query.
	 * @param perm_filter the filter for file attributes to include in the result
	 * Before the information is returned, the file is checked to ensure that
	 * it matches the criteria set in the perm_filter, owner_filter, and group_filter
	 * arguments.  If it does not, null is returned.
	 * @param owner_filter the filter for file attributes to include in the result
	 * @param group_filter the filter for file attributes to include in the result
	 * @param isSize if true, 6th element on returned array is the file size
	 *          false, 6th element is not in the array.
	 * @param scanLocal scan files on local filesystems
	 * @param scanRemote scan files on remote filesystems
	 * @return An array containing the above elements, or
	 * null if the file does not match the criteria in the filters.
	 *
	 */
	private static Object[] getAttributesInternal( String fileName,
	                                               String perm_filter,
	                                               String owner_filter,
	                                               String group_filter,
	                                               boolean isSize,
	                                               boolean scanLocal,
	                                               boolean scanRemote)
	throws Exception
	{
		Process pid = null;
		BufferedReader pid_output = null;
		String line = null;
		Object [] record = null;
		// A null or empty name returns null. So does a file that does not exist or is filtered out
		// by location.
		if ((fileName == null) || (fileName.equals("")))
		{
			return null;
		}
		try
		{
			if (!scanLocal || !scanRemote)
			{
				String [] remoteSystems = null;
				remoteSystems = getMountedRemoteFileSystems();
				//Returns true if the specified filter arguments are set to ignore
				// the specified file; otherwise, it returns false
				if (shouldIgnoreFile(fileName,
				                     remoteSystems,
				                     scanLocal,
				                     scanRemote))
				{
					return null;
				}
			}
			File file = new File(fileName);
			if ((file == null) || (! file.exists()))
			{
				return null;
			}
			String ls_flags;
			// The ls flags include the AIX ACL letter only on AIX, matching the 11-column layout
			// that the filters expect.
			ls_flags = LS_FLAGS + (isAIX() ? LS_ACL_AIX_FLAG : "");

			// The path is single-quoted so that spaces and shell metacharacters in the name reach
			// ls as a single argument.
			String command[] = { UNIX_SHELL, "-c", UNIX_LOCALE + " " + LS_LOCATION + " " + ls_flags
			                     + " " + shellQuote(file.getAbsolutePath()) };
			pid = Runtime.getRuntime().exec(command, null);

			pid_output = createProcessReader(pid);
			// Only the first output line is read. With -d, that line describes the file itself.
			if ((line=pid_output.readLine()) != null)
			{
				if (isSize)
				{
					record = new Object[6];
				}
				else
				{
					record = new Object[5];
				}
				try
				{
					record[FILENAME] = file.getAbsolutePath();
					/* Do null checks in getOctalPerms. No need to repeat it here. */
					Object [] ret_val = parseLsLine(line);
					record[PERMISSIONS_TEXT] = ret_val[PERMISSIONS_TEXT];
					// getOctalPerms may throw LocalizedException on unexpected permission
					// characters. That exception is not caught here and propagates to the caller.
					record[PERMISSIONS_OCTAL] = getOctalPerms((String)record[PERMISSIONS_TEXT]);
					record[OWNER] = ret_val[OWNER];
					record[GROUP] = ret_val[GROUP];
					if (isSize)
					{
						record[SIZE] = ret_val[SIZE];
					}
				}
				catch(NoSuchElementException ex)
				{
					StringBuffer sb = new StringBuffer();
					for (int k=0;k<command.length;k++)
					{
						sb.append(command[k]).append(" ");
					}
					logMessage(
					    "HCVHC0018E",
					    "com.ibm.jac.msg.CollectorMessages",
					    "Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
					    new Object [] { sb.toString(),line } );
				}
			}
			// A nonzero exit is only logged. Whatever record was built is still returned.
			int rc = pid.waitFor();
			if (rc != 0)
			{
				logMessage("HCVUU0005W", "unix.utils.unixFileMessages",
					"Unable to run the {0} command.",
					new Object[] {LS_LOCATION});

			}
		}
		finally
		{
			if (pid_output != null) pid_output.close();
			// The process is destroyed in every case, so a failed read does not leave ls running.
			if (pid != null) pid.destroy();
		}
		// With no filters, the record is returned as read. So is the null record produced when ls
		// printed nothing, which no filter can match.
		if ((record == null) ||
		    (perm_filter == null) &&
		    (owner_filter == null) &&
		    (group_filter == null))
		{
			return record;
		}
		if (fileAttributeMatch( record, perm_filter, owner_filter, group_filter))
		{
			return record;
		}
		return null;
	} // end of private getAttributesInternal(String fileName, String perm_filter, String owner_filter, String group_filter, boolean isSize, boolean scanLocal, boolean scanRemote)

	/**
	 * Returns a vector of Object arrays, with file information for the specified directory object.
	 * Each Object[] element includes the following elements:
	 * <OL>
	 * <LI>The file name.</LI>
	 * <LI>The file permissions in text format.</LI>
	 * <LI>The file permissions in octal format. The octal format is in the
	 * sequential order of the special bits, user, group and other values.</LI>
	 * <LI>The name of the file owner.</LI>
	 * <LI>The name of the file group.</LI>
	 * <LI>The size of the file.</LI>
	 * </OL>
	 * The method returns information also for subdirectories, which are collected with the list()
	 * method rather than by ls'ing subdirectories
	 * @param directoryFile
	 * @param perm_filter
	 * @param owner_filter
	 * @param group_filter
	 * @param scanLocal
	 * @param scanRemote
	 * @param scanThroughtLinks
	 * @return vector (Of object arrays). Each object array contains file information  elements
	 */

	public static Vector getAttributesWithSizeRecursive(File directoryFile,
	        String perm_filter,
	        String owner_filter,
	        String group_filter,
	        boolean scanLocal,
	        boolean scanRemote,
	        boolean scanThroughtLinks)
	throws Exception
	{
		return(getAttributesRecursiveInternal(directoryFile, perm_filter, owner_filter, group_filter, true, scanLocal, scanRemote, scanThroughtLinks));
	} // end of getAttributesWithSizeRecursive(File directoryFile,  file information for the specified directory object

	private static Vector getAttributesRecursiveInternal(File directoryFile,
	        String perm_filter,
	        String owner_filter,
	        String group_filter,
	        boolean isSize,
	        boolean scanLocal,
	        boolean scanRemote,
			boolean scanThroughtLinks)
	throws Exception
	{
		// same as getAttributesRecursiveExceptInternal but without defining
		// the excluded directories parameter
		return getAttributesRecursiveExceptInternal(directoryFile, null, perm_filter, owner_filter,
							group_filter, isSize, scanLocal, scanRemote, scanThroughtLinks);
	}

	/**
	 * Returns a vector of Object arrays, with file information for the specified directory object.
	 * Each Object[] element includes the following elements:
	 * <OL>
	 * <LI>The file name.</LI>
	 * <LI>The file permissions in text format.</LI>
	 * <LI>The file permissions in octal format. The octal format is in the
	 * sequential order of the special bits, user, group and other values.</LI>
	 * <LI>The name of the file owner.</LI>
	 * <LI>The name of the file group.</LI>
	 * </OL>
	 * The method return information also for subdirectories.
	 *
	 * @param directoryFile The directory file object to query.
	 * @param excludedDirs directories to leave out of the scan
	 * @param perm_filter the filter for file attributes to include in the result
	 * Only files that match the criteria set in the perm_filter, owner_filter,
	 * and group_filter arguments are returned.
	 * @param owner_filter the filter for file attributes to include in the result
	 * @param group_filter the filter for file attributes to include in the result
	 * @param scanLocal scan files on local filesystems
	 * @param scanRemote scan files on remote filesystems
	 * @param scanThroughtLinks scan files though symbolic links
	 * @return A vector of Object arrays containing the above elements.
	 */
	public static Vector getAttributesRecursiveExcept(File directoryFile,
	                                                  Vector excludedDirs,
	                                                  String perm_filter,
	                                                  String owner_filter,
	                                                  String group_filter,
	                                                  boolean scanLocal,
	                                                  boolean scanRemote,
	                                                  boolean scanThroughtLinks)
	throws Exception
	{
		return(getAttributesRecursiveExceptInternal(directoryFile, excludedDirs, perm_filter, owner_filter, group_filter, false, scanLocal, scanRemote, scanThroughtLinks));
	} // end of getAttributesRecursiveExcept(File directoryFile, Vector excludedDirs, String perm_filter, String owner_filter, String group_filter, boolean scanLocal, boolean scanRemote, boolean scanThroughtLinks)

	private static Vector getAttributesRecursiveExceptInternal(File directoryFile,
	        Vector excludedDirs,
	        String perm_filter,
	        String owner_filter,
	        String group_filter,
	        boolean isSize,
	        boolean scanLocal,
	        boolean scanRemote,
	        boolean scanThroughtLinks)
	throws Exception
	{
		// The result is null when directoryFile is null, missing, or not a directory. It is an
		// empty Vector when the directory is excluded by location or nothing valid is found.
		Vector results = new Vector();
		String [] remoteSystems = null;
		boolean ignoreFile = false;

		if ((directoryFile != null)&&
		    (directoryFile.exists())&&
		    (directoryFile.isDirectory()))
		{
			if (!scanLocal || !scanRemote)
			{
				remoteSystems = getMountedRemoteFileSystems();
				// When only remote scanning is disabled, the start directory itself is checked
				// here. When only local scanning is disabled, the check is left to
				// getValidSubdirs.
				if (!scanRemote)
				{
					//Returns true if the specified filter arguments are set to ignore
					// the specified file; otherwise, it returns false
					ignoreFile = shouldIgnoreFile(directoryFile,
					                              remoteSystems,
					                              scanLocal,
					                              scanRemote);
				}
				if (ignoreFile)
				{
					return results;
				}

			}
			// Process the directory names here.
			LinkedList validFiles = new LinkedList();
			// The visited-directory table is reset for each scan, so directories skipped in an
			// earlier scan are scanned again.
			scannedDirectories = new Hashtable();
			resetScanState();
			getValidSubdirs(directoryFile,
			                remoteSystems,
			                scanLocal,
			                scanRemote,
			                validFiles,
			                scanThroughtLinks);

			StringBuffer dirList = new StringBuffer();
			if (validFiles.size() == 0)
			{
				return results;
			}

			// For each batch, its directory when it holds only one, else null. In that case ls
			// prints no "dir:" header, so runAndParse uses this path as the root for relative names.
			String firstElement = null;
			ArrayList partFirst = new ArrayList();

			ArrayList partCmd = new ArrayList();
			boolean skip = false;
			String szFile = null;
			for (int cnt=0; cnt<validFiles.size(); cnt++)
			{
				skip = false;
				szFile = (String)validFiles.get(cnt);
				if (excludedDirs != null)
				{
					// A directory is skipped if it equals an excluded path or lies beneath one.
					// The "/" suffix keeps /tmp from also excluding /tmpfoo.
					for (int i=0; i<excludedDirs.size(); i++)
					{
						if ( szFile.startsWith( (String)excludedDirs.get(i)+"/" ) ||
						     szFile.equals( (String)excludedDirs.get(i) ))
						{
							skip = true;
							break;
						}
					} 
				}
				if (skip)
				{
					continue;
				}
				// tmp holds the list as it was before this name was added. If the new name pushes
				// the line past 2000 characters, the earlier list becomes one command and this
				// name starts the next one.
				StringBuffer tmp = new StringBuffer(dirList.toString());
				dirList.append(shellQuote(szFile)).append(" ");
				if (dirList.toString().length() > FilteredCollection.MAX_CMD_LEN)
				{
					// the command line is full: keep it and start a new one
					partCmd.add(tmp.toString());
					partFirst.add(firstElement);
					dirList = new StringBuffer();
					dirList.append(shellQuote(szFile)).append(" ");
				}
				firstElement = (dirList.length() == shellQuote(szFile).length() + 1) ? szFile : null;
			}
			// The last partial list is added unless every name was excluded, since ls with no
			// name would list the working directory.
			if (dirList.length() > 0)
			{
				partCmd.add(dirList.toString());
				partFirst.add(firstElement);
			}

			validFiles = null;

			String ls_flags;
			ls_flags = LS_FLAGS_FILES + (isAIX() ? LS_ACL_AIX_FLAG : "");

			String element = null;
			Iterator firsts = partFirst.iterator();
			for (Iterator iter = partCmd.iterator(); iter.hasNext();)
			{
				element = iter.next().toString();
				firstElement = (String)firsts.next();
				String command[] = { UNIX_SHELL, "-c", UNIX_LOCALE + " " + LS_LOCATION + " " + ls_flags + " " + element };
				// Passing 0 and 0 means no maxScan or maxReturn limit on this path.
				runAndParse (
				    command,
				    directoryFile,
				    excludedDirs,
				    perm_filter,
				    owner_filter,
				    group_filter,
				    isSize,
				    scanLocal,
				    scanRemote,
				    results,
				    remoteSystems,
				    firstElement,
				    0,
				    0);
			}
		}
		else
		{
			return null;
		}
		return results;
	} // end of getAttributesRecursiveExceptInternal(File directoryFile, Vector excludedDirs, String perm_filter, String owner_filter, String group_filter, boolean isSize, boolean scanLocal, boolean scanRemote, boolean scanThroughtLinks)

	/**
	 * Returns a collection of Object arrays, with file information for the specified directory object.
	 * Each Object[] element includes the following elements:
	 * <OL>
	 * <LI>The file name.</LI>
	 * <LI>The file permissions in text format.</LI>
	 * <LI>The file permissions in octal format. The octal format is in the
	 * sequential order of the special bits, user, group and other values.</LI>
	 * <LI>The name of the file owner.</LI>
	 * <LI>The name of the file group.</LI>
	 * </OL>
	 * The method return information also for subdirectories.
	 *
	 * @param directoryFile The directory file object to query.
	 * @param excludedDirs directories to leave out of the scan
	 * @param perm_filter the filter for file attributes to include in the result
	 * Only files that match the criteria set in the perm_filter, owner_filter,
	 * and group_filter arguments are returned.
	 * @param owner_filter the filter for file attributes to include in the result
	 * @param group_filter the filter for file attributes to include in the result
	 * @param isSize include the file size in each element
	 * @param scanLocal scan files on local filesystems
	 * @param scanRemote scan files on remote filesystems
	 * @param scanThroughtLinks scan files though symbolic links
	 * @param maxScan maximum number of files to process, 0 or less for no limit
	 * @param maxReturn maximum number of files to return, 0 or less for no limit
	 * @return collection via FilteredCollection
	 */
	public static Collection getAttributesRecursive(File directoryFile,
	        Vector excludedDirs,
	        String perm_filter,
	        String owner_filter,
	        String group_filter,
	        boolean isSize,
	        boolean scanLocal,
	        boolean scanRemote,
	        boolean scanThroughtLinks,
	        int maxScan,
	        int maxReturn)
	throws Exception
	{
		String [] remoteSystems = null;
		boolean ignoreFile = false;

		if ((directoryFile != null)&&
		    (directoryFile.exists())&&
		    (directoryFile.isDirectory()))
		{
			if (!scanLocal || !scanRemote)
			{
				remoteSystems = getMountedRemoteFileSystems();
				if (!scanRemote)
				{
					//Returns true if the specified filter arguments are set to ignore
					// the specified file; otherwise, it returns false
					ignoreFile = shouldIgnoreFile(directoryFile,
					                              remoteSystems,
					                              scanLocal,
					                              scanRemote);
				}
				if (ignoreFile)
				{
					return new Vector();
				}
			}
			// Process the directory names here.
			FilteredCollection validFiles =
			    new FilteredCollection (
			        directoryFile,
			        excludedDirs,
			        perm_filter,
			        owner_filter,
			        group_filter,
			        isSize,
			        scanLocal,
			        scanRemote,
			        maxScan,
			        maxReturn,
			        remoteSystems);

			// getValidSubdirs feeds directories into validFiles.add, which batches them and runs
			// ls as each command line fills up. The walk and the listing therefore run
			// interleaved.
			scannedDirectories = new Hashtable();
			getValidSubdirs(directoryFile,
			                remoteSystems,
			                scanLocal,
			                scanRemote,
			                validFiles,
			                scanThroughtLinks);

			// add cannot throw checked exceptions, so the first failure is kept and thrown here.
			// It is thrown before the final flush, so a failed scan does not run the last batch.
			validFiles.checkDeferredException();
			// Passing true also appends marker records when the maxScan or maxReturn limit was
			// reached.
			validFiles.flush(true);
			return validFiles;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Starts a recursive scan: clears the stop flag and the counters, and lets "." be reported
	 * only once, as the scan's first directory, across all of its ls batches.
	 */
	private static void resetScanState()
	{
		scan_Stop = false;
		scan_ProcessedFiles = 0;
		scan_ProcessedDirs = 0;
		scan_FilesReturn = 0;
		scan_runAndParse_Dot = true;
	}

	/** Returns if the OS is AIX. Does not do a case sensitive test*/
	private static boolean isAIX()
	{
		// os_name is already lower-cased, so this comparison is effectively case-insensitive.
		return os_name.equals("aix");
	}


	/**
	 * Runs one ls command over a batch of directories and adds a record to results for each
	 * accepted entry. When a limit is reached it sets scan_Stop, which also stops getValidSubdirs
	 * and FilteredCollection.add.
	 */
	private static void runAndParse (
	    String[] command,
	    File directoryFile,
	    Vector excludedDirs,
	    String perm_filter,
	    String owner_filter,
	    String group_filter,
	    boolean isSize,
	    boolean scanLocal,
	    boolean scanRemote,
	    Collection results,
	    String[] remoteSystems,
	    String firstElement,
	    int maxScan,
	    int maxReturn)
	throws IOException,
	LocalizedException,
	InterruptedException
	{
		Process pid = null;
		BufferedReader pid_output = null;
		String line = null;
		String root = "";

		pid = Runtime.getRuntime().exec(command, null);
		pid_output = createProcessReader(pid);
		try
		{
			while ((line = pid_output.readLine()) != null)
			{
				if (line.length() == 0)
				{
					continue;
				}
				// In multi-directory listings, a line starting with '/' is a header such as
				// "/usr/bin:". The trailing colon is removed and a separator is appended, giving
				// "/usr/bin/".
				if (line.charAt(0) == File.separatorChar)
				{
					// a "dir:" header line starts the listing of a new directory
					root = line.substring(0, line.length()-1);
					if (!root.endsWith(File.separator))
					{
						root += File.separatorChar;
					}
					continue; // continue next line
				}
				else if (line.startsWith("total"))
				{
					continue; // continue next line
				}
				try
				{
					Object[] record = null;
					if (isSize)
					{
						record = new Object[6];
					}
					else
					{
						record = new Object[5];
					}

					/* Do null checks in getOctalPerms. No need to repeat it here. */
					Object [] ret_val = parseLsLine(line);
					record[PERMISSIONS_TEXT] = ret_val[PERMISSIONS_TEXT];
					record[PERMISSIONS_OCTAL] = getOctalPerms((String)record[PERMISSIONS_TEXT]);
					record[OWNER] = ret_val[OWNER];
					record[GROUP] = ret_val[GROUP];
					if (isSize)
					{
						record[SIZE] = ret_val[SIZE];
					}

					// If no header has been seen yet, names are relative to the starting
					// directory.
					if (root.length() == 0)
					{
						root = directoryFile.getAbsolutePath();
						if (root.charAt(root.length()-1) != File.separatorChar)
						{
							root += File.separatorChar;
						}
					}

					// firstElement overrides any header root. It is non-null only when the
					// command listed a single directory, which prints no header.
					if (firstElement != null)
					{
						/*
						If in the list of directories there is only one
						without a sub dir. Then we need to re-init the root,
						and get rid of the fake sub dir - "/."
						*/
						root = firstElement;
						root += File.separatorChar;
					}

					String temp_file_name = (String)ret_val[FILENAME];

					boolean prepend_root = true;
					/* If temp_file_name already starts with root or is an absolute
					   path, then nothing need be prepended to it. */
					if ((temp_file_name.startsWith(root)) ||
						(temp_file_name.startsWith("/")))
					{
						prepend_root = false;
					}
					if (prepend_root)
					{
						// "." names the listed directory itself. It is reported once per scan,
						// without its trailing separator. Later "." entries from other directories
						// are skipped because each of those directories was already reported as a
						// child entry of its parent.
						if (temp_file_name.equals("."))
						{
							if (!scan_runAndParse_Dot)
							{
								continue;
							}
							scan_runAndParse_Dot = false;
							record[FILENAME] = root.substring(0, root.length()-1);
						}
						else if (temp_file_name.equals(".."))
						{
							continue;
						}
						else
						{
							record[FILENAME] = root + temp_file_name;
						}
					}
					else
					{
						/* No modification of file path required since ls
						   output already contains the full file path */
						record[FILENAME] = temp_file_name;
					}
					// This counts every parsed entry, before the location, exclusion and filter
					// checks. maxScan therefore limits work done, not results returned.
					scan_ProcessedFiles++;
					if ( maxScan > 0 && scan_ProcessedFiles > maxScan)
					{
						scan_Stop = true;
						log.info ("MAX number of processed files reached (" + scan_ProcessedFiles + "). STOP scanning");
						break;
					}

					if (!scanLocal || !scanRemote)
					{
						boolean ignoreFile = shouldIgnoreFile (
						                         new File((String)record[FILENAME]),
						                         remoteSystems,
						                         scanLocal,
						                         scanRemote);
						if (ignoreFile)
						{
							continue; // next file
						}
					}
					if (excludedDirs != null)
					{
						//skip the structure if matches to one on the excluded list
						char ch = ((String) record[PERMISSIONS_TEXT]).charAt(0);
						// Exclusion applies only to directory-like or link entries. Other entry
						// types are excluded only through their directory in getValidSubdirs and
						// FilteredCollection.add.
						if ((ch == 'd') || (ch == '/') || (ch == 'l') || (ch == '@'))
							                                   // Do not use TYPE_DIRECTORY to speed up performance
						{
							boolean found = false;
							for (int i=0; i<excludedDirs.size(); i++)
							{
								String excluded = (String)excludedDirs.get(i);
								if (((String) record[FILENAME]).equals(excluded))
								{
									found = true;
									break;
								}
							}
							if (found == true)
							{
								continue; // next file
							}
						}
					} 

					// perm_filter takes highest precedence
					if ((perm_filter != null) || (owner_filter != null) || (group_filter != null))
					{
						if (!fileAttributeMatch( record, perm_filter, owner_filter, group_filter))
						{
							continue; // next file
						}
					}
					scan_FilesReturn++; // everything is OK, return the file
					if (maxReturn > 0 && scan_FilesReturn > maxReturn)
					{
						// The count is clamped back to maxReturn, so getFilesReturn never reports
						// more than the limit. flush(true) tests for this value.
						scan_FilesReturn = maxReturn;// just control test case in getFilesReturn()
						scan_Stop = true;
						log.info ("MAX number of returned files reached (" + scan_FilesReturn + "). STOP scanning");
						break;
					}
					results.add(record);

				}
				catch(ClassCastException ex)
				{
					StringBuffer sb = new StringBuffer();
					for (int k=0;k<command.length;k++)
					{
						sb.append(command[k]).append(" ");
					}
					logMessage(
					    "HCVHC0018E",
					    "com.ibm.jac.msg.CollectorMessages",
					    "Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
					    new Object [] { sb.toString(),line } );
				}
				catch(NoSuchElementException ex)
				{
					StringBuffer sb = new StringBuffer();
					for (int k=0;k<command.length;k++)
					{
						sb.append(command[k]).append(" ");
					}
					logMessage(
					    "HCVHC0018E",
					    "com.ibm.jac.msg.CollectorMessages",
					    "Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
					    new Object [] { sb.toString(),line } );
				}
			}

			// read the remaining output so that the process can finish
			// and the correct rc is reported by waitFor()
			while( (line=pid_output.readLine()) != null);
			int rc = pid.waitFor();
			if (rc != 0)
			{
				logMessage("HCVUU0005W", "unix.utils.unixFileMessages",
					"Unable to run the {0} command.",
					new Object[] {LS_LOCATION});
			}
		}
		finally
		{
			if (pid_output != null) pid_output.close();
			if (pid != null) pid.destroy();
		}
	} // end of runAndParse(...)

	/**
	 * Checks whether the cached mounted file systems are still valid.
	 * If the mounted file systems information is older than 30 minutes,
	 * the cache is cleared and the check time stamp is reset.
	 */
	public static final void CheckMountedFileSystems()
	{
		long current_time = System.currentTimeMillis();
		long elapsed_time = current_time - last_time_fs_checked;
		// A zero time stamp means the cache has never been checked, so it forces an initial load.
		// After 30 minutes the cache is discarded and the mount table is read again.
		if ((elapsed_time >= FS_CHECK_INTERVAL) ||
		    (last_time_fs_checked == 0))
		{
			allRemoteFileSystems = null;
			last_time_fs_checked = current_time;
		}
	}

	/**
	 * Provides a public entry point method to the mounted remote file systems.
	 * If the cache is still valid, then use it, otherwise call internal method
	 * to get the mounted remote file systems.
	 */
	public static final String[] getMountedRemoteFileSystems()
	throws LocalizedException,
		Exception
	{
		CheckMountedFileSystems();
		if (allRemoteFileSystems == null)
		{
			getInternalMountedRemoteFileSystems();
		}

		// The internal Vector is copied into a new array, so callers cannot change the cache.
		String[] mountedRemoteSystems = new String[allRemoteFileSystems.size()];
		for (int i=0; i<allRemoteFileSystems.size(); i++)
		{
			mountedRemoteSystems[i] = (String)allRemoteFileSystems.elementAt(i);
		}
		return mountedRemoteSystems;
	}

	public static final void getInternalMountedRemoteFileSystems()
	throws LocalizedException,
		Exception
	{
		int TIME_OUT = 3000;

		MountedFileSystemsThread t = new MountedFileSystemsThread();
		t.start();

		try
		{
			// mount can hang on unreachable network file systems, so the wait is limited to 3000
			// ms. After that the thread is interrupted, mount is ended, since an interrupt does
			// not end the thread's read of its output, and the thread is joined. The timeout is
			// reported as the thread's error.
			t.join(TIME_OUT); // wait for 3000 milliseconds more (if necessary).
			if (t.isAlive())
			{
				t.interrupt();
				t.destroyMount();
				t.join();
			}
		}
		catch(Exception e)
		{
			throw new LocalizedException("HCVUU0006E", "unix.utils.unixFileMessages",
				"An error occurred attempting to retrieve mounted filesystems.");
		}
		Exception e = null;
		if ((e=t.hadException()) != null)
		{
			throw new LocalizedException("HCVUU0006E", "unix.utils.unixFileMessages",
				"An error occurred attempting to retrieve mounted filesystems. Error is: " + e);
		}
		// The cache is filled only if it is still empty. An exception from the thread prevents
		// filling it, so the next call tries again.
		if (allRemoteFileSystems == null)
		{
			allRemoteFileSystems = t.getFileSystems(); // take the cache
		}
	}

	static class MountedFileSystemsThread extends Thread
	{
		/* USEFUL CONSTANTS. */
		private static final String UNIX_SHELL                     = "/bin/sh";
		/**
		 * This is a locale prefix separate from the outer UNIX_LOCALE, used only for the mount
		 * command.
		 */
		private static final String UNIX_LOCALE                    = "LANG=C";
		private Vector remoteFileSystems = new Vector( );
		private Exception	exception = null;
		private String	os_name	= System.getProperty("os.name");
		private volatile Process pid = null;

		public Exception hadException ()
		{
			// Returns the exception recorded while reading the mount table, if any.
			return exceptionAccessor(null);
		}

		/**
		 * A null argument reads the stored exception. A non-null argument stores it. Both run
		 * under the same lock as the mount thread's writes.
		 */
		private synchronized Exception exceptionAccessor (Exception e)
		{
			if (e != null)
			{
				exception = e;
			}
			return exception;
		}

		public Vector getFileSystems ()
		{
			return remoteFileSystems;
		}

		/**
		 * Records the timeout as the thread's error and ends the mount command and the processes
		 * it started, which closes its output.
		 */
		private void destroyMount ()
		{
			exceptionAccessor(new InterruptedException("The mount command did not answer in time."));
			Process mount = pid;
			if (mount != null)
			{
				mount.descendants().forEach(ProcessHandle::destroy);
				mount.destroy();
			}
		}

		private synchronized void addFileSystems (String file_system)
		{
			file_system = file_system.trim();
			// A trailing "/" is appended so that prefix tests do not treat /mnt2 as lying under
			// the mount /mnt.
			if (!file_system.endsWith("/"))
			{
				file_system += "/";
			}
			remoteFileSystems.addElement(file_system);
		}

		public void run()
		{
			BufferedReader pid_output = null;
			String mount_command = "mount -v";
			if (os_name.equalsIgnoreCase("AIX"))
			{
				mount_command = "mount";
			}
			String command[] = { UNIX_SHELL, "-c", UNIX_LOCALE + " " + mount_command };
			try
			{
				// mount on AIX, mount -v on all other platforms.
				pid = Runtime.getRuntime().exec(command, null);
				pid_output = createProcessReader(pid);

				// On AIX, mount prints two header lines and then rows in the order node, mounted,
				// mounted over. Rows whose first token does not start with '/' have a node name
				// and are remote, and their third token is the mount point. AFS and DFS rows use
				// the second token.
				if (os_name.equalsIgnoreCase("AIX"))
				{
					pid_output.readLine();
					// read the next line - skip the ---------------- line
					pid_output.readLine();

					String line;

					while ((line = pid_output.readLine()) != null)
					{
						line = line.trim();
						if(line.equals(""))
						{
							continue;
						}
						StringTokenizer st = new StringTokenizer(line, " \t\n\r\f");
						String first_token = st.nextToken().trim();
						if (	first_token.startsWith("AFS") ||
						        first_token.startsWith("DFS"))
						{
							addFileSystems(st.nextToken());
						}
						else if (!first_token.startsWith("/"))
						{
							st.nextToken();  //skip Dir
							addFileSystems(st.nextToken());
						}
					}
				}
				else
				{
					String line;
					while ((line = pid_output.readLine()) != null)
					{
						line = line.trim();
						StringTokenizer st = new StringTokenizer(line, " \t\n\r\f");
						String first_token = st.nextToken().trim();
						// Other systems print "source on mountpoint ...". Sources like
						// "host:/path", "//server/share", or those starting with AFS or DFS are
						// remote, and the third token is the mount point.
						if (	(first_token.indexOf(":/") != -1) ||
						        first_token.startsWith("//") ||
						        first_token.startsWith("AFS") ||
						        first_token.startsWith("DFS"))
						{
							st.nextToken();  //skip Dir
							addFileSystems(st.nextToken());
						}
					}
				}
				int rc = pid.waitFor();
				if (rc != 0)
				{
					logMessage("HCVUU0005W", "unix.utils.unixFileMessages",
						"Unable to run the {0} command.",
						new Object[] {mount_command});
				}
			}
			catch (Exception e)
			{
				logMessage("HCVUU0005W", "unix.utils.unixFileMessages",
					"Unable to run the {0} command.",
					new Object[] {mount_command});
				exceptionAccessor(e);
			}
			finally
			{
				try
				{
					if (pid_output != null) pid_output.close();
					if (pid != null) pid.destroy();
				}
				catch (Exception ignored) {}
			}
		}

	}

	//=====================================
	// ALL PRIVATE METHODS GO IN BELOW
	//=====================================

	/**
	 *
	 * If the remoteFlag is not set, we only want to get those
	 * directories which are local. Therefore check if the specified
	 * directory is remote one. If it is, then skip this directory.
	 */
	private static boolean shouldIgnoreFile(
		String fName,
		String [] remoteSystems,
		boolean scanLocal,
		boolean scanRemote)
	{
		int i;
		boolean remote_file = false;
		// Every prefix is checked with no early exit. Any match marks the file as remote.
		for (i=0; ((remoteSystems != null) && i<remoteSystems.length); i++)
		{
			if (fName.startsWith(remoteSystems[i]))
			{
				remote_file =true;
			}
		}
		if (!scanRemote && remote_file)
		{
			return true;
		}

		if (!scanLocal && !remote_file)
		{
			return true;
		}
		return false;
	}

	/**
	 *
	 * If the remoteFlag is not set, we only want to get those
	 * directories which are local. Therefore check if the specified
	 * directory is remote one. If it is, then skip this directory.
	 */
	private static boolean shouldIgnoreFile(
		File file,
	    String [] remoteSystems,
	    boolean scanLocal,
	    boolean scanRemote)
	{
		boolean ignoreFile = false;
		boolean foundRemote = false;
		if (remoteSystems != null)
		{
		    for (int i=0; i<remoteSystems.length; i++)
		    {
		        if (file.toString().startsWith(remoteSystems[i]))
		        {
		            foundRemote = true;
		            break;
		        }
		    }
		}

		if (foundRemote)
		{
		    if (!scanRemote)
		    {
		        logMessage("HCVUU0004W", "unix.utils.unixFileMessages",
		        	"Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.",
		            new Object[] {file.getAbsolutePath(), "Remote"});
		        ignoreFile = true;
		    }
		}
		else
		{
		    if (!scanLocal)
		    {
		        logMessage("HCVUU0004W", "unix.utils.unixFileMessages",
		        	"Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.",
		            new Object[] {file.getAbsolutePath(), "Local"});
		        ignoreFile = true;
		    }
		}
		return ignoreFile;
	}

	/**
	 *
	 * Returns if the specified directory is local (1) or remote (2).
	 *
	 */
	private static short getFileLocation(File file, String [] remoteSystems)
	throws Exception
	{
		// A null remoteSystems means the mount table was not read, and every file then counts as
		// local.
		short fileLocation = LOCAL;
		boolean found = false;
		if (remoteSystems != null)
		{
			for (int i=0; i<remoteSystems.length; i++)
			{
				if (file.toString().startsWith(remoteSystems[i]))
				{
					found = true;
					break;
				}
			}

			if (found)
			{
				fileLocation = REMOTE;
			}
			return fileLocation;
		}
		return fileLocation;
	}

	/**
	 *
	 * Get the valid directories.
	 * Takes into account the scanRemote and scanLocal flags.
	 */
	private static void getValidSubdirs(File dir,
	                                    String [] remoteSystems,
	                                    boolean scanLocal,
	                                    boolean scanRemote,
	                                    Collection validFiles,
										boolean scanThroughtLinks)
	throws Exception
	{
		// list() returns null when the directory cannot be read or is not a directory, and then
		// nothing is added.
		String [] children = dir.list();
		if (children == null)
		{

			return;
		}
		short dirLocation = LOCAL;
		short childLocation = LOCAL;

		dirLocation = getFileLocation(dir, remoteSystems);

		if (dirLocation == LOCAL)
		{
			// Scan throught links
			if (scanThroughtLinks)
			{
				if (scanLocal)
				{
					// Probably a link was found. Test if canonical path is not the same as the
					// absolute pth
					if (dir.getAbsolutePath().equals(dir.getCanonicalPath()))
					{
						// Canonical paths are recorded so that a directory reached again through a
						// link or cycle is not walked twice when scanThroughtLinks is set.
						scannedDirectories.put(dir.getCanonicalPath(), "directory");
					}
					else
					{
						scannedDirectories.put(dir.getCanonicalPath(), "link");
					}
					validFiles.add(dir.getCanonicalPath());
				}
				else
				{
					logMessage("HCVUU0004W", "unix.utils.unixFileMessages",
						"Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.",
						new Object[] {dir.getAbsolutePath(), "Local"});
				}
			}
			else// scan through links is off
			{
				if (scanLocal)
				{
					validFiles.add(dir.getCanonicalPath());
				}
				else
				{
					logMessage("HCVUU0004W", "unix.utils.unixFileMessages",
						"Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.",
						new Object[] {dir.getAbsolutePath(), "Local"});
				}
			}
		}
		else
		{
			if (scanRemote)
			{
				validFiles.add(dir.getCanonicalPath());
			}
		}

		// Whether dir is in validFiles already, so that the loop below adds it once at most.
		boolean dirAdded = (dirLocation == LOCAL) ? scanLocal : scanRemote;

		// The scan_Stop check ends the walk as soon as runAndParse hits a limit while this loop is
		// adding directories.
		for (int i=0; i<children.length; i++)
		{
			if (scan_Stop)
			{
				break;
			}
			if (children[i] == null || children[i].length() ==0)
			{
				continue;
			}
			File child = new File(dir, children[i]);

			childLocation = getFileLocation(child, remoteSystems);

			if (child.isDirectory() )
			{
				boolean ignoreChild = false;
				if (!scanRemote && childLocation == REMOTE)
				{
					ignoreChild = true;
				}
				if (!ignoreChild)
				{
					// A child whose canonical path has already been scanned falls into the else
					// branch. With scanThroughtLinks set, that branch does nothing, which is what
					// breaks link cycles.
					if (scanThroughtLinks && !scannedDirectories.containsKey(child.getCanonicalPath()))
					{
						// Probably a link was found. Test if canonical path is not the same as the
						// absolute pth
						if (child.getAbsolutePath().equals(child.getCanonicalPath()))
						{
							scannedDirectories.put(child.getCanonicalPath(),	"directory");
							getValidSubdirs(child, remoteSystems, scanLocal, scanRemote,
									validFiles, scanThroughtLinks);
						}
						else
						{
							scannedDirectories.put(child.getCanonicalPath(), "link");
							getValidSubdirs(child, remoteSystems, scanLocal, scanRemote,
										validFiles, scanThroughtLinks);
						}
					}
					else // scan through links is off
					{
						if (!scanThroughtLinks)
						{
							if (child.getAbsolutePath().equals(child.getCanonicalPath()))
							{
								getValidSubdirs(child, remoteSystems, scanLocal, scanRemote,
										validFiles, scanThroughtLinks);
							}
							else
							{
								// Without following links, a linked directory is not walked. When
								// only remote scanning is enabled, the parent is added, once, so
								// that ls still shows the link entry.
								if (!scanLocal && !dirAdded)
								{
									// handling of symbolic link,
									// we add the file because we need see that this file is a symobolic link
									// at this time the directory is not followed
									validFiles.add(dir.getCanonicalPath());
									dirAdded = true;
								}
								else
								{
									// do NOT follow the symbolic link
								}
							}
						}
					}
				}
			}
			else if (scanRemote && childLocation == REMOTE && scanLocal == false && dirLocation == LOCAL && !dirAdded)
			{
				// handling of the remote file, this local folder is parent of the remote file
				// ONLY add the file if it does not come from the scan LOCAL
				validFiles.add(dir.getCanonicalPath());
				dirAdded = true;
			}
		} // end of for
	}


	private static final void logMessage(
		String msgKey,
		String msgCat,
		String defMsg,
		Object[] parms)
    {
        // The default message text is not passed to JL. The catalog entry for msgKey is used
        // instead.
        JL.message(Level.WARN, UnixFile.class.getName(), null,
                   msgKey, msgCat, parms);
    } // end of logMessage(String msgKey, String msgCat, String defMsg, Object[] parms)



	/**
	 * Splits one line of ls -l output into file name, permissions, owner, group and size.
	 */
	private static Object[] parseLsLine(String line) throws NoSuchElementException
	{
		Object[] ret_val = new Object[6];
		StringTokenizer st = new StringTokenizer(line);
		// Get the permissions
		String rights = st.nextToken();

		// A field longer than 11 characters means ls printed the link count with no space after
		// the permissions. Trailing digits are stripped: "drwxr-xr-x1234" becomes "drwxr-xr-x".
		if (rights.length() > 11)// the link count is glued onto the permission field
		{
			int idx = rights.length() - 1;
			for (; idx>=0; idx--)
			{
				char ch = rights.charAt(idx);
				if (ch < '0' || ch > '9')
				{
					break;
				}
			}
			rights = rights.substring(0, idx + 1);
		}
		else
		{
			// skip the link count column
			st.nextToken();
		}

		// A ten-character field gets a space appended, so every permission text is 11 characters,
		// matching the filter token length.
		ret_val[PERMISSIONS_TEXT] = rights.length()==10 ? rights + " " : rights;

		// Next token is the owner
		ret_val[OWNER] = st.nextToken();
			// Next token is the group
		ret_val[GROUP] = st.nextToken();
		// Get the size of the file
		while (st.hasMoreTokens())
		{
			String szSize = st.nextToken();
			try
			{
				ret_val[SIZE] = new Long(szSize);
			}
			catch (NumberFormatException ex)
			{
				// fail but OK
				if (szSize.indexOf(",") < 0)
				{
					continue;
				}
				if (szSize.endsWith(","))
				{
					st.nextToken();
				}
				ret_val[SIZE] = null;

			}
			break;
		}
		// These calls skip the three date tokens (month, day, and time or year) that the fixed
		// locale guarantees.
		st.nextToken();
		st.nextToken();
		st.nextToken();
		String temp_file_name = st.nextToken();
		while (st.hasMoreTokens())
		{
			//Now you can have multi words in the file name
			//skip multi spaces in a filename
			temp_file_name += st.nextToken("\n\r");
			int linkIndex = temp_file_name.indexOf(" ->");
			if (linkIndex != -1)
			{
				temp_file_name = temp_file_name.substring(0,linkIndex);
			}
		}

		ret_val[FILENAME] = temp_file_name;
		return ret_val;
	}


	private static BufferedReader createProcessReader (Process pid)
	throws IOException
	{
		// The error stream is consumed separately so that ls cannot block on a full stderr pipe
		// while stdout is being read.
		StreamSucker.eatErrorStream(pid, "/bin/ls: ");
		return new BufferedReader(
		           new InputFixableStreamReader(pid.getInputStream()));
	}

	/** Wraps a value in single quotes so that the shell takes it literally. */
	private static String shellQuote(String value)
	{
		// Embedded single quotes become '\'' (close quote, escaped quote, reopen). Example: it's
		// becomes 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Receives directories from getValidSubdirs, batches them into ls command lines of at most
	 * about MAX_CMD_LEN characters, and stores the parsed records. Iteration and size reflect only
	 * those records, not the directories that were added.
	 */
	static class FilteredCollection extends AbstractCollection
	{
		static final int MAX_CMD_LEN = 2000;
		/**
		 * This is the per-name overhead estimate (two quote characters and a space) used for the
		 * length check before appending.
		 */
		static final int ADDCHARLEN = "\"\" ".length();
		static String LS_OPTIONS =
			UNIX_LOCALE + " " + LS_LOCATION + " " + LS_FLAGS_FILES
				+ (isAIX() ? LS_ACL_AIX_FLAG : "") + " ";

		private LinkedList results = new LinkedList();

		private Exception deferredException;
		private File startDir;
		private String firstElem;

		private StringBuffer dirListLine = new StringBuffer(MAX_CMD_LEN+100); // Add a little more space in case there are long directory names

		private Vector excluded;

		private String perm_filter;
		private String owner_filter;
		private String group_filter;
		private boolean isSize;
		private boolean scanLocal;
		private boolean scanRemote;
		private int maxScan;
		private int maxReturn;

		private String[] remoteSystems;

		FilteredCollection (
		    File dir,
		    Vector excluded,
		    String perm_filter,
		    String owner_filter,
		    String group_filter,
		    boolean isSize,
		    boolean scanLocal,
		    boolean scanRemote,
		    int maxScan,
		    int maxReturn,
		    String[] remoteSystems)
		throws IOException
		{
			startDir = dir;
			this.excluded = excluded;
			this.perm_filter = perm_filter;
			this.owner_filter = owner_filter;
			this.group_filter = group_filter;
			this.isSize = isSize;
			this.scanLocal = scanLocal;
			this.scanRemote = scanRemote;
			this.maxScan = maxScan;
			this.maxReturn = maxReturn;
			this.remoteSystems = remoteSystems;
			resetScanState();
		}

		public Iterator iterator ()
		{
			return results.iterator();
		}

		public int size ()
		{
			return results.size();
		}

		/**
		 * Always returns false, because directories are queued for ls rather than stored. Once
		 * scan_Stop is set, further directories are dropped.
		 */
		public boolean add (Object dir)
		{
			if (!scan_Stop)
			{
				try
				{
					scan_ProcessedDirs++;
					return this.add ((String) dir);
				}
				catch (Exception ex)
				{
					// Only the first exception is kept for checkDeferredException. Later ones are
					// just printed.
					if (deferredException == null)
					{
						deferredException = ex;
					}
					else
					{
						ex.printStackTrace();
					}
				}
			}
			return false;
		}

		private boolean add (String dirName)
		throws IOException,
			LocalizedException,
			InterruptedException
		{
			if (dirName == null || dirName.length() == 0)
			{
				return false;
			}
			//skip those files in the excluded list
			if (this.excluded != null)
			{
				for (int i=0; i<excluded.size(); i++)
				{
					String exName = (String)excluded.get(i);
					if (dirName.equals(exName))
					{
						return false;
					}
					if (dirName.startsWith(exName) &&
						dirName.startsWith(exName + "/"))
					{
						return false;
					}
				}
			}
			// The pending batch runs before this name is appended if adding it would exceed the
			// command length.
			if (dirListLine.length() + ADDCHARLEN + dirName.length() > MAX_CMD_LEN)
			{
				flush();

			}
			// firstElem stays set only while the batch holds a single directory. That is the case
			// where ls prints no header and runAndParse needs the root.
			if (dirListLine.length() == 0)
			{
				firstElem = dirName;
			}
			else
			{
				firstElem = null;
			}
			dirListLine.append(shellQuote(dirName)).append(" ");
			return false;
		}

		private void addSpecialFile(String name, int size)
		{
			// Marker records have seven elements, and only they set FILE_EXISTS to FALSE. SIZE
			// holds the limit that was reached.
			Object[] record = new Object[7];
			record[PERMISSIONS_TEXT] = "";
			record[PERMISSIONS_OCTAL] = "";
			record[OWNER] = "";
			record[GROUP] = "";
			record[SIZE] = new Long(size);
			record[FILENAME] = name;
			record[FILE_EXISTS] = FILE_EXISTS_FALSE;
			results.add(record);
		}

		public void flush(boolean addSpecialFiles)
		throws IOException,
			LocalizedException,
			InterruptedException
		{
			// After a stop, the pending batch is not run, so no records are added beyond the
			// limit.
			if (!scan_Stop)
			{
				flush();
			}
			if (maxReturn > 0
			    && scan_Stop
			    && scan_FilesReturn >= maxReturn)
			{
				addSpecialFile(WARN_MAX_RETURN_EXCEED, maxReturn);
			}
			// This tests the processed count with >, matching the check that set scan_Stop in
			// runAndParse.
			if (maxScan > 0  && scan_ProcessedFiles > maxScan)
			{
				addSpecialFile(WARN_MAX_SCAN_EXCEED, maxScan);
			}

		}

		public void flush()
		throws IOException,
			LocalizedException,
			InterruptedException
		{
			if (dirListLine.length() > 0)
			{
				String command[] = { UNIX_SHELL, "-c", LS_OPTIONS +
				                     " " + dirListLine.toString() };
				UnixFile.runAndParse (
				    command,
				    startDir,
				    excluded,
				    perm_filter,
				    owner_filter,
				    group_filter,
				    isSize,
				    scanLocal,
				    scanRemote,
				    results,
				    remoteSystems,
				    firstElem,
				    maxScan,
				    maxReturn);
			}
			// The line is cleared even when it was empty, so the next add starts a fresh batch.
			dirListLine.setLength(0);
			firstElem = null;
		}

		public void checkDeferredException () throws Exception
		{
			if (deferredException != null)
			{
				throw deferredException;
			}
		}
	}

	/** return the number of processed files */
	public static int getProcessedFiles()
	{
		// The value reflects the most recent scan, because all scans share these static counters.
		return scan_ProcessedFiles;
	}

	/** return the number of processed dirs */
	public static int getProcessedDirs()
	{
		return scan_ProcessedDirs;
	}

	/** return the number of returned files */
	public static int getFilesReturn()
	{
		return scan_FilesReturn;
	}
}
