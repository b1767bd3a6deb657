package any.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class ParameterParserTest {

	@Test
	void expandsEachFormOfReferenceAndKeepsUnknownNames() {
		Properties vars = new Properties();
		vars.setProperty("DIR", "/opt/lists");
		vars.setProperty("NAME", "words$1.txt");
		assertEquals("/opt/lists/a/words$1.txt/b/$UNKNOWN/%UNKNOWN%",
				ParameterParser.replaceEnvVars("$DIR/a/${NAME}/b/$UNKNOWN/%UNKNOWN%", vars));
		assertEquals("/opt/lists/c", ParameterParser.replaceEnvVars("%DIR%/c", vars));
	}
}
