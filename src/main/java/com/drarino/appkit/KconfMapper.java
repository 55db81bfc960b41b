/*
 * Turns a KconfModel into a Kconf paired with its test set. Non-empty banned words from the
 * content rules are put into the kit configuration under "bannedWords".
 */
package com.drarino.appkit;

import java.util.Collection;
import java.util.Set;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

public final class KconfMapper {

  public final Pair<Kconf, Set<String>> map(KconfModel model) {
    Intrinsics.checkParameterIsNotNull(model, "model");
    EmConfiguration configuration = model.getKitProps();
    ContentRulesModel conRulesModel = model.getConRules();
    Collection words = conRulesModel != null ? conRulesModel.getBannedWords() : null;
    // Banned words are skipped when the content rules or the word list are null, when the list is
    // empty, or when there is no configuration to put them into.
    if (words != null && (words.isEmpty() ^ true) && configuration != null) {
      configuration.put("bannedWords", words);
    }
    return TuplesKt.to(
        new Kconf(model.getId(), configuration),
        model.getTests());
  }
}
