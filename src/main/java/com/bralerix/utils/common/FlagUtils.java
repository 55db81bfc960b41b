package com.bralerix.utils.common;

public class FlagUtils {
}
