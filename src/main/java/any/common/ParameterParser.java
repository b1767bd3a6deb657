package any.common;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands environment variable references in collector parameters.
 */
public class ParameterParser {

	/** $NAME, ${NAME} or %NAME% */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)|%(\\w+)%");

	public static Properties getEnvVariables() {
		Properties vars = new Properties();
		vars.putAll(System.getenv());
		return vars;
	}

	/**
	 * Replaces each $NAME, ${NAME} and %NAME% reference with its value in vars; references to
	 * unknown names are left as they are.
	 */
	public static String replaceEnvVars(String text, Properties vars) {
		Matcher matcher = VARIABLE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1) != null ? matcher.group(1)
					: matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
			String value = vars.getProperty(name, matcher.group());
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
