package unix.utils;

import any.common.Logger;

import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FileSystem {

	//  Define constants for string literals
	private static final String UNIX_SHELL = "/bin/sh";
	private static final String UNIX_LOCALE = "LANG=C";
	private static final String DF_LOCATION = "/bin/df";

	public static final int FILENAME = 0;
	public static final int FILESYSTEM = 1;
	public static final int MOUNT_POINT = 2;

	private static String fileProcessed = null;

	private static Logger log = Logger.getInstance();

	/**
	 * Used to invoke <code>df</code> commond to retrieve information
	 * about a file system (see <code>man df</code>).
	 *
	 * @param fileName
	 * @return Object[]
	 *
	 */
	public static Object[] getFSData(String fileName, String osName) {
		Process process = null;
		BufferedReader outputReader = null;
		String line = null;

		Object[] result = null;

		// Kept in a static field only for the error messages below; concurrent calls overwrite
		// each other's value.
		fileProcessed = fileName;

		if (fileName == null || fileName.equals("")) {
			return result;
		}

		try {
			File file = new File(fileName);
			if (file == null || !file.exists()) {
				logMessage("HCVHC0011W", "com.ibm.jac.msg.CollectorMessages",
						"File {0} does does not exist.",
						new Object[]{fileName});
				log.info("File " + fileName + " does not exist.");
				return result;
			}

			// On AIX, trailing /'s are appended so that df runs on the actual file
			// when a symbolic link is provided.
			String appendedSlashes = "";
			if (osName.equalsIgnoreCase("AIX"))
				appendedSlashes = "//////////////////////////";

			// Surround the file in single quotes, escaping any single quotes it contains,
			// so the shell treats the path as a single literal argument.
			String quotedPath = (file.getAbsolutePath() + appendedSlashes).replace("'", "'\\''");
			// LANG=C keeps df headers and columns in the fixed layout parseFSInfo expects.
			String[] command = new String[] {UNIX_SHELL, "-c",
					UNIX_LOCALE + ' ' + DF_LOCATION + " '" + quotedPath + "'"}; //$NON-NLS-1$ //$NON-NLS-2$

			process = Runtime.getRuntime().exec(command, null);
			outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			// Process the command output (usually a single line)
			List output = new ArrayList();
			while ((line = outputReader.readLine()) != null) {
				output.add(line);
			}

			log.info("Command output: " + output.toString());
			
			if (output.size() == 0)
				return result;

			line = "";
			int k = 0;
			if (osName.equalsIgnoreCase("AIX") ||
					osName.equalsIgnoreCase("LINUX") )
				k = 1;
			// AIX and Linux print a header line first, so output starts at index 1 there; the
			// remaining lines are joined with no separator because df may wrap a long entry onto a
			// second line.
			for(int i=k; i<output.size();i++)
				line = line + output.get(i);

			if (line.trim().length() == 0)
				return result;

			String[] fsInfo = parseFSInfo(line,osName);

			if(fsInfo!=null) {
				result = new Object[3];
				result[FILENAME] = file.getAbsolutePath();
				result[FILESYSTEM] = fsInfo[0];
				result[MOUNT_POINT] = fsInfo[1];
			}

			// waitFor runs after all output is read, so the child cannot block on a full pipe; a
			// nonzero exit only logs a warning and any parsed result is still returned.
			int rc = process.waitFor();
			if (rc != 0) {
				logMessage("HCVUU0005W", "unix.utils.unixFileMessages",
						"Unable to run the {0} command.",
						new Object[]{DF_LOCATION + " " + fileProcessed});
			}
		} catch (Exception e) {
			logMessage("HCVHC0006E", "com.ibm.jac.msg.CollectorMessages",
					"An error occurred running the {0} command.",
					new Object[]{DF_LOCATION + " " + fileProcessed});
			e.printStackTrace();
		} finally {
			// Cleanup processing
			try {
				if (outputReader != null) {
					outputReader.close();
				}
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				//do nothing
			}
		}
		return result;
	}

	/**
	 * Parses output from 'df' call, returning the filesystem name and mount point
	 *
	 * @param line to be parsed
	 * @return String[] containing the file data.  Note: first String is filesystem name,
	 * 		   second is the mount point
	 *
	 */
	private static String[] parseFSInfo(String line, String osName) {
		String[] fsInfo = null;

		//  Parse results from file output
		fsInfo = new String[2];

		if ((osName.equalsIgnoreCase("SUNOS") ||
				osName.equalsIgnoreCase("HP-UX"))) {
			String theLine = line;
			// SunOS and HP-UX print "mount (device ):..."; the text before the last "):" is cut,
			// the device is the part after the last " (", and the mount point is what precedes it.
			theLine = theLine.substring(0,theLine.lastIndexOf("):"));
			String s = theLine.substring(theLine.lastIndexOf(" ("));
			s = s.trim();
			fsInfo[0] = s.substring(1);
			fsInfo[1] = theLine.substring(0, theLine.lastIndexOf(" ("));
		} else {
			// The mount point is taken from after the last " /" in the line; a line with no " /"
			// makes lastIndexOf return -1 and the second substring throws, which the caller's
			// catch logs.
			fsInfo[1] = line.substring(line.lastIndexOf(" /") + 1);
			line = line.substring(0, line.lastIndexOf(" /"));

			//check to see if Filesystem name has spaces (i.e. "Mac OSX boot volume");
			//tokenize filesystem to get length
			StringTokenizer stk = new StringTokenizer(line);
			List token = new ArrayList();
			while(stk.hasMoreElements())
				token.add(stk.nextToken());

			int dim = token.size();
			// The count of trailing numeric columns dropped before the mount point is 5 on AIX and
			// 4 elsewhere; what is left is the filesystem name, which may hold spaces.
			int max = osName.equalsIgnoreCase("AIX")? 5:4;
			// With fewer tokens than max, dim-i-1 goes negative and remove throws; a filesystem
			// token list of exactly max tokens yields an empty name.
			for(int i=0; i<max; i++)
				token.remove(dim-i-1);

			//recreate filesystem
			String fileSystem = "";
			// Tokens are re-joined with a single space between them.
			for(int i=0; i<token.size(); i++)
				fileSystem = fileSystem + " " + token.get(i).toString();

			fsInfo[0] = fileSystem.trim();
		}

		log.info("fsInfo[0]=" + fsInfo[0]);
		log.info("fsInfo[1]=" + fsInfo[1]);

		return fsInfo;
	}

	/**
	 * Used to log a message.
	 *
	 * @param key The message key of the message.
	 * @param bundle The bundle name to load the message from
	 * @param dfltMsg The default message, used if message key cannot be found.
	 * @param parms The parameters associated with the message (maybe null)
	 */
	private static final void logMessage(String key, String bundle, String dfltMsg, Object[] parms) {
		// The default text is never passed on, and every message is logged at WARN whatever its
		// key suffix.
		JL.message(Level.WARN, FileSystem.class.getName(), null, key, bundle, parms);
	}
}
