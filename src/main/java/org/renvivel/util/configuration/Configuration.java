package org.renvivel.util.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An application's configuration, described by a meta-configuration resource. For each key KEY
 * that resource declares KEY.type (string, integer or boolean) and may give KEY.default,
 * KEY.required (true or false), KEY.option (the command-line options, separated by spaces) and
 * KEY.description; application.name and application.version name the application. Values come
 * from the defaults, then the command line, the application properties file and the system
 * properties, each overriding the ones before.
 */
public class Configuration
{
	static final Logger logger = Logger.getLogger(Configuration.class);

	private static final String classLogName = "Configuration";

	private final Properties meta = new Properties();
	private final Properties values = new Properties();

	/** The declared keys, in alphabetical order. */
	private final SortedSet<String> keys = new TreeSet<String>();

	/**
	 * Reads the meta-configuration from the class path and sets the defaults.
	 * @throws IllegalArgumentException when the resource can't be read.
	 */
	public Configuration(String metaConfigurationPath)
	{
		final String methodLogName = classLogName + "::Configuration()";
		logger.trace(methodLogName);
		try (InputStream in = Configuration.class.getClassLoader().getResourceAsStream(metaConfigurationPath))
		{
			if (null == in)
				throw new IOException("not found");
			meta.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Unable to read meta-configuration [" + metaConfigurationPath + "]: " + e.getMessage());
		}
		for (String name : meta.stringPropertyNames())
		{
			if (name.endsWith(".type"))
				keys.add(name.substring(0, name.length() - ".type".length()));
		}
		for (String key : keys)
		{
			String value = meta.getProperty(key + ".default");
			if (null != value)
				values.setProperty(key, value.trim());
		}
	}

	/**
	 * A boolean key's option sets it to true; any other key's option takes the next argument as
	 * its value.
	 * @return false for an unknown option or a missing value.
	 */
	public boolean parseCommandLine(String[] arguments)
	{
		final String methodLogName = classLogName + "::parseCommandLine()";
		logger.trace(methodLogName);
		for (int i = 0; i < arguments.length; i++)
		{
			String key = keyOfOption(arguments[i]);
			if (null == key)
			{
				logger.error(methodLogName + " - unknown option [" + arguments[i] + "].");
				return false;
			}
			if ("boolean".equals(type(key)))
				values.setProperty(key, "true");
			else if (i + 1 < arguments.length)
				values.setProperty(key, arguments[++i]);
			else
			{
				logger.error(methodLogName + " - option [" + arguments[i] + "] needs a value.");
				return false;
			}
		}
		return true;
	}

	private String keyOfOption(String argument)
	{
		for (String key : keys)
			for (String option : meta.getProperty(key + ".option", "").split("\\s+"))
				if (option.length() > 0 && option.equals(argument))
					return key;
		return null;
	}

	public void printCommandLineHelpMessage()
	{
		StringBuilder help = new StringBuilder("Usage: " + meta.getProperty("application.name") + " [options]\nOptions:\n");
		for (String key : keys)
		{
			String option = meta.getProperty(key + ".option");
			if (null != option)
			{
				String argument = "boolean".equals(type(key)) ? "" : " VALUE";
				help.append(String.format("  %-24s %s%n", option.trim().replaceAll("\\s+", ", ") + argument, description(key)));
			}
		}
		help.append("Settings (in the configuration file, or -Dkey=value):\n");
		for (String key : keys)
			if (null == meta.getProperty(key + ".option"))
				help.append(String.format("  %-32s %s%n", key, description(key)));
		System.out.print(help);
	}

	private String description(String key)
	{
		String text = meta.getProperty(key + ".description", "") + " (" + type(key);
		if (null != meta.getProperty(key + ".default"))
			text += ", default " + meta.getProperty(key + ".default");
		return text + (isRequired(key) ? ", required)" : ")");
	}

	private String type(String key)
	{
		return meta.getProperty(key + ".type").trim();
	}

	private boolean isRequired(String key)
	{
		return Boolean.parseBoolean(meta.getProperty(key + ".required", "false").trim());
	}

	private String versionMessage()
	{
		return meta.getProperty("application.name") + " version " + meta.getProperty("application.version");
	}

	public void printVersionMessage()
	{
		System.out.println(versionMessage());
	}

	public void logVersionMessage(Level level)
	{
		logger.log(level, versionMessage());
	}

	public void logConfiguration(Level level)
	{
		for (String key : keys)
			logger.log(level, classLogName + "::logConfiguration() - " + key + " = " + values.getProperty(key));
	}

	public String getString(String key)
	{
		return values.getProperty(key);
	}

	/**
	 * @return the value as an Integer, or null when it is unset or not a number.
	 */
	public Integer getInteger(String key)
	{
		try
		{
			return Integer.valueOf(values.getProperty(key));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public boolean getBoolean(String key)
	{
		return Boolean.parseBoolean(values.getProperty(key));
	}

	public boolean valueAvailable(String key)
	{
		return null != values.getProperty(key);
	}

	/**
	 * Loads a properties file whose values override the ones held.
	 * @return false when the file can't be read.
	 */
	public boolean loadApplicationProperties(File file)
	{
		final String methodLogName = classLogName + "::loadApplicationProperties()";
		logger.trace(methodLogName);
		Properties loaded = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			loaded.load(in);
		}
		catch (IOException e)
		{
			logger.error(methodLogName + " - unable to read [" + file + "]: " + e.getMessage());
			return false;
		}
		for (String name : loaded.stringPropertyNames())
			values.setProperty(name, loaded.getProperty(name).trim());
		return true;
	}

	/**
	 * A system property (-Dkey=value) of a declared key overrides the value held.
	 */
	public boolean loadSystemProperties()
	{
		for (String key : keys)
		{
			String value = System.getProperty(key);
			if (null != value)
				values.setProperty(key, value.trim());
		}
		return true;
	}

	/**
	 * Checks that every required key has a value and that every value parses as its type; each
	 * fault is logged.
	 */
	protected synchronized boolean checkConfiguration()
	{
		final String methodLogName = classLogName + "::checkConfiguration()";
		logger.trace(methodLogName);
		boolean ok = true;
		for (String key : keys)
		{
			String value = values.getProperty(key);
			String type  = type(key);
			if (null == value)
			{
				if (isRequired(key))
				{
					logger.error(methodLogName + " - " + key + " is required but has no value.");
					ok = false;
				}
			}
			else if (("integer".equals(type) && null == getInteger(key)) ||
				("boolean".equals(type) && !value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")))
			{
				logger.error(methodLogName + " - " + key + " must be " + type + ", not [" + value + "].");
				ok = false;
			}
		}
		return ok;
	}
}
