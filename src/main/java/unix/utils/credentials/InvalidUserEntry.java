package unix.utils.credentials;

/**
 * Stands in the user list for a line of the passwd data that could not be read.
 */
public class InvalidUserEntry extends User {

	private String errorEntry;

	public String getErrorEntry() {
		return errorEntry;
	}

	public void setErrorEntry(String errorEntry) {
		this.errorEntry = errorEntry;
	}
}
