package com.qualatra.player.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class JsonDateSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date date, Type typeOfSrc,
			JsonSerializationContext context) {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe. The
		// time fields are written in UTC, which the literal Z marks.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JsonPrimitive(format.format(date));
	}

    private static class TestClass {
		Date date;
		
		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}

	}
    /**
     * Prints a TestClass holding the current date as JSON.
     */
    public static void main(String[] args) {
    	Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
    	TestClass tc = new TestClass();
    	tc.setDate(new Date());

    	System.out.println(gson.toJson(tc));
	}
	
}
