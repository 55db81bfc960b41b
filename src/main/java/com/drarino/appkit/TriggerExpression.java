/*
 * Parses a trigger expression into a trigger key and lists of text and entity terms, keeping the
 * name and placements alongside. Clauses are separated by "&&" and typed by their first letter:
 * 't' sets the key, 'i' adds terms. For example, "tabc&&itcat|dog" gives the key "abc" and the
 * text terms "cat" and "dog".
 */
package com.drarino.appkit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

class TriggerExpression {
    private static Pattern andSplitter = Pattern.compile("&&");
    static Pattern tildeSplitter = Pattern.compile("~");
    private static Pattern orSplitter = Pattern.compile("\\|");
    final List<String> textTerms = new ArrayList<>();
    final List<String> entityTerms = new ArrayList<>();
    String triggerKey = null;
    final List<TriggerToPlacementAssoc> placements;
    final String triggerName;

    TriggerExpression(String triggerName, List<TriggerToPlacementAssoc> placements, String expression) {
        this.triggerName = triggerName;
        this.placements = placements;
        parse(expression);
    }

    private void parse(String expression) {
        // An empty clause, such as one made by a leading "&&", fails on charAt(0) with
        // StringIndexOutOfBoundsException; any other first letter throws IllegalArgumentException.
        // A later 't' clause replaces an earlier key.
        for (String clause : andSplitter.split(expression)) {
            switch (clause.charAt(0)) {
                case 't':
                    setTriggerKey(clause.substring(1));
                    break;
                case 'i':
                    parseTerms(clause.substring(1));
                    break;
                default:
                    throw new IllegalArgumentException("Incorrect trigger expression");
            }
        }
    }

    private void parseTerms(String triggerTerms) {
        // Term groups are separated by '~'. Each group starts with its type letter, followed by
        // terms separated by '|'; empty terms, as in "tcat||dog", are skipped, and groups of any
        // type other than 'e' or 't' add nothing.
        for (String triggerTermExp : tildeSplitter.split(triggerTerms)) {
            char triggerTermType = triggerTermExp.charAt(0);
            for (String triggerTerm : orSplitter.split(triggerTermExp.substring(1))) {
                if (!triggerTerm.isEmpty()) {
                    switch (triggerTermType) {
                        case 'e':
                            // An entity term is split on spaces and the pieces are turned into a
                            // string by CodePointDecoder.
                            this.entityTerms.add(CodePointDecoder.codePointsToString(triggerTerm.split(" ")));
                            break;
                        case 't':
                            this.textTerms.add(triggerTerm);
                            break;
                    }
                }
            }
        }
    }

    private void setTriggerKey(String triggerKey) {
        this.triggerKey = triggerKey;
    }
}
