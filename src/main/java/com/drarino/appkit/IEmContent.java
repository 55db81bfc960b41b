package com.drarino.appkit;

public interface IEmContent {
}
