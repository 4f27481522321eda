/*
 * Collects a multipart/form-data request body in memory, part by part, and sends it in one go when
 * finish is called. The constructor opens the connection and sets the boundary header.
 * addHeaderField has to come before finish, because HttpURLConnection refuses request properties
 * once it is connected.
 */
package net.fenbevio.gartia.rpcombiner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * Builds a multipart/form-data POST: header fields, form fields and files, sent by finish.
 */
public class MultipartUtility {
	private static final String LINE_FEED = "\r\n";
	/**
	 * Changes every millisecond; its text must not appear inside any part's data.
	 */
	private final String boundary = "===" + System.currentTimeMillis() + "===";
	private final HttpURLConnection httpConn;
	private final String charset;
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	public MultipartUtility(String requestURL, String charset) throws IOException {
		this.charset = charset;
		httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
		httpConn.setDoOutput(true);
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	public void addHeaderField(String name, String value) {
		httpConn.setRequestProperty(name, value);
	}

	public void addFormField(String name, String value) throws IOException {
		write("--" + boundary + LINE_FEED + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED + LINE_FEED + value + LINE_FEED);
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		write("--" + boundary + LINE_FEED + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED
				+ "Content-Type: application/octet-stream" + LINE_FEED + LINE_FEED);
		// File bytes go in as they are, not through charset.
		Files.copy(uploadFile.toPath(), body);
		write(LINE_FEED);
	}

	/**
	 * Sends the request and answers the response lines; a status other than 200 is an error.
	 */
	public List<String> finish() throws IOException {
		// The closing boundary ends with "--"; anything added after finish would fall outside the
		// body already sent.
		write("--" + boundary + "--" + LINE_FEED);
		try (OutputStream out = httpConn.getOutputStream()) {
			body.writeTo(out);
		}
		return RPUtils.response(httpConn);
	}

	private void write(String text) throws IOException {
		body.write(text.getBytes(charset));
	}
}
