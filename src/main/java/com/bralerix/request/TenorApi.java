package com.bralerix.request;

import com.bralerix.model.tenor.TenorCategoryObject;
import com.bralerix.model.tenor.TenorCategoryResultData;
import com.bralerix.model.tenor.TenorGifObject;
import com.bralerix.model.tenor.TenorGifResultData;
import com.bralerix.model.tenor.TenorGifShareResultData;
import com.bralerix.model.tenor.TenorUserResultData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Tenor's public GIF API (v1), at the address in the system property tenor.api.url (default
 * https://api.tenor.com/). mediaFilter is e.g. "minimal", contentFilter e.g. "medium".
 */
public interface TenorApi {

    @GET("v1/categories")
    Call<TenorCategoryResultData<TenorCategoryObject>> getCategories(@Query("key") String key,
            @Query("locale") String locale, @Query("contentfilter") String contentFilter);

    @GET("v1/search")
    Call<TenorGifResultData<TenorGifObject>> search(@Query("key") String key, @Query("locale") String locale,
            @Query("q") String query, @Query("media_filter") String mediaFilter,
            @Query("contentfilter") String contentFilter, @Query("limit") int limit);

    @GET("v1/trending")
    Call<TenorGifResultData<TenorGifObject>> trending(@Query("key") String key, @Query("locale") String locale,
            @Query("media_filter") String mediaFilter, @Query("contentfilter") String contentFilter,
            @Query("limit") int limit);

    /** An anonymous id for this install, which Tenor uses to tailor results. */
    @GET("v1/anonid")
    Call<TenorUserResultData> getAnonymousId(@Query("key") String key);

    /** Tells Tenor that the GIF id was shared, which improves its search ranking. */
    @GET("v1/registershare")
    Call<TenorGifShareResultData> registerShare(@Query("key") String key, @Query("id") String id,
            @Query("anon_id") String anonymousId);
}
