package com.drarino.appkit;

public interface EmOnContextualMatchInfoChangedListener {
}
