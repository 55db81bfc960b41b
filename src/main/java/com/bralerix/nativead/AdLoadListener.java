package com.bralerix.nativead;

public interface AdLoadListener {
}
