/*
 * Issues the two stream requests, kconf and plaset, through KapiService as RxJava Singles. Each
 * method reads the current identity once and uses it both in the request body and for the app id
 * and locale parameters. The body also carries config-derived params, a kit descriptor and a
 * stream descriptor with extra metadata. The base URL comes from the current environment's host,
 * and every call goes through withTimeout.
 */
package com.drarino.appkit;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.Single;

public final class Kapi {

    private final KapiService service;

    private final IdentityHolder identityHolder;

    private final EnvironmentHolder environmentHolder;

    private final Scheduler subscribeOnScheduler;

    private final ConfigRepository configRepo;

    private final KapiMetadataRepository kapiMetadataRepository;

    public Kapi(KapiService service,
                IdentityHolder identityHolder,
                EnvironmentHolder environmentHolder,
                Scheduler subscribeOnScheduler,
                ConfigRepository configRepo,
                KapiMetadataRepository kapiMetadataRepository) {
        this.service = service;
        this.identityHolder = identityHolder;
        this.environmentHolder = environmentHolder;
        this.subscribeOnScheduler = subscribeOnScheduler;
        this.configRepo = configRepo;
        this.kapiMetadataRepository = kapiMetadataRepository;
    }

    private final <T> Single<T> withTimeout(Single<T> single) {
        // The Single fails with a TimeoutException if no result arrives within 30 seconds.
        // subscribeOn makes the service call start on the injected scheduler rather than on the
        // subscriber's thread.
        return single.timeout(30L, TimeUnit.SECONDS).subscribeOn(subscribeOnScheduler);
    }

    public final Single<KconfStreamModel> getKconf(String streamId) {
        Identity identity = this.identityHolder.getIdentity();
        // The kconf body carries an empty EventPools, so no events travel with this request.
        EmSerializableKapiRequest request = new EmSerializableKapiRequest(
                identity,
                KapiInternalParams.Companion.create(this.configRepo),
                KitDescriptor.Companion.create(),
                new StreamDescriptor(streamId, "kconf", this.kapiMetadataRepository.getPlasetExtraData()),
                new EventPools());
        String cxpHost = this.environmentHolder.getEnvironment().getCxpHost();
        String appId = identity.getAppId();
        // A missing app id is sent as the literal string "null", so the parameter is never left
        // out.
        String appIdParam = appId == null ? "null" : appId;
        EmConsumer consumer = identity.getConsumer();
        String locale;
        // The assignment inside the condition reads the locale once. Either a null consumer or a
        // null locale leads to "null".
        if (consumer == null || (locale = consumer.getLocale()) == null) {
            locale = "null";
        }
        return withTimeout(this.service.getKconf(EmServerEnvironment.baseUrl(cxpHost), appIdParam,
                locale, "3.8.8", request));
    }

    public final Single<PlasetStreamModel> getPlaset(String streamId, Long assetsCacheLastModified, PlasetCachedObjectIds cachedObjectIds) {
        Identity identity = this.identityHolder.getIdentity();
        // Unlike kconf, the plaset body passes assetsCacheLastModified and cachedObjectIds through
        // and carries no event pools.
        PlasetRequestBody body = new PlasetRequestBody(
                identity,
                KapiInternalParams.Companion.create(this.configRepo),
                KitDescriptor.Companion.create(),
                new StreamDescriptor(streamId, "plaset", this.kapiMetadataRepository.getPlasetExtraData()),
                assetsCacheLastModified,
                cachedObjectIds);
        String cxpHost = this.environmentHolder.getEnvironment().getCxpHost();
        String appId = identity.getAppId();
        String appIdParam = appId == null ? "null" : appId;
        EmConsumer consumer = identity.getConsumer();
        String locale;
        if (consumer == null || (locale = consumer.getLocale()) == null) {
            locale = "null";
        }
        return withTimeout(this.service.getPlaset(EmServerEnvironment.baseUrl(cxpHost), appIdParam,
                locale, "3.8.8", body));
    }

}
