package com.drarino.appkit;

public class EmImageLoader {
}
