package es.valtavia.dsic.issi.moment.maudedaemon.simple.messages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts and settings of the Maude daemon, read from messages.properties
 * 
 */
public class Messages {

	private static final String BUNDLE_NAME = "es.valtavia.dsic.issi.moment.maudedaemon.simple.messages.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Returns the text of the key, or the key between '!' when it is missing
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
