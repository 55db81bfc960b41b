package com.bralerix.service;

public class PackThemeDownloadService {
}
