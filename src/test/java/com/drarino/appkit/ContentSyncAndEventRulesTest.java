package com.drarino.appkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncAndEventRulesTest {

    private static final String RESET_TEA_COFFEE = "{'status':'ok','data':{'stream':{'psx':'x1'},"
            + "'topics':{'plaset-reset':{'ttp':60,'plaset':{'id':'ps1','cache_ts':1,'objs':{"
            + "'cos':{'#header':['ct','ras','sg','cg'],'c1':['gif',['a1'],'sg1','cg1'],"
            + "'c2':['gif',['a2']]},"
            + "'ras':{'#header':['co','rw','rh','re','rf'],'a1':['c1',1,1,'gif','s'],"
            + "'a2':['c2',1,1,'gif','s']},"
            + "'xps':{'#header':['cos','dc'],'p1':[['c1'],'d'],'p2':[['c2'],'d']},"
            + "'trs':{'#header':['xps','te'],'t1':[[['p1',1.0]],'itcoffee'],"
            + "'t2':[[['p2',1.0]],'ittea']}}}}}}}";

    // removes trigger t1, placement p1 and content c1; rewrites t2 from "tea" to "chai";
    // adds c3/a3/p3 under a new trigger "cake"
    private static final String DIFF = "{'status':'ok','data':{'stream':{'psx':'x2'},"
            + "'topics':{'plaset-diff':{'ttp':60,'plaset':{'id':'ps1','cache_ts':2,'objs':{"
            + "'cos':{'#header':['ct'],'-':['c1'],'+':{'c3':['gif']}},"
            + "'ras':{'#header':['co','rw','rh','re','rf'],'+':{'a3':['c3',1,1,'gif','s']}},"
            + "'xps':{'#header':['cos','dc'],'-':['p1'],'+':{'p3':[['c3'],'d']}},"
            + "'trs':{'#header':['xps','te'],'-':['t1'],'+':{'t3':[[['p3',1.0]],'itcake']},"
            + "'-+':{'t2':[[['p2',1.0]],'itchai']}}}}}}}}";

    private static final String RESET_JUICE = "{'status':'ok','data':{'stream':{'psx':'x3'},"
            + "'topics':{'plaset-reset':{'ttp':60,'plaset':{'id':'ps2','cache_ts':3,'objs':{"
            + "'cos':{'#header':['ct','ras'],'c4':['gif',['a4']]},"
            + "'ras':{'#header':['co','rw','rh','re','rf'],'a4':['c4',1,1,'gif','s']},"
            + "'xps':{'#header':['cos','dc'],'p4':[['c4'],'d']},"
            + "'trs':{'#header':['xps','te'],'t4':[[['p4',1.0]],'itjuice']}}}}}}}";

    /** The server side of the plaset pull: each call answers the next queued response. */
    private static final class QueuedKapiService implements KapiService {
        final List<String> responses = new ArrayList<>();
        private final Gson gson = ApiModule.kapiGson();

        @Override
        public Single<PlasetStreamModel> getPlaset(String host, String appId, String locale,
                String kitVersion, PlasetRequestBody body) {
            return Single.just(gson.fromJson(responses.remove(0), PlasetStreamModel.class));
        }

        @Override
        public Single<KconfStreamModel> getKconf(String host, String appId, String locale,
                String kitVersion, EmSerializableKapiRequest kapiRequest) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Single<MultiStreamSyncResponseModel> syncStreams(String host, String appId,
                String locale, String kitVersion, MultiStreamSyncRequestBody body) {
            throw new UnsupportedOperationException();
        }
    }

    /** keyword -> content ids of its placements, for every keyword found in text. */
    private static Map<String, List<String>> stored(String text) {
        Map<String, List<String>> found = new TreeMap<>();
        Plaset plaset = DatabaseHolder.getInstance().readPlaset();
        for (EmRecognizedKeyword keyword : plaset.getTextMatcher().recognizeKeywords(text)) {
            List<String> ids = new ArrayList<>();
            for (MatchedPlacement placement : keyword.getPlacements()) {
                for (Content content : placement.getPlacement().getContents()) {
                    ids.add(content.getContentId());
                }
            }
            found.put(keyword.getKeywordString(), ids);
        }
        return found;
    }

    @Test
    public void plasetResetReplacesTheStoreAndDiffAddsUpdatesAndRemovesById() {
        Application app = RuntimeEnvironment.application;
        // the storage steps of KitSessionController.activate
        PreferencesModule.getSharedPreferences().init(app);
        ConnectivityManagerHolder.getInstance().provideContext(app);
        DatabaseHolder db = DatabaseHolder.getInstance();
        db.provideContext(app);

        QueuedKapiService service = new QueuedKapiService();
        Kapi kapi = new Kapi(service, IdentityHolder.getInstance(), EnvironmentHolder.getInstance(),
                Schedulers.trampoline(), ConfigModule.getConfigRepository(),
                ConfigModule.getKapiMetadataRepository());
        PlasetStreamApi api = new PlasetStreamApi(kapi, SystemTimeProvider.INSTANCE, db,
                ConnectivityManagerHolder.getInstance(), new PlasetDiffProcessor(db));
        service.responses.addAll(Arrays.asList(RESET_TEA_COFFEE, DIFF, RESET_JUICE));
        String text = "coffee tea chai cake juice";

        PlasetStream stream = api.get(null).blockingGet();
        db.writePlaset(stream.getPlaset());
        Map<String, List<String>> expected = new TreeMap<>();
        expected.put("coffee", Collections.singletonList("c1"));
        expected.put("tea", Collections.singletonList("c2"));
        assertEquals(expected, stored(text));
        // the content's segment and content groups come back from the store
        Content coffee = db.readPlaset().getTextMatcher().recognizeKeywords("coffee").iterator()
                .next().getPlacements().iterator().next().getPlacement().getContents().get(0);
        assertEquals("sg1 cg1", coffee.getSegmentGroup() + " " + coffee.getContentGroupId());

        stream = api.get(stream).blockingGet();
        db.writePlaset(stream.getPlaset());
        expected.clear();
        expected.put("chai", Collections.singletonList("c2"));
        expected.put("cake", Collections.singletonList("c3"));
        assertEquals(expected, stored(text));
        assertEquals("ps1", stream.getId());

        stream = api.get(stream).blockingGet();
        db.writePlaset(stream.getPlaset());
        expected.clear();
        expected.put("juice", Collections.singletonList("c4"));
        assertEquals(expected, stored(text));
        assertEquals(new java.util.HashSet<>(Collections.singletonList("c4")),
                db.readCachedObjectIds().getContents());
    }

    private static MatchedPlacement matched(String keyword, String placementId, String adId) {
        MatchedPlacement matched = new MatchedPlacement(placementId, 1.0, "t-" + keyword, null, null);
        matched.setPlacement(new Placement(placementId, Collections.<String>emptyList(), null, null,
                "d", null, adId));
        return matched;
    }

    @Test
    public void aBannedWordInTheTextDropsBrandedPlacementsOfEveryOtherKeyword() {
        Map<String, List<MatchedPlacement>> text = new java.util.HashMap<>();
        text.put("coffee", Arrays.asList(matched("coffee", "plain", null),
                matched("coffee", "brand", "ad1")));
        text.put("pizza", Collections.singletonList(matched("pizza", "pizzaBrand", "ad2")));
        ContextualModelComputer computer = new ContextualModelComputer(EmGuid.generator,
                new KeywordsSorter(), new WordCounter(), TemporalFilter.create(),
                BannedWordsFilter.create(), new TextMatcher((Map) text, Collections.emptyMap()));
        ConfigRepository config = new ConfigRepository();
        EmConfiguration server = new EmConfiguration();
        server.put("bannedWords", Collections.singletonList("hate"));
        config.setServer(server);
        // what TrayPresenter.onConfigRefresh hands the filter
        computer.getBannedWordsFilter().setBannedWords(config.getBannedWords());

        List<String> shown = new ArrayList<>();
        for (KeywordOccurrence occurrence :
                computer.computeModelOnTextChanged("coffee and pizza").blockingGet().getOrderedKeywordOccurrences()) {
            for (MatchedPlacement placement : occurrence.getKeyword().getPlacements()) {
                shown.add(placement.getPlacementId());
            }
        }
        // the latest keyword in the text comes first
        assertEquals(Arrays.asList("pizzaBrand", "plain", "brand"), shown);

        shown.clear();
        for (KeywordOccurrence occurrence : computer.computeModelOnTextChanged(
                "I HATE coffee and pizza").blockingGet().getOrderedKeywordOccurrences()) {
            for (MatchedPlacement placement : occurrence.getKeyword().getPlacements()) {
                shown.add(placement.getPlacementId());
            }
        }
        assertEquals(Collections.singletonList("plain"), shown);
    }

    private static ContentEvent contentEvent(EventPools.Type type, String contentId,
            String experienceId) {
        ModelEventData model = new ModelEventData(
                new GlobalEventData(null, null, null, 0, "m", null, null),
                new Experience(experienceId, ExperienceType.FILTER_TRAY),
                new PlasetEventData("ps", null), "mo", null, 0, 0);
        MatchEventData match = new MatchEventData(model, "ma", "p", 1.0, null, null, null, null,
                null, null, null, null, null, null, null, null, null);
        return new ContentEvent(type, new ContentEventData(match, contentId, null, 0, "gif", null,
                null, null, null, 1), 0L);
    }

    @Test
    public void viewAndMatchEventsAreKeptOncePerContentAndExperience() {
        EventQueue queue = new EventQueue(new ConfigRepository());
        queue.enqueueEvent(contentEvent(EventPools.Type.CONTENT_VIEW, "c1", "e1"));
        queue.enqueueEvent(contentEvent(EventPools.Type.CONTENT_VIEW, "c1", "e1"));
        queue.enqueueEvent(contentEvent(EventPools.Type.CONTENT_VIEW, "c1", "e2"));
        queue.enqueueEvent(contentEvent(EventPools.Type.CONTENT_VIEW, "c2", "e1"));
        queue.enqueueEvent(contentEvent(EventPools.Type.MATCH, "c1", "e1"));
        queue.enqueueEvent(contentEvent(EventPools.Type.MATCH, "c1", "e1"));
        queue.enqueueEvent(contentEvent(EventPools.Type.CONTENT_SELECT, "c1", "e1"));
        queue.enqueueEvent(contentEvent(EventPools.Type.CONTENT_SELECT, "c1", "e1"));

        assertEquals(3, queue.getQueuedEvents().get(EventPools.Type.CONTENT_VIEW).size());
        assertEquals(1, queue.getQueuedEvents().get(EventPools.Type.MATCH).size());
        // a pick is counted every time
        assertEquals(2, queue.getQueuedEvents().get(EventPools.Type.CONTENT_SELECT).size());
    }

    @Test
    public void eventsGoUpInBatchesAndAFailedBatchIsKeptAndSentFirstNextTime() throws Exception {
        ConnectivityManagerHolder.getInstance().provideContext(RuntimeEnvironment.application);
        ConfigRepository config = new ConfigRepository();
        EmConfiguration server = new EmConfiguration();
        server.put("eventBatchSizeLimit", 2);
        config.setServer(server);
        final EventQueue queue = new EventQueue(config);
        final List<List<NestedEvent>> uploads = new ArrayList<>();
        // the upload itself goes over https to the kit's fixed hosts, so the test takes its place
        // behind the kit's own EventProcessor seam: the first upload fails, the rest succeed
        EventSyncHelper sync = new EventSyncHelper(queue, IdentityHolder.getInstance(),
                ConnectivityManagerHolder.getInstance(), new EventProcessor() {
                    @Override
                    public void processEvents(Identity identity, EventPools pools)
                            throws java.io.IOException {
                        synchronized (uploads) {
                            uploads.add(new ArrayList<NestedEvent>(
                                    pools.get(EventPools.Type.CONTENT_SELECT)));
                        }
                        if (uploads.size() == 1) {
                            throw new java.io.IOException("server down");
                        }
                    }
                });
        List<NestedEvent> sent = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ContentEvent event = contentEvent(EventPools.Type.CONTENT_SELECT, "c" + i, "e");
            sent.add(event);
            queue.enqueueEvent(event);
        }

        for (int round = 1; round <= 4; round++) {
            sync.syncDevApp(true);
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                synchronized (queue) {
                    synchronized (uploads) {
                        if (uploads.size() == round && queue.getStagedEvents().isEmpty()) {
                            break;
                        }
                    }
                }
                Thread.sleep(10);
            }
            if (round == 1) {
                // the failed batch is back in front of the events still queued, none lost
                assertEquals(sent, queue.getQueuedEvents().get(EventPools.Type.CONTENT_SELECT));
            }
        }

        assertEquals(Arrays.asList(sent.subList(0, 2), sent.subList(0, 2), sent.subList(2, 4),
                sent.subList(4, 5)), uploads);
        assertTrue(queue.getQueuedEvents().get(EventPools.Type.CONTENT_SELECT).isEmpty());
    }
}
