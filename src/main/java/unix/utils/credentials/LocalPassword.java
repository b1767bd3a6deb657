/*
 * A password that keeps an EncryptedPassword built from a non-empty type 0 hash, so a plain value
 * can be tested against that hash and the hash scheme can be reported by name.
 */
package unix.utils.credentials;

import unix.utils.password.EncryptedPassword;
import unix.utils.password.EncryptionMgr;
import unix.utils.password.InvalidEncryptionException;

public class LocalPassword extends Password {

	private EncryptedPassword internalPassword = null;
	
	/**
	 * Returns false rather than throwing when the hash is absent or cannot be compared.
	 */
	public boolean equals(String value) {
		
		// Only a password hash (type 0) can be compared
		if (type != 0) 
			return false;
		
		try {
			return internalPassword == null ? false : internalPassword.equals(value);
		} catch (InvalidEncryptionException iex) {
			return false;
		}
	}
	
	public String getEncryptionType() {
		
		if (this.internalPassword == null)
			return null;
		
		// Codes with no case here return null, which differs from UNKNOWN, which maps to "UNKNOWN".
		switch(this.internalPassword.getEncryptionType()) {
			case EncryptedPassword.SUN_MD5 : return "SUN_MD5";
			case EncryptedPassword.MD5 : return "MD5";
			case EncryptedPassword.CRYPT : return "CRYPT";
			case EncryptedPassword.BLOWFISH : return "BLOWFISH";
			case EncryptedPassword.UNKNOWN : return "UNKNOWN";
		}
		
		return null;
	}
	
	/**
	 * type and empty are read after the superclass call. When they do not allow it,
	 * internalPassword is left at its earlier value and not cleared.
	 */
	public void setPasswordHash(String passwordHash) {
		super.setPasswordHash(passwordHash);
		if (type == 0 && !empty)
			internalPassword = EncryptionMgr.getEncryption(passwordHash);
	}
		
}
