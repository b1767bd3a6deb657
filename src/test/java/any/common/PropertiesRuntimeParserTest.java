package any.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class PropertiesRuntimeParserTest {

	/** A collector whose helper scripts lie in scripts/<its class name>/ */
	static class ScriptCollector extends CollectorV2 {
		public String[] getCompatibleOS() {
			return new String[] { "Linux" };
		}

		public int getReleaseNumber() {
			return 1;
		}

		public Message[] executeV2() {
			return new Message[0];
		}
	}

	@Test
	void parsesTheSectionsPrintedByAScript() throws Exception {
		File dir = new File("scripts", ScriptCollector.class.getName());
		File script = new File(dir, "users.sh");
		dir.mkdirs();
		try {
			Files.writeString(script.toPath(), "#!/bin/sh\n"
					+ "echo 'before=header'\n"
					+ "echo '[user]'\n"
					+ "echo 'name=root'\n"
					+ "echo '=x'\n"
					+ "echo 'error text' >&2\n"
					+ "echo '[ user ]'\n"
					+ "echo 'name = daemon'\n"
					+ "echo 'uid=1'\n");
			script.setExecutable(true);
			ScriptRuntime runtime = new ScriptRuntime("users.sh", new ScriptCollector());
			runtime.setTimeout(30);
			PropertiesRuntimeParser parser = new PropertiesRuntimeParser(runtime);
			parser.parse();

			List nodes = parser.getNodesWithName("user");
			assertEquals(2, nodes.size());
			PropertiesRuntimeParser.Node root = (PropertiesRuntimeParser.Node) nodes.get(0);
			PropertiesRuntimeParser.Node daemon = (PropertiesRuntimeParser.Node) nodes.get(1);
			assertEquals("root", root.getProperty("name"));
			assertEquals(1, root.getProperties().size());
			assertEquals("daemon", daemon.getProperty("name"));
			assertEquals(Long.valueOf(1), daemon.getLongProperty("uid"));
			assertNull(daemon.getLastNodeContext("user"));
			assertEquals(0, runtime.getExitValue());
		} finally {
			script.delete();
			dir.delete();
		}
	}

	@Test
	void refusesAMissingScript() {
		PropertiesRuntimeParser parser = new PropertiesRuntimeParser(
				new ScriptRuntime("missing.sh", new ScriptCollector()));
		assertThrows(CollectorException.class, parser::parse);
	}
}
