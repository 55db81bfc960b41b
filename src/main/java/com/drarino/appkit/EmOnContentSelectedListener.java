package com.drarino.appkit;

public interface EmOnContentSelectedListener {
}
