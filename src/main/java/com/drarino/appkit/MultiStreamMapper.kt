/*
 * Turns a sync response into its stream list, or throws a Throwable that carries a retry delay.
 */
package com.drarino.appkit

class MultiStreamMapper {

  fun map(model: MultiStreamSyncResponseModel): List<StreamModel> {
    // A null status never equals "ok", so it throws; an "ok" response with no data or no streams
    // yields an empty list.
    return if (model.status?.toLowerCase() == "ok") {
      model.data?.streams ?: emptyList()
    } else {
      // When ttp is missing the delay is 600, so the message reads "try again in 600 seconds".
      val timeToPull: Long = model.timeToPullSeconds?.let { it } ?: 600
      throw Throwable("Error, try again in $timeToPull seconds")
    }
  }

}
