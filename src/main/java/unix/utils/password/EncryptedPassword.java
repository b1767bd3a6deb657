package unix.utils.password;

import at.favre.lib.crypto.bcrypt.BCrypt;
import at.favre.lib.crypto.bcrypt.LongPasswordStrategies;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.Md5Crypt;
import org.apache.commons.codec.digest.UnixCrypt;

/**
 * A stored password hash and its encryption, which can tell whether a clear text value gives it.
 */
public class EncryptedPassword {

	public static final int UNKNOWN = -1;
	public static final int MD5 = 1;
	public static final int BLOWFISH = 2;
	public static final int CRYPT = 3;
	public static final int SUN_MD5 = 4;

	private String hash;
	private int encryptionType;

	EncryptedPassword(String hash, int encryptionType) {
		this.hash = hash;
		this.encryptionType = encryptionType;
	}

	public int getEncryptionType() {
		return encryptionType;
	}

	/**
	 * Hashes the clear text with the stored salt and compares the result with the stored hash.
	 */
	public boolean equals(String clearText) throws InvalidEncryptionException {
		byte[] clearBytes = clearText.getBytes(StandardCharsets.UTF_8);
		switch (encryptionType) {
			case MD5:
				return hash.equals(Md5Crypt.md5Crypt(clearBytes, hash));
			case CRYPT:
				return hash.equals(UnixCrypt.crypt(clearBytes, hash));
			case BLOWFISH:
				return BCrypt.verifyer(BCrypt.Version.VERSION_2A,
						LongPasswordStrategies.truncate(BCrypt.Version.VERSION_2A))
						.verify(clearBytes, hash.getBytes(StandardCharsets.UTF_8)).verified;
			case SUN_MD5:
				return hash.equals(SunMd5Crypt.crypt(clearBytes, hash));
		}
		throw new InvalidEncryptionException("Unknown encryption of the password hash");
	}
}
