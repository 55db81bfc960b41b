/*
 * Sends one sync request for several streams to the environment's cxp host. Path values come from
 * the current identity and the kit version. The body carries a new kit descriptor, the identity
 * and the stream specs. The call fails after 30 seconds. On failure, toErrorSingle turns an HTTP
 * error whose body has a "ttp" value into a RetryLaterStreamException, and passes any other error
 * through unchanged. A successful response is turned into a list of stream models by the mapper.
 */
package com.drarino.appkit;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

public final class MultiStreamSyncApi {
    private final KapiService service;
    private final IdentityHolder identityHolder;
    private final EnvironmentHolder environmentHolder;
    private final MultiStreamMapper multiStreamMapper;
    private final Gson gson;
    private final String kitVersion;

    public final Single<List<StreamModel>> syncStreams(List<StreamSpec> streamSpecs) {
        Intrinsics.checkParameterIsNotNull(streamSpecs, "streamSpecs");
        Identity identity = this.identityHolder.getIdentity();
        KapiService kapiService = this.service;
        String host = this.environmentHolder.getEnvironment().getCxpHost();
        Intrinsics.checkExpressionValueIsNotNull(host, "environmentHolder.environment.cxpHost");
        String appId = identity.getAppId();
        // A null app id or locale becomes the literal "null" in the path, so the request is still
        // sent instead of failing here.
        if(appId == null) {
            appId = "null";
        }

        EmConsumer consumer = identity.getConsumer();
        String locale = consumer != null?consumer.getLocale():null;
        if(locale == null) {
            locale = "null";
        }

        // The timeout comes before onErrorResumeNext, so a timeout also goes through
        // toErrorSingle, which passes it through since it is not an HttpException. map comes last,
        // so the mapper only runs on a successful response. The identity is read again for the
        // body, separately from the path values.
        Single result = kapiService.syncStreams(EmServerEnvironment.baseUrl(host), appId, locale, this.kitVersion, new MultiStreamSyncRequestBody(KitDescriptor.Companion.create(), this.identityHolder.getIdentity(), streamSpecs)).timeout(30L, TimeUnit.SECONDS).onErrorResumeNext(new Function<Throwable, SingleSource<? extends MultiStreamSyncResponseModel>>() {
            @Override
            public final Single<MultiStreamSyncResponseModel> apply(Throwable it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return MultiStreamSyncApi.this.toErrorSingle(it);
            }
        }).map(new Function<MultiStreamSyncResponseModel, List<StreamModel>>() {
            @Override
            public final List<StreamModel> apply(MultiStreamSyncResponseModel it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return MultiStreamSyncApi.this.multiStreamMapper.map(it);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(result, "service.syncStreams(\n   \u2026ltiStreamMapper.map(it) }");
        return result;
    }

    private final Single<MultiStreamSyncResponseModel> toErrorSingle(Throwable error) {
        // Any problem while reading the error body is caught here and the original error is used
        // instead. This covers a missing body, non-JSON text, a missing "ttp" (its null check
        // throws) and a non-numeric value.
        try {
            // An HTTP error body may carry a "ttp" telling when to pull again
            if(error instanceof HttpException) {
                ResponseBody errorBody = ((HttpException)error).response().errorBody();
                // Reading the body with string() uses it up, so the error body cannot be read a
                // second time further down the chain.
                String errorJson = errorBody != null ? errorBody.string() : null;
                JsonElement ttpElement = this.gson.fromJson(errorJson, JsonObject.class).get("ttp");
                Intrinsics.checkExpressionValueIsNotNull(ttpElement, "errorJsonBody.get(\"ttp\")");
                long timeToPull = ttpElement.getAsLong();
                // Example: the body {"ttp": 3600} gives timeToPull 3600. Mask 4 leaves the message
                // at its default, and the HTTP error is kept as the cause.
                Single<MultiStreamSyncResponseModel> retryLater = Single.error(new RetryLaterStreamException(timeToPull, error, (String)null, 4, (DefaultConstructorMarker)null));
                Intrinsics.checkExpressionValueIsNotNull(retryLater, "Single.error(RetryLaterS\u2026eamException(ttp, error))");
                return retryLater;
            }
        } catch (Throwable ignored) {
            // fall back to the original error
        }

        // Non-HTTP errors, and HTTP errors without a usable "ttp", reach subscribers unchanged.
        Single<MultiStreamSyncResponseModel> failure = Single.error(error);
        Intrinsics.checkExpressionValueIsNotNull(failure, "Single.error(error)");
        return failure;
    }

    public MultiStreamSyncApi(KapiService service, IdentityHolder identityHolder, EnvironmentHolder environmentHolder, MultiStreamMapper multiStreamMapper, Gson gson, String kitVersion) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(identityHolder, "identityHolder");
        Intrinsics.checkParameterIsNotNull(environmentHolder, "environmentHolder");
        Intrinsics.checkParameterIsNotNull(multiStreamMapper, "multiStreamMapper");
        Intrinsics.checkParameterIsNotNull(gson, "gson");
        Intrinsics.checkParameterIsNotNull(kitVersion, "kitVersion");
        this.service = service;
        this.identityHolder = identityHolder;
        this.environmentHolder = environmentHolder;
        this.multiStreamMapper = multiStreamMapper;
        this.gson = gson;
        this.kitVersion = kitVersion;
    }

    /**
     * Mask bit 0x20 replaces kitVersion with the fixed "3.8.8", the same value LegacyApiUrlMaker
     * uses in its URLs.
     */
    public MultiStreamSyncApi(KapiService service, IdentityHolder identityHolder, EnvironmentHolder environmentHolder, MultiStreamMapper multiStreamMapper, Gson gson, String kitVersion, int mask, DefaultConstructorMarker marker) {
        this(service, identityHolder, environmentHolder, multiStreamMapper, gson, (mask & 0x20) != 0 ? "3.8.8" : kitVersion);
    }

}
