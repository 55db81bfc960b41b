package com.bralerix.manager;

public class IntervalPref {
}
