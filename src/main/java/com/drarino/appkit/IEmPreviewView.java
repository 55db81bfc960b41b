package com.drarino.appkit;

public interface IEmPreviewView {
}
