/*
 * Writes any object to a file as JSON in UTF-8 through Gson.
 */
package com.qualatra.player.util;

import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileUtil {

	/**
	 * Writes the object as JSON in UTF-8, replacing the file.
	 */
	public static void saveJson(Object object, String path) throws IOException {
		// FileOutputStream opened without append truncates an existing file. Try-with-resources
		// closes the writer, which flushes the JSON. Any I/O failure propagates to the caller.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
			new Gson().toJson(object, writer);
		}
	}
}
