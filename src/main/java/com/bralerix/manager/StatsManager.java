package com.bralerix.manager;

public class StatsManager {
}
