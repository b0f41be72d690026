package garmetix.language;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gives access to the translated messages of the server, kept in the
 * resource bundle <code>garmetix.language.messages</code>.
 * The English messages are the default ones.
 */
public final class ResourcesUtil {

	private static final String BUNDLE_NAME = "garmetix.language.messages";

	private ResourcesUtil() {
	}

	/**
	 * Obtains a message without arguments.
	 * @param locale language of the message, Locale.US when null
	 * @param key key of the message
	 * @return the message
	 */
	public static String getString(Locale locale, String key) {
		// An empty array still runs the pattern through MessageFormat, so a doubled '' in it comes
		// out as one apostrophe.
		return getString(locale, key, new String[0]);
	}

	/**
	 * Obtains a message with one argument, which replaces {0}.
	 * @param locale language of the message, Locale.US when null
	 * @param key key of the message
	 * @param argument value of the argument
	 * @return the message
	 */
	public static String getString(Locale locale, String key, String argument) {
		return getString(locale, key, new String[] { argument });
	}

	/**
	 * Obtains a message with several arguments, which replace {0}, {1}, ...
	 * @param locale language of the message, Locale.US when null
	 * @param key key of the message
	 * @param arguments values of the arguments
	 * @return the message
	 */
	public static String getString(Locale locale, String key, String[] arguments) {
		if (locale == null) {
			locale = Locale.US;
		}
		// A missing key throws MissingResourceException. A locale without its own bundle falls
		// back to the default locale, then to the base (English) bundle.
		String pattern = ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);
		// Patterns follow MessageFormat rules: a literal apostrophe must be written as '', and a
		// null argument prints as "null".
		return new MessageFormat(pattern, locale).format(arguments);
	}
}
