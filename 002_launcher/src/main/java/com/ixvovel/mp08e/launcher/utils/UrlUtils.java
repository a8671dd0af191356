package com.ixvovel.mp08e.launcher.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

/**
 * The Class UrlUtils.
 */
public final class UrlUtils {

	/** Logger Object */
	private static final Logger LOGGER = Logger.getLogger(UrlUtils.class.getName());

	/** The single instance. */
	private static final UrlUtils INSTANCE = new UrlUtils();

	/**
	 * Gets the single instance of UrlUtils.
	 * 
	 * @return single instance of UrlUtils
	 */
	public static UrlUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Instantiates a new url utils.
	 */
	private UrlUtils() {

	}
	
	/**
	 * Opens a stream to the given URL.
	 *
	 * @param urlStr the url
	 * @return the input stream
	 * @throws IOException
	 */
	public InputStream getUrl(final String urlStr) throws IOException {
		// The caller owns the returned stream and must close it.
		LOGGER.fine("UrlUtils.getUrl -> start");

		// A malformed string throws MalformedURLException, which is an IOException.
		final URL url = new URL(urlStr);
		final URLConnection urlConnection = url.openConnection();
		urlConnection.setDoInput(true);
		// Skips cached copies so the latest archive is fetched.
		urlConnection.setUseCaches(false);
		final InputStream inputStream = urlConnection.getInputStream();

		LOGGER.fine("UrlUtils.getUrl -> end");
		
		return inputStream;
	}
	
}
