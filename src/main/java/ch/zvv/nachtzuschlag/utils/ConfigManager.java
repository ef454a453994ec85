package ch.zvv.nachtzuschlag.utils;

import android.content.Context;

import ch.zvv.nachtzuschlag.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the JSON service, read once from the shipped resource res/raw/service_config.properties
 * (keys request_url and request_timeout).
 */
public class ConfigManager {

	private static ConfigManager instance;

	private final String requestUrl;
	private final int requestTimeout;

	private ConfigManager(Context context) {
		Properties settings = new Properties();
		InputStream in = context.getResources().openRawResource(R.raw.service_config);
		try {
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("service_config unreadable", e);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
		requestUrl = settings.getProperty("request_url");
		requestTimeout = Integer.parseInt(settings.getProperty("request_timeout").trim());
	}

	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	/**
	 * Base URL of the JSON service, ending with "/".
	 */
	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * Connect and read timeout in milliseconds.
	 */
	public int getRequestTimeout() {
		return requestTimeout;
	}

	/**
	 * Invalidates the shown ticket. The shown ticket's state lives in TabTickets itself
	 * (ticketShowing), not in these settings, so there is nothing kept here to clear.
	 */
	public void resetTicket() {
	}
}
