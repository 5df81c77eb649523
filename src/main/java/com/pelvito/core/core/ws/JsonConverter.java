/*
 * Converts Retrofit request and response bodies to and from JSON with Gson. Incoming bodies are
 * read fully into a UTF-8 string, then parsed into the requested type, with read and parse errors
 * rethrown as ConversionException. Outgoing objects are serialized, encoded with the encoding
 * field and wrapped in a fixed-length TypedOutput.
 */
package com.pelvito.core.core.ws;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Converter implementation using Gson to serialize entities.
 */
public class JsonConverter implements Converter {

	/**
	 * Charset for outgoing bodies, used both to encode the bytes and in the content-type header;
	 * incoming bodies are decoded as UTF-8 whatever this holds.
	 */
	private String encoding = "UTF-8";
	private Gson gson;

	public JsonConverter() {
		gson = new Gson();
	}

	/**
	 * Holds the already-encoded bytes, so length() is the exact byte count and every writeTo call
	 * sends the same array.
	 */
	private static class JsonTypedOutput implements TypedOutput {
		private final byte[] jsonBytes;
		private final String mimeType;

		JsonTypedOutput(byte[] jsonBytes, String encode) {
			this.jsonBytes = jsonBytes;
			mimeType = "application/x-www-form-urlencoded; charset=" + encode;
		}

		public String fileName() {
			return null;
		}

		public String mimeType() {
			return mimeType;
		}

		public long length() {
			return jsonBytes.length;
		}

		public void writeTo(OutputStream out) throws IOException {
			out.write(jsonBytes);
		}
	}

	/**
	 * Copies the stream in 1024-char chunks until read returns -1; an empty stream gives an empty
	 * string.
	 */
	private String isToString(InputStream is) throws IOException {
		final int BUFFER_SIZE = 1024;
		int charsRead;
		Writer writer = new StringWriter();

		char[] buffer = new char[BUFFER_SIZE];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			while ((charsRead = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, charsRead);
			}
		} finally {
			// a read error reaches fromBody, which reports it as a ConversionException
			is.close();
		}
		return writer.toString();
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		try {
			String stringToJson = isToString(body.in());
			return gson.fromJson(stringToJson, type);
		} catch (IOException | JsonParseException e) {
			throw new ConversionException(e);
		}
	}

	@Override
	public TypedOutput toBody(Object object) {
		try {
			// A fresh Gson is built on each call so that characters such as < and & are written
			// literally, unlike the shared gson used for parsing.
			String json = new GsonBuilder().disableHtmlEscaping().create().toJson(object);
			return new JsonTypedOutput(json.getBytes(encoding), encoding);
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
