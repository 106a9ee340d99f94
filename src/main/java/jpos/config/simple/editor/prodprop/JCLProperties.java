package jpos.config.simple.editor.prodprop;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Product data for the entry editor, read once from jcl.properties beside this class. Global keys
 * are looked up as they are, category keys as "category.KEY" and model keys as "model.KEY". A
 * missing key gives null, or the default where one is given.
 */
public class JCLProperties {
	/**
	 * Read during class initialization, so a failed read makes every later use of this class throw
	 * NoClassDefFoundError.
	 */
	private static final Properties properties = load();

	private static Properties load() {
		Properties loaded = new Properties();
		try (InputStream in = JCLProperties.class.getResourceAsStream("jcl.properties")) {
			loaded.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("jcl.properties cannot be read", e);
		}
		return loaded;
	}

	public static String getValue(String key) {
		return properties.getProperty(key);
	}

	public static String getDeviceValue(String category, String key) {
		// Example: category "POSPrinter" and key "DEV_LIST" read "POSPrinter.DEV_LIST".
		return getValue(category + "." + key);
	}

	public static String getProductValue(String model, String key) {
		return getValue(model + "." + key);
	}

	public static String getProductValue(String model, String key, String defaultValue) {
		// The default applies only when the key is absent, not when its value is empty.
		return properties.getProperty(model + "." + key, defaultValue);
	}
}
