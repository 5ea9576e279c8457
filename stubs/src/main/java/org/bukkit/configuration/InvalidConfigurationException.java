// Stand-in for Bukkit's InvalidConfigurationException, made for this project; not the real API.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) { super(message, cause); }
}
