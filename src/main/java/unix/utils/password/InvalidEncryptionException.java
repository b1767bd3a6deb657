package unix.utils.password;

/**
 * Thrown when a clear text value cannot be hashed the way a stored hash was.
 */
public class InvalidEncryptionException extends Exception {

	public InvalidEncryptionException(String message) {
		super(message);
	}
}
