package com.drarino.appkit;

public interface IEmTrayView {
}
