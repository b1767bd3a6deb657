package unix.utils.password;

/**
 * Tells the encryption of a stored password hash by its form.
 */
public class EncryptionMgr {

	public static EncryptedPassword getEncryption(String hash) {
		int type = EncryptedPassword.UNKNOWN;
		if (hash.startsWith("$1$")) {
			type = EncryptedPassword.MD5;
		} else if (hash.startsWith("$2a$") || hash.startsWith("$2b$") || hash.startsWith("$2y$")) {
			type = EncryptedPassword.BLOWFISH;
		} else if (hash.matches("[./0-9A-Za-z]{13}")) {
			type = EncryptedPassword.CRYPT;
		} else if (hash.startsWith("$md5$") || hash.startsWith("$md5,rounds=")) {
			type = EncryptedPassword.SUN_MD5;
		}
		return new EncryptedPassword(hash, type);
	}
}
