/*
 * Parses JSON date strings into Date with a fixed UTC pattern that has milliseconds and a literal
 * trailing Z.
 */
package com.qualatra.player.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads dates in the format JsonDateSerializer writes, and writes them the same way, so one adapter
 * both writes and reads a file.
 */
public class JsonDateDeserializer extends JsonDateSerializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// A new SimpleDateFormat is made on every call, because that class holds mutable
			// parsing state and must not be shared across threads.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			// The Z is matched as a quoted literal, not read as a zone, so UTC is set here and
			// every parsed text is taken as UTC.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// getAsString throws on objects and arrays. parse(String) reads from the start and may
			// leave trailing text unread.
			return format.parse(json.getAsString());
		} catch (ParseException e) {
			// Wrapped so Gson reports the bad date as its own JsonParseException.
			throw new JsonParseException(e);
		}
	}
}
