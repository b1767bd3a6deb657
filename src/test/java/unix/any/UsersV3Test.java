package unix.any;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import any.common.CollectorException;

import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UsersV3Test {

	private static Vector values(String value) {
		Vector values = new Vector();
		values.add(value);
		return values;
	}

	@Test
	void returnsTheUsersAndGroupsTables(@TempDir File dir) throws Exception {
		File words = new File(dir, "words.txt");
		Files.writeString(words.toPath(), "secret\nroot\n");
		UsersV3 collector = new UsersV3();
		collector.setParameterValues("PASSWORD_BLACKLIST", values(words.getPath()));
		collector.setParameterValues("SCAN_REMOTE", values("true"));

		Message[] tables = collector.executeV2();

		assertEquals("UNIX_USERS", tables[0].getTable());
		assertEquals("UNIX_GROUPS", tables[1].getTable());
		Vector users = tables[0].getDataVector();
		String[] header = (String[]) users.get(0);
		assertEquals("USER_NAME", header[0]);
		assertEquals("BLACKLISTED", header[12]);
		boolean root = false;
		for (int r = 1; r < users.size(); r++) {
			Object[] row = (Object[]) users.get(r);
			assertEquals(header.length, row.length);
			root |= row[0].equals("root") && row[1].equals(Long.valueOf(0));
		}
		assertTrue(root);
		Vector groups = tables[1].getDataVector();
		assertArrayEquals(new String[] { "GROUP_NAME", "GID", "USERS" }, (String[]) groups.get(0));
		for (int r = 1; r < groups.size(); r++) {
			assertEquals(3, ((Object[]) groups.get(r)).length);
		}
	}

	@Test
	void refusesABlacklistThatDoesNotExist(@TempDir File dir) {
		UsersV3 collector = new UsersV3();
		collector.setParameterValues("PASSWORD_BLACKLIST", values(new File(dir, "missing.txt").getPath()));
		assertThrows(CollectorException.class, collector::executeV2);
	}
}
