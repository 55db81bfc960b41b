/*
 * Reads and writes PushMsgConfig as JSON. parse walks one object's keys through parseField into
 * the raw fields. serialize mixes raw fields with getters that substitute defaults, so a round
 * trip can change stored values.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class PushMsgConfig$$JsonObjectMapper extends JsonMapper<PushMsgConfig> {
	@Override
	public PushMsgConfig parse(JsonParser jsonParser) throws IOException {
		PushMsgConfig instance = new PushMsgConfig();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(PushMsgConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("fetch_interval".equals(fieldName)) {
			// getValueAsLong gives 0 for a value it cannot convert, such as null or "abc". That 0
			// then makes getFetchInterval fall back to its default.
			instance.fetchInterval = jsonParser.getValueAsLong();
		}  else if ("fetch_interval_after_success".equals(fieldName)) {
			instance.fetchIntervalAfterSuccess = jsonParser.getValueAsLong();
		}  else if ("pull_strategy_locales".equals(fieldName)) {
			instance.pullStrategyLocales = jsonParser.getValueAsString(null);
		}  else if ("should_gcm_user_fetch".equals(fieldName)) {
			// Anything not convertible to a boolean becomes false.
			instance.shouldGcmUserFetch = jsonParser.getValueAsBoolean();
		}
	}

	@Override
	public void serialize(PushMsgConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		// This writes the getter, not the field. A parsed fetch_interval of 0 is written as
		// 1800000, and the re-parsed config then passes isValidConfig.
		jsonGenerator.writeNumberField("fetch_interval", object.getFetchInterval());
		// This writes the raw field, so a 0 here stays 0 instead of becoming 43200000.
		jsonGenerator.writeNumberField("fetch_interval_after_success", object.fetchIntervalAfterSuccess);

		// The getter turns null or "" into "en_US", so that value is written in place of an empty
		// one.
		if (object.getPullStrategyLocales() != null) {
			jsonGenerator.writeStringField("pull_strategy_locales", object.getPullStrategyLocales());
		}
		// Primitives are written unconditionally, so an absent flag reappears as false.
		jsonGenerator.writeBooleanField("should_gcm_user_fetch", object.shouldGcmUserFetch);

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
