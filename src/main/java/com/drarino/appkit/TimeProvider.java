package com.drarino.appkit;

public interface TimeProvider {
}
