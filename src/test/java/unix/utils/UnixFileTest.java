package unix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.jac.LocalizedException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnixFileTest {

	@Test
	void turnsPermissionTextIntoOctal() throws Exception {
		assertEquals("5755", UnixFile.getOctalPerms("-rwsr-xr-t"));
		assertEquals("2640", UnixFile.getOctalPerms("-rw-r-S--- "));
		assertThrows(LocalizedException.class, () -> UnixFile.getOctalPerms("-rwxr-xr-q"));
		assertThrows(LocalizedException.class, () -> UnixFile.getOctalPerms("-rwx"));
	}

	@Test
	void readsTheAttributesOfAFileFromLs(@TempDir File dir) throws Exception {
		File file = new File(dir, "it's a file");
		Files.writeString(file.toPath(), "12345");
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r-----"));
		Object[] record = UnixFile.getAttributesWithSize(file.getPath(), null, null, null, true, true);
		assertEquals(file.getAbsolutePath(), record[UnixFile.FILENAME]);
		assertEquals("-rw-r----- ", record[UnixFile.PERMISSIONS_TEXT]);
		assertEquals("0640", record[UnixFile.PERMISSIONS_OCTAL]);
		assertEquals(Files.getOwner(file.toPath()).getName(), record[UnixFile.OWNER]);
		assertEquals(Long.valueOf(5), record[UnixFile.SIZE]);
		// a filter that the file does not match
		assertEquals(null, UnixFile.getAttributesWithSize(file.getPath(), "-rwx??????-", null, null, true, true));
	}

	@Test
	void listsADirectoryTreeThroughLs(@TempDir File dir) throws Exception {
		File sub = new File(dir, "sub dir");
		sub.mkdir();
		Files.writeString(new File(dir, "a file").toPath(), "a");
		Files.writeString(new File(sub, "b").toPath(), "bb");
		Collection records = UnixFile.getAttributesRecursive(dir, null, null, null, null, true,
				true, true, false, 0, 0);
		TreeMap permissions = new TreeMap();
		for (Iterator it = records.iterator(); it.hasNext();) {
			Object[] record = (Object[]) it.next();
			permissions.put(record[UnixFile.FILENAME], record[UnixFile.PERMISSIONS_TEXT].toString().substring(0, 1));
		}
		String root = dir.getCanonicalPath();
		assertEquals(Map.of(root, "d", root + "/a file", "-", root + "/sub dir", "d", root + "/sub dir/b", "-"),
				permissions);
	}

	@Test
	void findsTheFileSystemOfAPath() {
		Object[] info = FileSystem.getFSData("/", System.getProperty("os.name"));
		assertEquals("/", info[FileSystem.MOUNT_POINT].toString().trim());
	}
}
