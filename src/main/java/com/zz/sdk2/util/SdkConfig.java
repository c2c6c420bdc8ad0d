package com.zz.sdk2.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from sdk_config.properties. The file ships beside this class, so
 * reading it needs no Context.
 */
public class SdkConfig {
	public static class Config {
		/** The product id that the billing providers know the game by. */
		public int productId;
		/** Base URL of the SDK's server, ending in '/'. */
		public String serverUrl;
	}

	private static SdkConfig instance;
	private final Config config = new Config();

	private SdkConfig() {
		Properties settings = new Properties();
		try {
			InputStream in = SdkConfig.class.getResourceAsStream("sdk_config.properties");
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("SDK settings unreadable", e);
		}
		config.productId = Integer.parseInt(settings.getProperty("productId"));
		config.serverUrl = settings.getProperty("serverUrl");
	}

	public static synchronized SdkConfig getInstance(Context context) {
		if (instance == null) {
			instance = new SdkConfig();
		}
		return instance;
	}

	public Config getConfig() {
		return config;
	}
}
