/*
 * A resource bundle holding the unix.utils message texts. Each entry maps a key to that same key
 * followed by its text, and the {0}-style placeholders are filled from the caller's parameters.
 */
package unix.utils;

import java.util.ListResourceBundle;

public class unixFileMessages extends ListResourceBundle {

	private static final String COPYRIGHT =
		"Vendor Confidential "
			+ "OCO Source Materials "
			+ "5724-F82 (C) Copyright Sample Vendor 2003, 2004 "
			+ "The source code for this program is not published "
			+ "or otherwise divested of its trade secrets, "
			+ "irrespective of what has been deposited with the "
			+ "U.S. Copyright Office.";

	/**
	 * Matches the bundle name that callers pass when logging these messages, as FileSystem and
	 * CredentialsProvider do.
	 */
	public static final String CLASS_NAME = "unix.utils.unixFileMessages";

	//  Define the key constants
	public static final String HCVUU0000E= "HCVUU0000E";
	/**
	 * Each constant's value equals its name; the trailing E or W matches whether the text is an
	 * error or a warning.
	 */
	public static final String HCVUU0001E= "HCVUU0001E";
	public static final String HCVUU0002E= "HCVUU0002E";
	public static final String HCVUU0003E= "HCVUU0003E";
	public static final String HCVUU0004W= "HCVUU0004W";
	public static final String HCVUU0005W= "HCVUU0005W";
	public static final String HCVUU0006E= "HCVUU0006E";

	/** The static data for this class. */
	private static final Object[][] contents_ = {
		{HCVUU0000E, HCVUU0000E + " A SecurityManager has denied read access to the file {0}."},
		{HCVUU0001E, HCVUU0001E + " The permission string specified, [{0}], is not the correct length."},
		{HCVUU0002E, HCVUU0002E + " The value specified in the permission string for the file type, [{0}], is not valid."},
		{HCVUU0003E, HCVUU0003E + " The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}]."},
		{HCVUU0004W, HCVUU0004W + " Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled."},
		{HCVUU0005W, HCVUU0005W + " Unable to run the {0} command."},
		{HCVUU0006E, HCVUU0006E + " An error occurred attempting to retrieve mounted filesystems."},
	};

	/**
	 * Returns the contents of this object.
	 *
	 * @return the contents of this object.
	 */

	public Object[][] getContents() {
		// The array itself is returned, not a copy, so every caller shares it.
		return contents_;
	}
}
