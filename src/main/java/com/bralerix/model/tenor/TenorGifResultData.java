package com.bralerix.model.tenor;

import java.util.List;

/** A Tenor search or trending answer: the GIFs found. */
public class TenorGifResultData<T> {

    public List<T> results;
}
