package com.bralerix.utils.storage.file;

public class FileUtils {
}
