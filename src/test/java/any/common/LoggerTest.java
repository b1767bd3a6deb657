package any.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Vector;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

import unix.any.UsersV3;

class LoggerTest {

	@Test
	void logsEachResultTableThroughLog4j() {
		StringWriter written = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), written);
		org.apache.log4j.Logger log4j = org.apache.log4j.Logger.getLogger(UsersV3.class.getName());
		log4j.addAppender(appender);
		log4j.setLevel(org.apache.log4j.Level.DEBUG);
		try {
			Vector data = new Vector();
			data.add(new String[] { "NAME", "UID" });
			data.add(new Object[] { "root", null });
			Logger.getInstance().logResultMessages(new Message[] { new Message("UNIX_USERS", data) });
		} finally {
			log4j.removeAppender(appender);
		}
		String[] lines = written.toString().split("\n");
		assertEquals(5, lines.length);
		assertTrue(lines[0].endsWith("EXIT information BEGINS ----- %%%>>>"));
		assertEquals("Table: UNIX_USERS", lines[1]);
		assertEquals("\tTable headers: NAME | UID", lines[2]);
		assertEquals("\t    Table row: root | null", lines[3]);
		assertTrue(lines[4].endsWith("EXIT information ENDS ----- %%%>>>"));
	}

	@Test
	void copiesMessagesToStandardOutputInDebugMode() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		try {
			System.setProperty("collector.debug", "true");
			System.setOut(new PrintStream(written, true));
			Logger logger = new Logger(null);
			logger.setAppendToStdout(true);
			logger.info("launching helper");
			logger.setAppendToStdout(false);
		} finally {
			System.setOut(stdout);
			System.clearProperty("collector.debug");
		}
		assertEquals("launching helper\n", written.toString());
	}
}
