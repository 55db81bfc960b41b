/*
 * Callback that receives a selected topic together with the view holder that displayed it.
 */
package com.drarino.appkit;

public interface OnTopicSelectedInternalListener {
  void onTopicSelected(EmPlasetTopic emPlasetTopic, TopicViewHolder topicViewHolder);
}
