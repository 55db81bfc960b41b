package com.drarino.appkit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * An adapter for converting {@link EmConfiguration} into JSON.
 */
final class EmConfigurationAdapter extends TypeAdapter<EmConfiguration> {

  /**
   * Gson's generic Object adapter reads every non-number value and does all writing.
   */
  private final TypeAdapter<Object> objectAdapter;

  EmConfigurationAdapter() {
    Gson gson = new Gson();
    objectAdapter = gson.getAdapter(Object.class);
  }

  @Override
  public EmConfiguration read(JsonReader in) throws IOException {
    return readConfiguration(in);
  }

  public EmConfiguration readConfiguration(JsonReader reader) throws IOException {
    EmConfiguration configuration = new EmConfiguration();
    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      Object value = readValue(reader);
      configuration.put(key, value);
    }
    reader.endObject();
    return configuration;
  }

  /**
   * Numbers are typed by their text. "2.5" becomes Double 2.5 and "30" becomes Integer 30. A value
   * outside int range becomes Long, and one outside long range, or an exponent form without a dot
   * such as "1e3", becomes Double.
   */
  private Object readValue(JsonReader reader) throws IOException {
    Object value;
    JsonToken token = reader.peek();
    if (token == JsonToken.NUMBER) {
      String string = reader.nextString();
      if (string.indexOf('.') != -1) {
        value = Double.parseDouble(string);
      } else {
        try {
          value = Integer.parseInt(string);
        } catch (NumberFormatException e) {
          try {
            value = Long.parseLong(string);
          } catch (NumberFormatException e2) {
            value = Double.parseDouble(string);
          }
        }
      }
    } else {
      // Read any other object normally.
      value = objectAdapter.read(reader);
    }
    return value;
  }

  @Override
  public void write(JsonWriter out, EmConfiguration value) throws IOException {
    writeConfiguration(out, value);
  }

  public void writeConfiguration(JsonWriter writer, EmConfiguration value) throws IOException {
    objectAdapter.write(writer, value);
  }
}
