package unix.utils.credentials;

/**
 * Makes Password objects from password fields and shadow entries.
 */
public abstract class PasswordManager {

	/**
	 * Returns 2 when the field says that the password is kept in the shadow data, 1 when the
	 * account is locked, and 0 for a password hash or an empty field.
	 */
	public abstract int getAccountType(String passwordField);

	public abstract Password createPassword(String passwordField);

	/**
	 * Returns the shadow password of the user, or null.
	 */
	public abstract Password retrievePassword(String userName);
}
