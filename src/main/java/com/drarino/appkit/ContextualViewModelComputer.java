/*
 * Builds ContextualViewModel instances, either after the text changed or after a keyword was
 * clicked. createNewViewModel diffs the previous model's keyword occurrences against the new ones
 * with ContextualModelDiffProcessor, picks the main occurrence and fetches its contents from
 * ContentsFinder. createViewModelFromExisting keeps the model and only switches the main
 * occurrence. Both builds attach event data from buildModelEventData, which reads the current
 * plasetEventData, so a value set through setPlasetEventData applies to every later build.
 */
package com.drarino.appkit;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

import kotlin.Pair;
import kotlin.collections.SetsKt;

import java.util.List;
import java.util.Set;

public final class ContextualViewModelComputer {
  private PlasetEventData plasetEventData;
  private final ExperienceManager experienceManager;
  private final ContextualModelDiffProcessor modelDiffProcessor;
  private final ContentsFinder contentsFinder;
  private final EventDataHolder eventDataHolder;

  public ContextualViewModelComputer(ExperienceManager experienceManager, ContextualModelDiffProcessor contextualModelDiffProcessor, ContentsFinder contentsFinder, EventDataHolder eventDataHolder, PlasetEventData plasetEventData) {
    this.experienceManager = experienceManager;
    this.modelDiffProcessor = contextualModelDiffProcessor;
    this.contentsFinder = contentsFinder;
    this.eventDataHolder = eventDataHolder;
    this.plasetEventData = plasetEventData;
  }

  private final ModelEventData buildModelEventData(ContextualModel contextualModel) {
    // Combines global event data, the tray experience data and the plaset data with the model id
    // and its character and word counts; the fifth argument is always null here.
    return new ModelEventData(this.eventDataHolder.getGlobalEventData(), this.experienceManager.getTrayContentsExperienceData(), this.plasetEventData, contextualModel.getModelId(), null, contextualModel.getCharacterCount(), contextualModel.getWordCount());
  }

  public final ContextualViewModel createNewViewModel(ContextualModel contextualModel, ContextualViewModel contextualViewModel) {
    ContextualModelDiffProcessor diffProcessor = this.modelDiffProcessor;
    List<KeywordOccurrence> previousOccurrences = null;
    ContextualModel previousModel;
    List<KeywordOccurrence> orderedKeywordOccurrences;
    if (contextualViewModel != null && (previousModel = contextualViewModel.getModel()) != null) {
      orderedKeywordOccurrences = previousModel.getOrderedKeywordOccurrences();
    } else {
      orderedKeywordOccurrences = null;
    }
    // With no previous view model, the old list is null and the previous main index is -1. The
    // diff then treats the whole new list as new and picks index 0 when that list is not empty.
    Pair<List<KeywordOccurrence>, Integer> newOccurrences = diffProcessor.findNewKeywordOccurrences(orderedKeywordOccurrences, contextualModel.getOrderedKeywordOccurrences(), contextualViewModel != null ? contextualViewModel.getMainKeywordOccurrenceIndex() : -1);
    List<KeywordOccurrence> newKeywordOccurrences = newOccurrences.component1();
    int mainIndex = newOccurrences.component2().intValue();
    if (contextualViewModel != null) {
      ContextualModel model = contextualViewModel.getModel();
      if (model != null) {
        previousOccurrences = model.getOrderedKeywordOccurrences();
      }
    }
    // Only the new occurrences are checked against the previous list, so a keyword already present
    // anywhere before does not count as completely new.
    Set<String> completelyNewKeywords = this.modelDiffProcessor.findCompletelyNewKeywords(newKeywordOccurrences, previousOccurrences);
    // The main index from the diff chooses the occurrence whose contents are fetched and shown.
    KeywordOccurrence occurrence = contextualModel.findOccurrence(mainIndex);
    List<EmContent> contents = this.contentsFinder.getContents(occurrence, this.buildModelEventData(contextualModel));
    return new ContextualViewModel(contextualModel, occurrence, contents, mainIndex, ViewModelGenerationCause.TEXT_CHANGED, completelyNewKeywords);
  }

  public final Maybe<ContextualViewModel> createViewModelFromExisting(final ContextualViewModel contextualViewModel, final Integer index) {
    // Nothing runs until subscription, and the contents lookup then happens on the subscribing
    // thread.
    Maybe<ContextualViewModel> maybe = Maybe.create(new MaybeOnSubscribe<ContextualViewModel>() {

        @Override
        public final void subscribe(MaybeEmitter<ContextualViewModel> emitter) {
            ContextualModel model;
            KeywordOccurrence occurrence;
            if (contextualViewModel != null && (model = contextualViewModel.getModel()) != null) {
                occurrence = model.findOccurrence(index);
            } else {
                occurrence = null;
            }
            // Completes empty when there is no occurrence at the requested index
            if (index != null && occurrence != null) {
                // The model is reused unchanged. The cause marks a keyword click, and the empty
                // set means no keyword counts as completely new.
                emitter.onSuccess(new ContextualViewModel(contextualViewModel.getModel(), occurrence,
                        ContextualViewModelComputer.this.contentsFinder.getContents(occurrence,
                        ContextualViewModelComputer.this.buildModelEventData(contextualViewModel.getModel())), index,
                        ViewModelGenerationCause.USER_CLICKED_KEYWORD, SetsKt.emptySet()));
            } else {
                emitter.onComplete();
            }
        }
    });
    return maybe;
  }

  public final PlasetEventData getPlasetEventData() {
    return this.plasetEventData;
  }

  public final void setPlasetEventData(PlasetEventData plasetEventData) {
    this.plasetEventData = plasetEventData;
  }

}
