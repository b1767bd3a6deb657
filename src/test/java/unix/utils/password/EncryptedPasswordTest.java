package unix.utils.password;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EncryptedPasswordTest {

	/** Checks the type of the hash and that only the right clear text gives it */
	private static void assertHash(int type, String clearText, String hash) throws Exception {
		EncryptedPassword password = EncryptionMgr.getEncryption(hash);
		assertEquals(type, password.getEncryptionType(), hash);
		assertTrue(password.equals(clearText), hash);
		assertFalse(password.equals(clearText + "x"), hash);
	}

	@Test
	void comparesMd5CryptAndBlowfishHashes() throws Exception {
		assertHash(EncryptedPassword.MD5, "root", "$1$saltsalt$eddF1Fgeo8xl8zwwEHZMo.");
		assertHash(EncryptedPassword.CRYPT, "root", "xyyqytPDmN/Ek");
		assertHash(EncryptedPassword.BLOWFISH, "secret", "$2b$05$abcdefghijklmnopqrstuuOQiyCxlgf/oeuTqixKmWdcYUh4Hjl0a");
		assertHash(EncryptedPassword.BLOWFISH, "secret", "$2a$05$abcdefghijklmnopqrstuuOQiyCxlgf/oeuTqixKmWdcYUh4Hjl0a");
		assertHash(EncryptedPassword.BLOWFISH, "secret", "$2y$05$abcdefghijklmnopqrstuuOQiyCxlgf/oeuTqixKmWdcYUh4Hjl0a");
	}

	@Test
	void comparesSunMd5HashesWithAndWithoutRoundsAndTrailingSalt() throws Exception {
		assertHash(EncryptedPassword.SUN_MD5, "secret", "$md5$abcdefgh$$TFWU.dlIfuoAjNld5IaX3.");
		assertHash(EncryptedPassword.SUN_MD5, "secret", "$md5$abcdefgh$039tO8IKli6fTXViofrkG1");
		assertHash(EncryptedPassword.SUN_MD5, "secret", "$md5,rounds=1000$nlxmTTpz$$Jd5uxD6hPjoctJLOBEVMs1");
	}

	@Test
	void refusesToCompareAnUnknownHash() {
		EncryptedPassword password = EncryptionMgr.getEncryption("$6$salt$IxDD3jeSOb5eB1CX5LBsqZFVkJdido3OUILO5Ifz5iwMuTS4XMS130MTSuDDl3aCI6WouIL9AjRbLCelDCy.g.");
		assertEquals(EncryptedPassword.UNKNOWN, password.getEncryptionType());
		assertThrows(InvalidEncryptionException.class, () -> password.equals("secret"));
	}
}
