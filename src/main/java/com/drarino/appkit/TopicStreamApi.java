/*
 * Fetches the topic stream by asking MultiStreamSyncApi to sync a single "topics" stream and
 * mapping the reply with TopicStreamMapper. The mapper receives both the previous stream and the
 * matched stream model.
 */
package com.drarino.appkit;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.List;

public final class TopicStreamApi implements StreamApi<TopicStream> {

    private final MultiStreamSyncApi multiStreamSyncApi;
    private final TopicStreamMapper topicStreamMapper;

    public TopicStreamApi(MultiStreamSyncApi multiStreamSyncApi,
                          TopicStreamMapper topicStreamMapper ) {
        this.multiStreamSyncApi = multiStreamSyncApi;
        this.topicStreamMapper = topicStreamMapper;
    }

    @Override
    public Single<TopicStream> get(final TopicStream previous) {
        // Sends the previous stream's id when there is one. On a first fetch, with previous null,
        // the spec carries a null id.
        Single<TopicStream> observable = multiStreamSyncApi.syncStreams(
                Collections.singletonList(new StreamSpec(previous != null ? previous.getId() : null, "topics")))
                .map(new Function<List<StreamModel>, TopicStream>() {
                    @Override
                    public TopicStream apply(List<StreamModel> streams) {
                        // Maps the first returned stream of type "topics", or null if there is none.
                        StreamModel topicsStream = null;
                        for (StreamModel stream : streams) {
                            if ("topics".equals(stream.getType())) {
                                topicsStream = stream;
                                break;
                            }
                        }
                        return topicStreamMapper.map(previous, topicsStream);
                    }
                });
        return observable;
    }
}
