package com.bralerix.model.tenor;

import java.util.List;

/** A Tenor categories answer. */
public class TenorCategoryResultData<T> {

    public List<T> tags;
}
