package unix.utils.credentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import unix.any.UsersV3;

class LocalCredentialsProviderTest {

	@Test
	void readsTheUsersAndGroupsOfThisMachine() throws Exception {
		LocalCredentialsProvider provider = new LocalCredentialsProvider(new UsersV3(), false);
		List users = provider.retrieveUsers(false, false);
		long entries = Files.readAllLines(Paths.get("/etc/passwd")).stream()
				.filter(line -> !line.startsWith("#") && line.split(":", -1).length == 7).count();
		assertEquals(entries, users.size());
		User root = (User) users.get(0);
		assertEquals("root", root.getUserName());
		assertEquals(Long.valueOf(0), root.getUid());
		assertEquals(Long.valueOf(0), root.getGid());

		boolean rootGroup = false;
		for (Iterator it = provider.retrieveGroups().iterator(); it.hasNext();) {
			Group group = (Group) it.next();
			rootGroup |= group.getName().equals("root") && group.getGid().longValue() == 0;
		}
		assertTrue(rootGroup);
	}

	@Test
	void readsTheShadowEntriesOnlyWhenAsked() throws Exception {
		assertNotNull(new LocalPasswordManager(null, true).retrievePassword("root"));
		assertNull(new LocalPasswordManager(null, true).retrievePassword("no such user"));
		assertNull(new LocalPasswordManager(null, false).retrievePassword("root"));
	}

	@Test
	void marksBadLinesAndTellsTheAccountTypes() throws Exception {
		LocalCredentialsProvider provider = new LocalCredentialsProvider(new UsersV3(), false);
		List users = provider.parseUserInfo(new BufferedReader(new StringReader(
				"# comment\n"
				+ "bad:line\n"
				+ "root:$1$saltsalt$eddF1Fgeo8xl8zwwEHZMo.::0::/:/bin/sh\n"
				+ "bob:*:5:6:Bob:/nonexistent:/bin/false\n"
				+ "carol:x:7:8::/nonexistent:/bin/sh\n"
				+ "dave::9:9::/nonexistent:/bin/sh\n")), false, false);
		assertEquals(5, users.size());
		assertTrue(users.get(0) instanceof InvalidUserEntry);

		Password root = ((User) users.get(1)).getPassword();
		assertEquals(Long.valueOf(0), ((User) users.get(1)).getUid());
		assertEquals(0, root.getType());
		assertEquals("MD5", root.getEncryptionType());
		assertTrue(root.isSameAsUsername());
		assertTrue(root.equals("root"));

		Password bob = ((User) users.get(2)).getPassword();
		assertEquals(1, bob.getType());
		assertFalse(bob.equals("*"));
		assertNull(bob.getEncryptionType());

		assertEquals(2, ((User) users.get(3)).getPassword().getType());

		Password dave = ((User) users.get(4)).getPassword();
		assertEquals(0, dave.getType());
		assertTrue(dave.isEmpty());
		assertFalse(dave.equals(""));
	}
}
