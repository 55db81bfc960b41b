package com.drarino.appkit;

public interface TrayContentHandler {
}
