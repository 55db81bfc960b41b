/*
 * Builds the network clients and JSON converters, and every factory call creates fresh objects.
 * kapi() builds a new Retrofit service and a new Kapi each time. Each Gson method starts from the
 * shared base builder and adds its own type adapters. kapi() supplies the Kapi used by
 * kconfStreamApi and plasetStreamApi, while topicStreamApi wraps the raw service directly.
 */
package com.drarino.appkit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class ApiModule {
  public static final ApiModule INSTANCE;
  static {
    INSTANCE = new ApiModule();
  }

  private ApiModule() {}

  /**
   * Responses are decoded with kapiGson, and the RxJava2 call adapter lets KapiService methods
   * return Rx types.
   */
  private KapiService createKapiService() {
    return new Retrofit.Builder()
        .baseUrl("https://api.example/")
        .client(HttpModule.defaultHttpClient())
        .addConverterFactory(GsonConverterFactory.create(kapiGson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(KapiService.class);
  }

  /**
   * Builder with the type adapters shared by every Gson instance of the SDK.
   */
  private GsonBuilder createBaseGsonBuilder() {
    // serializeNulls writes null fields as JSON null instead of leaving them out, and
    // disableHtmlEscaping keeps characters such as < and & unescaped.
    GsonBuilder baseBuilder = (new GsonBuilder()).serializeNulls().disableHtmlEscaping();
    GsonBuilder gsonBuilder = baseBuilder.registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
        .registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter())
        .registerTypeAdapter(EmConfiguration.class, new EmConfigurationAdapter());
    return gsonBuilder;
  }

  /**
   * Static, so it can be used without INSTANCE; the returned Kapi subscribes on the RxJava IO
   * scheduler.
   */
  public static final Kapi kapi() {
    KapiService service = INSTANCE.createKapiService();
    IdentityHolder identityHolder = IdentityHolder.Companion.getInstance();
    EnvironmentHolder environmentHolder = EnvironmentHolder.Companion.getInstance();
    Scheduler subscribeOnScheduler = Schedulers.io();
    ConfigRepository configRepository = ConfigModule.getConfigRepository();
    KapiMetadataRepository kapiMetadataRepository = ConfigModule.getKapiMetadataRepository();
    return new Kapi(
        service,
        identityHolder,
        environmentHolder,
        subscribeOnScheduler,
        configRepository,
        kapiMetadataRepository);
  }

  /**
   * Registers deserializers for the compact response models on top of the base adapters; a model
   * type without an entry here falls back to Gson's reflective handling.
   */
  public static final Gson kapiGson() {
    GsonBuilder baseBuilder = INSTANCE.createBaseGsonBuilder();
    GsonBuilder builder = baseBuilder.registerTypeAdapter(CompactArray.class, new CompactArrayDeserializer());
    builder = builder.registerTypeAdapter(TriggerToPlacementAssoc.class, new TriggerToPlacementAssocDeserializer());
    builder = builder.registerTypeAdapter(ContentsModel.class, new ContentsDeserializer());
    builder = builder.registerTypeAdapter(AssetsModel.class, new AssetsDeserializer());
    builder = builder.registerTypeAdapter(AdsModel.class, new AdsDeserializer());
    builder = builder.registerTypeAdapter(PlacementsModel.class, new PlacementsDeserializer());
    builder = builder.registerTypeAdapter(TriggersModel.class, new TriggersDeserializer());
    Gson gson = builder.create();
    return gson;
  }

  /**
   * Each call creates its own Kapi through kapi().
   */
  public final KconfStreamApi kconfStreamApi() {
    return new KconfStreamApi(kapi(), SystemTimeProvider.INSTANCE, new KconfMapper());
  }

  public final PlasetStreamApi plasetStreamApi() {
    Kapi kapi = kapi();
    SystemTimeProvider timeProvider = SystemTimeProvider.INSTANCE;
    DatabaseHolder databaseHolder = DatabaseHolder.Companion.getInstance();
    ConnectivityManagerHolder connectivityManagerHolder = ConnectivityManagerHolder.Companion.getInstance();
    PlasetDiffProcessor diffProcessor = new PlasetDiffProcessor(DatabaseHolder.Companion.getInstance());
    return new PlasetStreamApi(kapi, timeProvider, databaseHolder, connectivityManagerHolder, diffProcessor);
  }

  public final StreamApi<TopicStream> topicStreamApi() {
    KapiService service = createKapiService();
    IdentityHolder identityHolder = IdentityHolder.Companion.getInstance();
    EnvironmentHolder environmentHolder = EnvironmentHolder.Companion.getInstance();
    MultiStreamMapper mapper = new MultiStreamMapper();
    Gson gson = kapiGson();
    // Receives the same Gson configuration that the service's converter uses.
    MultiStreamSyncApi multiStreamApi = new MultiStreamSyncApi(service, identityHolder, environmentHolder, mapper, gson, null, 32, null);
    return new TopicStreamApi(multiStreamApi, new TopicStreamMapper(SystemTimeProvider.INSTANCE, new TopicsSorter()));
  }

  /**
   * Holds only the base adapters, with none of the model deserializers.
   */
  public static final Gson defaultGson() {
    Gson gson = INSTANCE.createBaseGsonBuilder().create();
    return gson;
  }

  /**
   * Adds serializers for EventPools and EventPool only; the compact-model deserializers are not
   * included.
   */
  public static final Gson eventsRequestGson() {
    GsonBuilder baseBuilder = INSTANCE.createBaseGsonBuilder();
    GsonBuilder builder = baseBuilder.registerTypeAdapter(EventPools.class, new EventPoolsSerializer());
    builder = builder.registerTypeAdapter(EventPool.class, new EventPoolSerializer());
    Gson gson = builder.create();
    return gson;
  }
}
