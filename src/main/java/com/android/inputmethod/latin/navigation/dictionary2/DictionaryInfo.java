package com.android.inputmethod.latin.navigation.dictionary2;

import com.android.inputmethod.latin.navigation.dictionary.NavigationCallback;
import com.bralerix.model.app.NavigationConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The domain table of a navigation dictionary file: the domains (by id), their frequencies,
 * groups of related domains, the fixed default domains and the recently used ones. The native
 * dictionary stored in front of it (sizeHint bytes in, entryCount bytes long) maps typed text to
 * domain ids.
 */
public class DictionaryInfo {
    /** Kinds of the domains handed out, as NavigationItem.count. */
    private static final int KIND_GROUP_DOMAIN = 14;
    private static final int KIND_DOMAIN = 15;
    private static final int KIND_DEFAULT = 16;
    private static final int KIND_DEFAULT_FIXED = 17;
    /** Score added per recorded use of a domain. */
    private static final int USAGE_WEIGHT = 10;

    public short engineVersion;
    public short dictVersion;
    public short lastId;
    public Set<String> domainSet = new HashSet<>();
    public byte[][] domains = new byte[0][];
    public int[] domainsFreq = new int[0];
    public short[][] groupDomains = new short[0][];
    public Set<short[]> relatedPairs = new HashSet<>();
    public short[] priorityIds = new short[0];
    public boolean enabled;
    public int sizeHint;
    public int entryCount;

    private final NavigationConfig config;
    private final NavigationCallback callback;
    /** Domain ids in order of use, the most recent last. */
    private final LinkedHashSet<Short> recentIds = new LinkedHashSet<>();
    private Set<String> lowerCaseNames;

    /**
     * A domain handed out as a suggestion.
     */
    public static class Domain {
        public final short id;
        public final String name;
        public final int score;
        public final int kind;

        public Domain(short id, String name, int score, int kind) {
            this.id = id;
            this.name = name;
            this.score = score;
            this.kind = kind;
        }
    }

    public DictionaryInfo() {
        this(null, null);
    }

    /**
     * config, when given, must be valid for the table to be used; callback, when given, supplies
     * the usage counts that raise domain scores.
     */
    public DictionaryInfo(NavigationConfig config, NavigationCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    /**
     * Marks the domain as the most recently used one.
     */
    public synchronized void addRecentId(short id) {
        final Short key = id;
        recentIds.remove(key);
        recentIds.add(key);
    }

    public boolean isValid() {
        return domains != null && domainsFreq != null && domains.length > 0
                && domains.length == domainsFreq.length && groupDomains != null
                && priorityIds != null && (config == null || config.isValid());
    }

    /**
     * Whether the table holds the domain, ignoring case.
     */
    public synchronized boolean containsDomain(byte[] word) {
        if (word == null || domains == null) {
            return false;
        }
        if (lowerCaseNames == null) {
            lowerCaseNames = new HashSet<>();
            for (byte[] domain : domains) {
                lowerCaseNames.add(toName(domain).toLowerCase(Locale.ROOT));
            }
        }
        return lowerCaseNames.contains(toName(word).toLowerCase(Locale.ROOT));
    }

    /**
     * The domains among keys whose name starts with query (ignoring case), in the order of keys.
     * When the table is enabled, the other domains of their groups follow as group domains.
     */
    public synchronized List<Domain> getDomainsWithPrefix(List<Short> keys, String query) {
        final List<Domain> result = new ArrayList<>();
        if (keys == null || query == null || domains == null) {
            return result;
        }
        final String prefix = query.toLowerCase(Locale.ROOT);
        final Set<Short> added = new HashSet<>();
        for (Short key : keys) {
            if (key == null || !isId(key) || added.contains(key)) {
                continue;
            }
            final String name = toName(domains[key]);
            if (name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                added.add(key);
                result.add(new Domain(key, name, scoreOf(key), KIND_DOMAIN));
            }
        }
        if (enabled && !result.isEmpty()) {
            final List<short[]> groups = new ArrayList<>(Arrays.asList(groupDomains));
            groups.addAll(relatedPairs);
            final List<Domain> matched = new ArrayList<>(result);
            for (Domain domain : matched) {
                for (short[] group : groups) {
                    if (!contains(group, domain.id)) {
                        continue;
                    }
                    for (short member : group) {
                        if (isId(member) && added.add(member)) {
                            result.add(new Domain(member, toName(domains[member]),
                                    scoreOf(member), KIND_GROUP_DOMAIN));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * All domains for the default view: the fixed defaults first, then the others, most
     * recently used first.
     */
    public synchronized List<Domain> getDomains() {
        final List<Domain> result = new ArrayList<>();
        if (domains == null) {
            return result;
        }
        final Set<Short> added = new HashSet<>();
        for (short id : priorityIds) {
            if (isId(id) && added.add(id)) {
                result.add(new Domain(id, toName(domains[id]), scoreOf(id), KIND_DEFAULT_FIXED));
            }
        }
        final List<Short> recent = new ArrayList<>(recentIds);
        for (int i = recent.size() - 1; i >= 0; i--) {
            final short id = recent.get(i);
            if (isId(id) && added.add(id)) {
                result.add(new Domain(id, toName(domains[id]), scoreOf(id), KIND_DEFAULT));
            }
        }
        for (int i = 0; i < domains.length && i <= Short.MAX_VALUE; i++) {
            final short id = (short) i;
            if (isId(id) && added.add(id)) {
                result.add(new Domain(id, toName(domains[id]), scoreOf(id), KIND_DEFAULT));
            }
        }
        return result;
    }

    private boolean isId(int id) {
        return id >= 0 && id < domains.length && domains[id] != null;
    }

    private int scoreOf(short id) {
        int score = domainsFreq != null && id < domainsFreq.length ? domainsFreq[id] : 0;
        if (callback != null) {
            score += USAGE_WEIGHT * callback.getCount(toName(domains[id]));
        }
        return score;
    }

    private static boolean contains(short[] group, short id) {
        if (group == null) {
            return false;
        }
        for (short member : group) {
            if (member == id) {
                return true;
            }
        }
        return false;
    }

    private static String toName(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static boolean samePairs(Set<short[]> a, Set<short[]> b) {
        if (a.size() != b.size()) {
            return false;
        }
        final List<short[]> rest = new ArrayList<>(b);
        for (short[] pair : a) {
            boolean found = false;
            for (int i = 0; i < rest.size(); i++) {
                if (Arrays.equals(pair, rest.get(i))) {
                    rest.remove(i);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DictionaryInfo)) {
            return false;
        }
        final DictionaryInfo other = (DictionaryInfo) o;
        return engineVersion == other.engineVersion && dictVersion == other.dictVersion
                && lastId == other.lastId && enabled == other.enabled
                && sizeHint == other.sizeHint && entryCount == other.entryCount
                && domainSet.equals(other.domainSet)
                && Arrays.deepEquals(domains, other.domains)
                && Arrays.equals(domainsFreq, other.domainsFreq)
                && Arrays.deepEquals(groupDomains, other.groupDomains)
                && Arrays.equals(priorityIds, other.priorityIds)
                && samePairs(relatedPairs, other.relatedPairs);
    }

    @Override
    public int hashCode() {
        int result = engineVersion;
        result = 31 * result + dictVersion;
        result = 31 * result + lastId;
        result = 31 * result + Arrays.deepHashCode(domains);
        result = 31 * result + Arrays.hashCode(domainsFreq);
        return result;
    }

    @Override
    public String toString() {
        return "DictionaryInfo{engineVersion=" + engineVersion + ", dictVersion=" + dictVersion
                + ", lastId=" + lastId + ", domains=" + (domains == null ? 0 : domains.length)
                + ", groups=" + (groupDomains == null ? 0 : groupDomains.length)
                + ", relatedPairs=" + relatedPairs.size()
                + ", priorityIds=" + (priorityIds == null ? 0 : priorityIds.length)
                + ", enabled=" + enabled + ", sizeHint=" + sizeHint
                + ", entryCount=" + entryCount + "}";
    }
}
