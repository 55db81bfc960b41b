package com.bralerix.request;

import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendGroup;
import com.bralerix.model.Empty;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DomainIcon;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.GiphyAdTagResponse;
import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.RecommendList;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sound;
import com.bralerix.model.app.StickerList;
import com.bralerix.model.app.Theme;
import com.bralerix.model.app.ThemeList;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.model.keyboard.sticker.StickerCategory;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's own content server: themes, stickers, sounds, emoji, the app config and the
 * dictionaries. Paths are relative to RequestConfig's API base URL. The "version" parameters carry
 * the app's version code (RequestManager.getApiKey()).
 */
public interface ApiService {

    @GET("app/config")
    Call<ResultData<AppConfig>> getAppConfig();

    /** The H5 games of the keyboard's game menu. */
    @GET("game/list")
    Call<com.bralerix.inputmethod.keyboard.gameH5.GameList> getGameList();

    @GET("theme")
    Call<ResultData<Theme>> fetchTheme(@Query("key") String key);

    @GET("theme/list")
    Call<ResultData<ThemeList>> fetchThemeList(@Query("key") String key);

    @GET("theme/list")
    Call<ResultData<com.bralerix.shortcut.ThemeList>> getThemeList(@Query("page_size") int pageSize, @Query("page") int page,
            @Query("key") String key);

    /** The store home's layout sections. */
    @GET("home/page")
    Call<ResultData<LayoutList>> getHomePage();

    /** The theme store's layout sections. */
    @GET("home/theme/page")
    Call<ResultData<LayoutList>> getThemePage();

    @GET("designers")
    Call<ResultData<LayoutList>> getDesigners();

    @GET("recommend/list")
    Call<ResultData<RecommendList>> fetchRecommendList(@Query("key") String key);

    @GET("emoji")
    Call<ResultData<Emoji>> getEmoji(@Query("key") String key);

    @GET("sound")
    Call<ResultData<Sound>> fetchSound(@Query("key") String key);

    @GET("sticker/detail")
    Call<ResultData<StickerList>> fetchStickerDetail(@Query("key") String key);

    @GET("sticker/group")
    Call<ResultData<Sticker2.StickerGroup>> fetchStickerGroup(@Query("key") String key);

    /** Recommended stickers, leaving out the comma-separated keys in excludeKey. */
    @GET("sticker/recommend")
    Call<ResultData<Sticker2.Stickers>> getStickers(@Query("exclude") String excludeKey);

    @GET("sticker/categories")
    Call<ResultData<StickerCategory.CategoriesList>> fetchCategories(@Query("product_id") String productId,
            @Query("language") String language, @Query("version") int version);

    /** Like fetchCategories, without the categories of the package excludePkg; null excludes none. */
    @GET("sticker/categories")
    Call<ResultData<StickerCategory.CategoriesList>> fetchCategoriesExcluding(
            @Query("product_id") String productId, @Query("language") String language,
            @Query("exclude_pkg") String excludePkg, @Query("version") int version);

    /** The stickers of a category or tag key. */
    @GET("sticker/list")
    Call<ResultData<OnlineStickerObject.Stickers>> fetchStickers(@Query("key") String key,
            @Query("language") String language, @Query("shuffle") int shuffle,
            @Query("size") String size, @Query("version") int version);

    @FormUrlEncoded
    @POST("sticker/send")
    Call<ResultData<Empty>> reportStickerSend(@Field("id") String id, @Field("package_name") String packageName,
            @Field("language") String language, @Field("index") int index,
            @Field("category") String category, @Field("action") String action,
            @Field("time") String time, @Field("version") int version);

    @GET("recommend")
    Call<ResultData<MultiRecommendGroup>> recommend(@Query("source") String source, @Query("tags") String tags,
            @Query("display_type") int displayType);

    @GET("domain/icon")
    Call<ResultData<DomainIcon>> getDomainIcon(@Query("domain") String domain);

    @GET("dict/info")
    Call<ResultData<DictDownloadData>> getDictInfo(@Query("locale") String locale,
            @Query("using_locale") String usingLocale, @Query("local_version") int localVersion,
            @Query("engine_type") int engineType, @Query("engine_api") int engineApi,
            @Query("dict_type") int dictType, @Query("user_experience") int userExperience,
            @Query("ab_dict_test") int abDictTest, @Query("format") int format);

    /** Uploads the JSON body of collected GIPHY ad tags. */
    @POST("giphy/ad_tag")
    Call<GiphyAdTagResponse> uploadAdTag(@Body RequestBody body);

    @FormUrlEncoded
    @POST("user/info")
    Call<ResultData<Empty>> updateUserInfo(@Field("app_version") String appVersion,
            @Field("manufacturer") String manufacturer, @Field("fcm_token") String fcmToken);
}
