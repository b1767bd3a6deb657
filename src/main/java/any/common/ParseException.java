package any.common;

/**
 * Thrown by a runtime parser when the program output cannot be parsed.
 */
public class ParseException extends Exception {
}
