/*
 * Maps the game-list response, an error code, an error message and a data array of Game, to and
 * from JSON. parse reads one object field by field through parseField, which writes the public
 * fields directly and hands each array element to the Game mapper. serialize writes the code every
 * time, and writes the message and array only when they are non-null.
 */
package com.bralerix.inputmethod.keyboard.gameH5;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GameList$$JsonObjectMapper extends JsonMapper<GameList> {
    /**
     * Resolved once when the class loads and reused for every element in both directions.
     */
    private static final JsonMapper<Game> COM_QISI_INPUTMETHOD_KEYBOARD_GAMEH5_GAME__JSONOBJECTMAPPER = LoganSquare.mapperFor(Game.class);

    @Override
    public GameList parse(JsonParser jsonParser) throws IOException {
        GameList instance = new GameList();
        // A parser that has not been advanced has no current token, so it is first moved onto the
        // opening token.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A top-level value that is not an object, JSON null included, is skipped and gives null
        // instead of a GameList.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Moves onto the value; skipChildren afterwards passes over any unread object or
            // array, so an unexpected nested field does not break the loop.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(GameList instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("errorCode".equals(fieldName)) {
            // A missing or non-numeric value gives 0, the same as the field's default.
            instance.errorCode = jsonParser.getValueAsInt();
        } else if ("errorMsg".equals(fieldName)) {
            instance.errorMsg = jsonParser.getValueAsString((String) null);
        } else if ("data".equals(fieldName)) {
            List<Game> list;
            // A non-array data value sets the list to null. An array element that is not an object
            // is stored as a null entry.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Game> arraylist = new ArrayList<Game>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    Game game = COM_QISI_INPUTMETHOD_KEYBOARD_GAMEH5_GAME__JSONOBJECTMAPPER.parse(jsonParser);
                    arraylist.add(game);
                }
                list = arraylist;
            } else {
                list = null;
            }
            instance.data = list;
        }
    }

    @Override
    public void serialize(GameList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // errorCode is a primitive, so it is written even when it was never set, as 0.
        jsonGenerator.writeNumberField("errorCode", object.errorCode);
        if (object.errorMsg != null) {
            jsonGenerator.writeStringField("errorMsg", object.errorMsg);
        }
        List<Game> lgdata = object.data;
        // A null list leaves out the key "data", and null elements inside it are skipped rather
        // than written as JSON null.
        if (lgdata != null) {
            jsonGenerator.writeFieldName("data");
            jsonGenerator.writeStartArray();
            for (Game lgdataElement : lgdata) {
                if (lgdataElement != null) {
                    COM_QISI_INPUTMETHOD_KEYBOARD_GAMEH5_GAME__JSONOBJECTMAPPER.serialize(lgdataElement, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
