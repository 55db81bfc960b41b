package com.bralerix.model.app;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendList {

    @SerializedName("recommend_list")
    public List<Recommend> recommendList;
}
