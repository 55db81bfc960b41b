package com.bralerix.service;

public class DownloadService {
}
