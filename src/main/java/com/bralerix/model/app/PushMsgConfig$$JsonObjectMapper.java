package com.bralerix.model.app;

import com.b.a.a.JsonParser;
import com.b.a.a.JsonGenerator;
import com.b.a.a.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class PushMsgConfig$$JsonObjectMapper extends JsonMapper<PushMsgConfig> {
	@Override
	public PushMsgConfig parse(JsonParser jsonParser) throws IOException {
		PushMsgConfig instance = new PushMsgConfig();
		if (jsonParser.c() == null) {
			jsonParser.a();
		}
		if (jsonParser.c() != JsonToken.START_OBJECT) {
			jsonParser.b();
			return null;
		}
		while (jsonParser.a() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.d();
			jsonParser.a();
			parseField(instance, fieldName, jsonParser);
			jsonParser.b();
		}
		return instance;
	}

	@Override
	public void parseField(PushMsgConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("fetch_interval".equals(fieldName)) {
			instance.fetchInterval = jsonParser.n();
		}  else if ("fetch_interval_after_success".equals(fieldName)) {
			instance.fetchIntervalAfterSuccess = jsonParser.n();
		}  else if ("pull_strategy_locales".equals(fieldName)) {
			instance.pullStrategyLocales = jsonParser.a((String) null);
		}  else if ("should_gcm_user_fetch".equals(fieldName)) {
			instance.shouldGcmUserFetch = jsonParser.p();
		}
	}

	@Override
	public void serialize(PushMsgConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.c();
		}

		// The getter is written, so a zero interval comes out as 1,800,000 and the config reads
		// back as valid.
		jsonGenerator.a("fetch_interval", object.getFetchInterval());
		// The raw field is written, so zero stays zero; the default applies only through the
		// getter.
		jsonGenerator.a("fetch_interval_after_success", object.fetchIntervalAfterSuccess);

		// The getter falls back to "en_US", so this key is written even when the field is null or
		// empty.
		if (object.getPullStrategyLocales() != null) {
			jsonGenerator.a("pull_strategy_locales", object.getPullStrategyLocales());
		}
		// Primitive fields are always written, even when false or zero.
		jsonGenerator.a("should_gcm_user_fetch", object.shouldGcmUserFetch);

		if (writeStartAndEnd) {
			jsonGenerator.d();
		}
	}
}
