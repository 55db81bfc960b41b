package com.drarino.appkit;

public interface EmOnContextualMatchListener {
}
