package unix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.jac.LocalizedException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnixFileTest {

	@TempDir
	File tmp;

	String tree;

	/** tree/: "it's a file", setuid, sticky/, fifo, link -> "it's a file", sub/nested/deep.txt */
	@BeforeEach
	void makeTree() throws Exception {
		tree = new File(tmp, "tree").getCanonicalPath();
		new File(tree, "sub/nested").mkdirs();
		new File(tree, "sticky").mkdir();
		Files.writeString(Paths.get(tree, "it's a file"), "12345");
		Files.writeString(Paths.get(tree, "setuid"), "");
		Files.writeString(Paths.get(tree, "sub/nested/deep.txt"), "");
		Files.createSymbolicLink(Paths.get(tree, "link"), Paths.get("it's a file"));
		shell("cd '" + tree + "' && chmod 640 \"it's a file\" && chmod 4755 setuid && chmod 1777 sticky && mkfifo fifo");
	}

	static String shell(String command) throws Exception {
		Process process = new ProcessBuilder("/bin/sh", "-c", command).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), command);
		return out;
	}

	/** file name to the first column of its ls permissions, for the records of a scan */
	static Map types(Collection records) {
		TreeMap types = new TreeMap();
		for (Iterator it = records.iterator(); it.hasNext();) {
			Object[] record = (Object[]) it.next();
			types.put(record[UnixFile.FILENAME], record[UnixFile.PERMISSIONS_TEXT].toString().substring(0, 1));
		}
		return types;
	}

	Map wholeTree() {
		TreeMap expected = new TreeMap();
		expected.put(tree, "d");
		expected.put(tree + "/it's a file", "-");
		expected.put(tree + "/setuid", "-");
		expected.put(tree + "/sticky", "d");
		expected.put(tree + "/fifo", "p");
		expected.put(tree + "/link", "l");
		expected.put(tree + "/sub", "d");
		expected.put(tree + "/sub/nested", "d");
		expected.put(tree + "/sub/nested/deep.txt", "-");
		return expected;
	}

	@Test
	void turnsPermissionTextIntoOctal() throws Exception {
		assertEquals("5755", UnixFile.getOctalPerms("-rwsr-xr-t"));
		assertEquals("2640", UnixFile.getOctalPerms("-rw-r-S--- "));
		assertThrows(LocalizedException.class, () -> UnixFile.getOctalPerms("-rwxr-xr-q"));
		assertThrows(LocalizedException.class, () -> UnixFile.getOctalPerms("-rwx"));
	}

	@Test
	void readsTheAttributesOfEachKindOfFile() throws Exception {
		File file = new File(tree, "it's a file");
		Object[] record = UnixFile.getAttributesWithSize(file.getPath(), null, null, null, true, true);
		assertEquals(file.getPath(), record[UnixFile.FILENAME]);
		assertEquals("-rw-r----- ", record[UnixFile.PERMISSIONS_TEXT]);
		assertEquals("0640", record[UnixFile.PERMISSIONS_OCTAL]);
		assertEquals(Files.getOwner(file.toPath()).getName(), record[UnixFile.OWNER]);
		assertEquals(Long.valueOf(5), record[UnixFile.SIZE]);
		assertEquals("4755", UnixFile.getAttributes(new File(tree, "setuid"))[UnixFile.PERMISSIONS_OCTAL]);
		assertEquals("drwxrwxrwt ", UnixFile.getAttributes(new File(tree, "sticky"))[UnixFile.PERMISSIONS_TEXT]);
		assertEquals("1777", UnixFile.getAttributes(new File(tree, "sticky"))[UnixFile.PERMISSIONS_OCTAL]);
		assertEquals('p', UnixFile.getAttributes(new File(tree, "fifo"))[UnixFile.PERMISSIONS_TEXT].toString().charAt(0));
		File link = new File(tree, "link");
		assertEquals('l', UnixFile.getAttributes(link)[UnixFile.PERMISSIONS_TEXT].toString().charAt(0));
		// through the link, the file it points at
		assertEquals(file.getPath(), UnixFile.getAttributes(link, null, null, null, true, true, true)[UnixFile.FILENAME]);
	}

	@Test
	void selectsAFileWhenAnyFilterMatches() throws Exception {
		File file = new File(tree, "it's a file");
		String owner = Files.getOwner(file.toPath()).getName();
		String group = (String) UnixFile.getAttributes(file)[UnixFile.GROUP];
		assertNotNull(UnixFile.getAttributes(file, "-rw-r-----?", null, null, true, true));
		assertNull(UnixFile.getAttributes(file, "?rwx???????", null, null, true, true));
		// a negated permission selects every other mode
		assertNull(UnixFile.getAttributes(file, "!-rw-r-----?", null, null, true, true));
		assertNotNull(UnixFile.getAttributes(new File(tree, "setuid"), "!-rw-r-----?", null, null, true, true));
		assertNull(UnixFile.getAttributes(file, null, "nobody," + "!" + owner, null, true, true));
		assertNotNull(UnixFile.getAttributes(file, null, null, "nogroup," + group, true, true));
		// the filters are joined by OR
		assertNotNull(UnixFile.getAttributes(file, "?rwx???????", owner, "nogroup", true, true));
		assertThrows(LocalizedException.class, () -> UnixFile.getAttributes(file, "-rw-", null, null, true, true));
		assertThrows(LocalizedException.class, () -> UnixFile.getAttributes(file, "Xrw-r-----?", null, null, true, true));
	}

	@Test
	void listsADirectoryTreeThroughLs() throws Exception {
		assertEquals(wholeTree(), types(UnixFile.getAttributesRecursive(new File(tree), null, null, null, null,
				true, true, true, false, 0, 0)));
		assertEquals(wholeTree(), types(UnixFile.getAttributesWithSizeRecursive(new File(tree), null, null, null,
				true, true, false)));
	}

	@Test
	void leavesOutExcludedDirectories() throws Exception {
		Vector excluded = new Vector(List.of(tree + "/sub"));
		Map expected = wholeTree();
		expected.keySet().removeIf(name -> name.toString().startsWith(tree + "/sub"));
		assertEquals(expected, types(UnixFile.getAttributesRecursiveExcept(new File(tree), excluded, null, null, null,
				true, true, false)));
		assertEquals(expected, types(UnixFile.getAttributesRecursive(new File(tree), excluded, null, null, null,
				false, true, true, false, 0, 0)));
		// with every directory excluded nothing is listed
		assertEquals(0, UnixFile.getAttributesRecursiveExcept(new File(tree), new Vector(List.of(tree)), null, null,
				null, true, true, false).size());
	}

	@Test
	void stopsAtTheScanLimitsAndMarksThem() throws Exception {
		List scanned = new ArrayList(UnixFile.getAttributesRecursive(new File(tree), null, null, null, null,
				true, true, true, false, 2, 0));
		Object[] marker = (Object[]) scanned.get(scanned.size() - 1);
		assertEquals(3, scanned.size());
		assertEquals("MAX_SCAN exceeded", marker[UnixFile.FILENAME]);
		assertEquals(UnixFile.FILE_EXISTS_FALSE, marker[UnixFile.FILE_EXISTS]);
		assertEquals(Long.valueOf(2), marker[UnixFile.SIZE]);

		List returned = new ArrayList(UnixFile.getAttributesRecursive(new File(tree), null, null, null, null,
				true, true, true, false, 0, 4));
		assertEquals(5, returned.size());
		assertEquals("MAX_RETURN exceeded", ((Object[]) returned.get(4))[UnixFile.FILENAME]);
		assertEquals(4, UnixFile.getFilesReturn());

		// a later scan without limits walks the whole tree again, and counts only itself
		assertEquals(wholeTree(), types(UnixFile.getAttributesWithSizeRecursive(new File(tree), null, null, null,
				true, true, false)));
		assertEquals(9, UnixFile.getProcessedFiles());
		assertEquals(9, UnixFile.getFilesReturn());
		UnixFile.getAttributesRecursive(new File(tree), null, null, null, null, true, true, true, false, 0, 0);
		assertEquals(4, UnixFile.getProcessedDirs());
		UnixFile.getAttributesRecursive(new File(tree), null, null, null, null, true, true, true, false, 0, 0);
		assertEquals(4, UnixFile.getProcessedDirs());
	}

	@Test
	void namesTheFilesOfABatchThatHoldsOneDirectory() throws Exception {
		// eight directories with long names fill two ls command lines, the second with one
		// directory only
		File top = new File(tmp, "t").getCanonicalFile();
		Map expected = new TreeMap();
		expected.put(top.getPath(), "d");
		for (int i = 1; i <= 8; i++) {
			File dir = new File(top, "d" + i + "_" + "x".repeat(237));
			dir.mkdirs();
			Files.writeString(new File(dir, "f" + i + ".txt").toPath(), "");
			expected.put(dir.getPath(), "d");
			expected.put(dir.getPath() + "/f" + i + ".txt", "-");
		}
		assertEquals(expected, types(UnixFile.getAttributesWithSizeRecursive(top, null, null, null, true, true, false)));
		assertEquals(expected, types(UnixFile.getAttributesRecursive(top, null, null, null, null, true, true, true,
				false, 0, 0)));
	}

	@Test
	void listsTheDirectoryOfSeveralLinksOnce() throws Exception {
		// with links not followed and local files not scanned, the directory that holds links
		// to directories is listed, once, to show them; they are local, so none is returned
		File top = new File(tmp, "links").getCanonicalFile();
		new File(top, "real").mkdirs();
		Files.createSymbolicLink(new File(top, "one").toPath(), Paths.get("real"));
		Files.createSymbolicLink(new File(top, "two").toPath(), Paths.get("real"));
		Collection records = UnixFile.getAttributesRecursive(top, null, null, null, null, true, false, true, false, 0, 0);
		assertEquals(0, records.size());
		assertEquals(1, UnixFile.getProcessedDirs());
		assertEquals(4, UnixFile.getProcessedFiles());
	}

	@Test
	void findsTheFileSystemThatDfPrints() throws Exception {
		String[] lines = shell("LANG=C /bin/df '" + tree + "'").trim().split("\n");
		String[] columns = lines[lines.length - 1].trim().split("\\s+");
		Object[] info = FileSystem.getFSData(tree, System.getProperty("os.name"));
		assertEquals(tree, info[FileSystem.FILENAME]);
		assertEquals(columns[0], info[FileSystem.FILESYSTEM]);
		assertEquals(columns[columns.length - 1], info[FileSystem.MOUNT_POINT]);
		assertNull(FileSystem.getFSData(tree + "/missing", System.getProperty("os.name")));
	}

	@Test
	void findsTheRemoteMountsThatMountLists() throws Exception {
		List expected = new ArrayList();
		for (String line : shell("LANG=C mount -v").split("\n")) {
			String[] columns = line.trim().split("\\s+");
			if (columns[0].contains(":/") || columns[0].startsWith("//")) {
				expected.add(columns[2].endsWith("/") ? columns[2] : columns[2] + "/");
			}
		}
		assertEquals(expected, Arrays.asList(UnixFile.getMountedRemoteFileSystems()));
	}

	@Test
	void reportsAMountThatDoesNotAnswer() throws Exception {
		File mount = new File(tmp, "bin/mount");
		mount.getParentFile().mkdir();
		Files.writeString(mount.toPath(), "#!/bin/sh\nexec sleep 60\n");
		mount.setExecutable(true);
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "host.RunCollector", "unix.any.UsersV3", "SCAN_REMOTE=true");
		builder.environment().put("PATH", mount.getParent() + ":" + System.getenv("PATH"));
		Process collector = builder.redirectErrorStream(true).redirectOutput(new File(tmp, "out")).start();
		try {
			assertTrue(collector.waitFor(30, TimeUnit.SECONDS));
		} finally {
			collector.destroyForcibly();
		}
		assertEquals(1, collector.exitValue());
		assertTrue(Files.readString(new File(tmp, "out").toPath()).contains("HCVUU0006E"));
	}
}
