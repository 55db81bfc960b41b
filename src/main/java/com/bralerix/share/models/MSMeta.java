package com.bralerix.share.models;

public class MSMeta {
}
