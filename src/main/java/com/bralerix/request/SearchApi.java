package com.bralerix.request;

import com.bralerix.model.Empty;
import com.bralerix.model.app.ResultData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Reports of the keyboard's product search, on the app's own server. */
public interface SearchApi {

    /**
     * Reports a click on a search result: clickType 1 opened the product link, 2 the app search;
     * position is the item's place in the list.
     */
    @FormUrlEncoded
    @POST("search/click")
    Call<ResultData<Empty>> reportClick(@Field("click_type") int clickType, @Field("position") int position,
            @Field("product_id") String productId, @Field("source") String source,
            @Field("query") String query);
}
