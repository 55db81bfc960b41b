package com.bralerix.utils.common;

public class AccountPickerHelper {
}
