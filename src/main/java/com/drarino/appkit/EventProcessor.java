/*
 * Callback that receives an identity with its staged event pools, and may fail with HTTP or I/O
 * errors.
 */
package com.drarino.appkit;

import java.io.IOException;

public interface EventProcessor {

    void processEvents(Identity identity, EventPools eventPools)
            throws HttpErrorException, IOException;

}
