package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/** The engine settings of assets/engine.json: the default engine type and each engine's version. */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class EngineConfig {

    @JsonField(name = "default_engine_type")
    public int defaultEngineType;
    @JsonField(name = "engine_infos")
    public List<EngineInfo> engineInfos;

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class EngineInfo {

        @JsonField(name = "engine_type")
        public int engineType;
        @JsonField(name = "engine_version")
        public int engineVersion;
    }
}
