package com.drarino.appkit;

public interface IEmImeSession {
}
