package com.drarino.appkit;

public class NestedEvent {
}
