package any.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScriptRuntimeTest {

	File dir = new File("scripts", PropertiesRuntimeParserTest.ScriptCollector.class.getName());

	ScriptRuntime script(String name, String body) throws Exception {
		File script = new File(dir, name);
		dir.mkdirs();
		Files.writeString(script.toPath(), "#!/bin/sh\n" + body);
		script.setExecutable(true);
		return new ScriptRuntime(name, new PropertiesRuntimeParserTest.ScriptCollector());
	}

	@AfterEach
	void removeScripts() {
		for (String name : new String[] { "args.sh", "slow.sh" }) {
			new File(dir, name).delete();
		}
		dir.delete();
	}

	@Test
	void runsAScriptWithItsArgumentsAndKeepsItsExitCode() throws Exception {
		ScriptRuntime runtime = script("args.sh", "for a in \"$@\"; do echo \"<$a>\"; done\nexit 3\n");
		runtime.addArgument("one two");
		runtime.addArgument(new String[] { "three" });
		runtime.setTimeout(30);
		runtime.start();
		StreamSucker out = StreamSucker.eatAndHold(runtime.getProcess().getInputStream());
		runtime.join();
		assertEquals("<one two>\n<three>\n", out.regurgitate());
		assertTrue(runtime.isCleanlyFinished());
		assertEquals(3, runtime.getExitValue());
	}

	@Test
	void stopsAScriptThatOutrunsItsTimeout() throws Exception {
		ScriptRuntime runtime = script("slow.sh", "sleep 30\n");
		runtime.setTimeout(1);
		runtime.start();
		assertThrows(CollectorException.class, runtime::join);
		runtime.getProcess().waitFor();
		Thread.sleep(200);
		assertFalse(runtime.isCleanlyFinished());
		assertEquals(-1, runtime.getExitValue());
	}

	@Test
	void findsHelpersInTheCollectorsScriptsFolder() {
		PropertiesRuntimeParserTest.ScriptCollector collector = new PropertiesRuntimeParserTest.ScriptCollector();
		String folder = "scripts" + File.separator + collector.getClass().getName() + File.separator;
		String arch = System.getProperty("os.arch");
		try {
			System.setProperty("os.arch", "amd64");
			assertEquals(folder + "tool_amd64.exe", RuntimeHelper.getRuntimePath("tool.exe", collector));
			assertEquals(folder + "tool.exe", RuntimeHelper.getRuntimePath("tool.exe", collector, true));
			assertEquals(folder + "run.SH",
					RuntimeHelper.getFilteredRuntimePath("run.SH", collector, new String[] { ".vbs", ".sh" }));
		} finally {
			System.setProperty("os.arch", arch);
		}
	}
}
