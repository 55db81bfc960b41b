package com.bralerix.inputmethod.keyboard.ui.module;

import com.b.a.a.d_2;
import com.b.a.a.g;
import com.b.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.inputmethod.keyboard.ui.module.EmojiAppStyleManager.EmojiAppStyleConfigs;
import com.bralerix.model.app.ConfigSticker2.EmojiAppStyleConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the prefs form {"emoji_app_style_config": [...]}, i.e. the list wrapped in an object.
 */
public final class EmojiAppStyleManager$EmojiAppStyleConfigs$$JsonObjectMapper extends JsonMapper<EmojiAppStyleConfigs> {
    private static final JsonMapper<EmojiAppStyleConfig> COM_QISI_MODEL_APP_CONFIGSTICKER2_EMOJIAPPSTYLECONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(EmojiAppStyleConfig.class);

    @Override
    public EmojiAppStyleConfigs parse(g jsonParser) throws IOException {
        EmojiAppStyleConfigs instance = new EmojiAppStyleConfigs();
        if (jsonParser.c() == null) {
            jsonParser.a();
        }
        // Input that is not an object yields null rather than an empty instance, so a cached load
        // then sees no configs.
        if (jsonParser.c() != j.START_OBJECT) {
            jsonParser.b();
            return null;
        }
        while (jsonParser.a() != j.END_OBJECT) {
            String fieldName = jsonParser.d();
            jsonParser.a();
            parseField(instance, fieldName, jsonParser);
            jsonParser.b();
        }
        return instance;
    }

    @Override
    public void parseField(EmojiAppStyleConfigs instance, String fieldName, g jsonParser) throws IOException {
        // Only this key is read and it must match the @JsonField name; values of other keys are
        // not stored.
        if ("emoji_app_style_config".equals(fieldName)) {
            List<EmojiAppStyleConfig> list;
            if (jsonParser.c() == j.START_ARRAY) {
                list = new ArrayList();
                while (jsonParser.a() != j.END_ARRAY) {
                    list.add(COM_QISI_MODEL_APP_CONFIGSTICKER2_EMOJIAPPSTYLECONFIG__JSONOBJECTMAPPER.parse(jsonParser));
                }
            } else {
                // A non-array value, such as JSON null, leaves apps null, which callers treat as
                // having no cache.
                list = null;
            }
            instance.apps = list;
        }
    }

    @Override
    public void serialize(EmojiAppStyleConfigs object, d_2 generator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            generator.c();
        }
        List<EmojiAppStyleConfig> list = object.apps;
        // A null list omits the key entirely, so reading it back gives apps == null.
        if (list != null) {
            generator.a("emoji_app_style_config");
            generator.a();
            for (EmojiAppStyleConfig element : list) {
                // Null elements are dropped on write, so a reloaded list can be shorter than the
                // one saved.
                if (element != null) {
                    COM_QISI_MODEL_APP_CONFIGSTICKER2_EMOJIAPPSTYLECONFIG__JSONOBJECTMAPPER.serialize(element, generator, true);
                }
            }
            generator.b();
        }
        if (writeStartAndEnd) {
            generator.d();
        }
    }
}
