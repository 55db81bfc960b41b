package com.bralerix.request;

import com.bralerix.inputmethod.keyboard.ui.model.SearchResultData;
import com.bralerix.model.Empty;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.keyboard.gif.GifTag;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's own GIF service (GifSource.KIKA), on the same server as ApiService. The "version"
 * parameters carry the app's version code (RequestManager.getApiKey()).
 */
public interface GifApi {

    /** The GIF tags (categories) to show for keyword. */
    @GET("gif/tags")
    Call<ResultData<GifTag.GifTagList>> getTags(@Query("version") int version, @Query("keyword") String keyword);

    /** The GIFs of a tag key. */
    @GET("gif/list")
    Call<ResultData<Gif.GifList>> getGifs(@Query("key") String key, @Query("language") String language,
            @Query("page") int page, @Query("size") String size, @Query("version") int version);

    /** Searches GIFs by text; pos and len select the page. */
    @GET("gif/search")
    Call<SearchResultData> search(@Query("language") String language, @Query("q") String query,
            @Query("pos") int pos, @Query("len") int len);

    /** Reports that the GIF sourceId was sent to the app packageName. */
    @FormUrlEncoded
    @POST("gif/share")
    Call<ResultData<Empty>> reportShare(@Field("source_id") String sourceId,
            @Field("package_name") String packageName, @Field("language") String language,
            @Field("index") int index, @Field("keyword") String keyword, @Field("version") int version);
}
