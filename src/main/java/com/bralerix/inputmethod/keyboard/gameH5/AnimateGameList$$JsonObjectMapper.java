/*
 * Reads and writes AnimateGameList JSON with LoganSquare's streaming mapper on top of Jackson.
 * parse walks the fields of one object and passes each to parseField, which acts only on "games"
 * and hands every array element to the AnimateGame mapper. serialize writes that array back out,
 * and both directions share the element mapper kept in a static field.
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

public final class AnimateGameList$$JsonObjectMapper extends JsonMapper<AnimateGameList> {
    /**
     * Looked up once when the class loads and shared by parse and serialize for every element.
     */
    private static final JsonMapper<AnimateGame> COM_QISI_INPUTMETHOD_KEYBOARD_GAMEH5_ANIMATEGAME__JSONOBJECTMAPPER = LoganSquare.mapperFor(AnimateGame.class);

    @Override
    public AnimateGameList parse(JsonParser jsonParser) throws IOException {
        AnimateGameList instance = new AnimateGameList();
        // A parser that has not been advanced yet has no current token, so it is first moved onto
        // the opening token.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any value other than an object, such as JSON null or an array, is skipped whole and
        // gives null rather than an empty instance.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Steps from the field name to its value. The skipChildren call after parseField jumps
            // past any object or array value it left unread, so unknown nested fields do not
            // derail the loop.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(AnimateGameList instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("games".equals(fieldName)) {
            List<AnimateGame> list;
            // A non-array value, JSON null included, sets games to null. An element that is not an
            // object comes back from the element mapper as null and is still added.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<AnimateGame> arraylist = new ArrayList<AnimateGame>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    AnimateGame animateGame = COM_QISI_INPUTMETHOD_KEYBOARD_GAMEH5_ANIMATEGAME__JSONOBJECTMAPPER.parse(jsonParser);
                    arraylist.add(animateGame);
                }
                list = arraylist;
            } else {
                list = null;
            }
            instance.setGames(list);
        }
    }

    @Override
    public void serialize(AnimateGameList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<AnimateGame> lganimateGames = object.getGames();
        // A null list leaves out the key entirely, and null elements are dropped, so a list of
        // three with one null is written as an array of two.
        if (lganimateGames != null) {
            jsonGenerator.writeFieldName("games");
            jsonGenerator.writeStartArray();
            for (AnimateGame lganimateGamesElement : lganimateGames) {
                if (lganimateGamesElement != null) {
                    COM_QISI_INPUTMETHOD_KEYBOARD_GAMEH5_ANIMATEGAME__JSONOBJECTMAPPER.serialize(lganimateGamesElement, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
