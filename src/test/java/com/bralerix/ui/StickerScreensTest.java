package com.bralerix.ui;

import static com.bralerix.TestFixtures.find;
import static com.bralerix.TestFixtures.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bralerix.TestFixtures;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.Sticker2ContainerLayout;
import com.bralerix.inputmethod.keyboard.StickerEmojiMakerView;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.manager.FlashPopManager;
import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.Sticker;
import com.mittit.coolkeyboard.emoji.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class StickerScreensTest {

    @Rule
    public final TestFixtures.ApiServer api = new TestFixtures.ApiServer();
    private final MockWebServer server = api.server;
    private final Context app = RuntimeEnvironment.getApplication();

    /** Serves the sticker detail, sticker group, a pack zip and sticker images. */
    private void serve() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/sticker/detail")) {
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"stickerList\":[{"
                            + "\"sticker_key\":\"cats\",\"name\":\"Cats\",\"description\":\"Cat faces\","
                            + "\"channel_type\":1,\"zip_package\":\"" + server.url("/cats.zip") + "\"}]}}");
                }
                if (path.startsWith("/sticker/recommend")) {
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"stickers\":[" + groupJson() + "]}}");
                }
                if (path.startsWith("/sticker/group")) {
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":" + groupJson() + "}");
                }
                if (path.endsWith(".zip")) {
                    return new MockResponse().setBody(new Buffer().write(zip()));
                }
                if (path.endsWith(".png")) {
                    return new MockResponse().setBody(new Buffer().write(png()));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        api.start();
    }

    private String groupJson() {
        return "{\"key\":\"g1\",\"name\":\"Dogs\",\"description\":\"Dog faces\",\"stickers\":["
                + "{\"key\":\"s1\",\"type\":1,\"image\":{\"url\":\"" + server.url("/s1.png") + "\",\"width\":100,\"height\":100}},"
                + "{\"key\":\"s2\",\"type\":1,\"image\":{\"url\":\"" + server.url("/s2.png") + "\",\"width\":100,\"height\":100}}]}";
    }

    private Sticker2.StickerGroup group() throws Exception {
        return com.bluelinelabs.logansquare.LoganSquare.parse(groupJson(), Sticker2.StickerGroup.class);
    }

    private static byte[] png() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] zip() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(bytes);
            out.putNextEntry(new ZipEntry("cat1.png"));
            out.write(png());
            out.closeEntry();
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until the screen's background tasks (the stored-groups load) have reported back. */
    private static void settleTasks() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        ShadowLooper.idleMainLooper();
    }

    private List<String> storedGroupKeys() {
        List<String> keys = new ArrayList<>();
        for (Sticker2.StickerGroup g : StickerManager.getInstance().loadAllGroups(app)) keys.add(g.key);
        return keys;
    }

    /** Opened by createIntent; "Add" saves the group with its stickers where the keyboard's board loads it. */
    @Test
    public void sticker2DetailShowsGroupAndAddStoresIt() throws Exception {
        serve();
        Intent intent = Sticker2DetailActivity.createIntent(app, group(), false);
        final Sticker2DetailActivity activity =
                Robolectric.buildActivity(Sticker2DetailActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getAdapter().getItemCount());
        final TextView action = list.getChildAt(0).findViewById(R.id.action);
        settleTasks();
        assertEquals("Dogs", ((TextView) list.getChildAt(0).findViewById(com.drarino.appkit.R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.sticker2_action_add_title), action.getText().toString());

        action.performClick();
        waitFor(() -> app.getString(R.string.sticker2_action_added_title).equals(action.getText().toString()));
        assertTrue(storedGroupKeys().contains("g1"));
        assertEquals(app.getString(R.string.sticker2_action_added_title), action.getText().toString());
        assertEquals(2, StickerManager.getInstance().findGroup(app, "g1").stickers.size());
    }

    /** Opened as a push opens it: lists the server's groups; a tap opens the group's detail, whose "Add" stores it. */
    @Test
    public void sticker2StoreListsGroupsAndATapOpensTheDetailToAddIt() throws Exception {
        serve();
        Sticker2StoreActivity store = Robolectric.buildActivity(Sticker2StoreActivity.class,
                Sticker2StoreActivity.createIntent(app, 29)).setup().get();
        final View root = store.getWindow().getDecorView();
        waitFor(() -> findText(root, "Dogs") != null);
        findText(root, "Dogs").performClick();
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertEquals(Sticker2DetailActivity.class.getName(), opened.getComponent().getClassName());
        Sticker2DetailActivity detail = Robolectric.buildActivity(Sticker2DetailActivity.class, opened).setup().get();
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        settleTasks();
        list.getChildAt(0).findViewById(R.id.action).performClick();
        waitFor(() -> storedGroupKeys().contains("g1"));
        assertTrue(storedGroupKeys().contains("g1"));
    }

    /** The popup's sticker grid gets a height: its cells have one before their images load. */
    @Test
    public void sticker2DetailPopupGridHasAHeight() throws Exception {
        serve();
        Sticker2DetailPopupActivity activity = Robolectric.buildActivity(Sticker2DetailPopupActivity.class,
                Sticker2DetailPopupActivity.newIntent(app, group(), false)).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getHeight() > 0);
        assertTrue(list.getHeight() > 0);
    }

    /** Opened as createIntent opens it under the "sticker2_detail_redesign" flag; "Add" stores the group. */
    @Test
    public void sticker2DetailPopupShowsGroupAndAddStoresIt() throws Exception {
        serve();
        Intent intent = Sticker2DetailPopupActivity.newIntent(app, group(), false);
        final Sticker2DetailPopupActivity activity =
                Robolectric.buildActivity(Sticker2DetailPopupActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View info = activity.findViewById(R.id.layout_group_info);
        assertEquals("Dogs", ((TextView) info.findViewById(com.drarino.appkit.R.id.title)).getText().toString());
        final TextView action = info.findViewById(R.id.action);
        settleTasks();
        assertEquals(app.getString(R.string.sticker2_action_add_title), action.getText().toString());

        action.performClick();
        waitFor(() -> app.getString(R.string.sticker2_action_added_title).equals(action.getText().toString()));
        assertTrue(storedGroupKeys().contains("g1"));
        assertEquals(app.getString(R.string.sticker2_action_added_title), action.getText().toString());
    }

    /** Rule: a group already stored shows as added, whatever the caller's "contains" hint said. */
    @Test
    public void storedGroupShowsAsAdded() throws Exception {
        serve();
        StickerManager.getInstance().saveGroup(app, group());
        Intent intent = Sticker2DetailPopupActivity.newIntent(app, group(), false);
        Sticker2DetailPopupActivity activity =
                Robolectric.buildActivity(Sticker2DetailPopupActivity.class, intent).setup().get();
        final TextView action = activity.findViewById(R.id.layout_group_info).findViewById(R.id.action);
        waitFor(() -> !action.isEnabled());
        assertEquals(app.getString(R.string.sticker2_action_added_title), action.getText().toString());
    }

    /** Opened from the keyboard menu; the switch turns the popup sticker suggestion on and off. */
    @Test
    public void popupSettingSwitchTogglesSuggestion() {
        Sticker2PopupSettingActivity activity = Robolectric.buildActivity(Sticker2PopupSettingActivity.class,
                Sticker2PopupSettingActivity.newIntent(app)).setup().get();
        SwitchCompat toggle = activity.findViewById(R.id.pop_up_switch);
        boolean before = FlashPopManager.getInstance().isSuggestionOn();
        assertEquals(before, toggle.isChecked());
        toggle.performClick();
        assertEquals(!before, FlashPopManager.getInstance().isSuggestionOn());
        toggle.performClick();
        assertEquals(before, FlashPopManager.getInstance().isSuggestionOn());
    }

    /** Started from the keyboard sticker board's Emoji Maker tab: it opens the installed maker app and closes. */
    @Test
    public void emojiMakerStartOpensTheMakerApp() throws Exception {
        String makerPkg = "com.emoji.android.emojidiy";
        PackageInfo maker = new PackageInfo();
        maker.packageName = makerPkg;
        shadowOf(app.getPackageManager()).installPackage(maker);
        android.content.pm.ResolveInfo main = new android.content.pm.ResolveInfo();
        main.activityInfo = new android.content.pm.ActivityInfo();
        main.activityInfo.packageName = makerPkg;
        main.activityInfo.name = makerPkg + ".MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(makerPkg), main);
        new ImeTestSupport();
        KeyboardUiUtil.openModule(ModuleType.BOARD_STICKER, new Intent());
        final Sticker2ContainerLayout board = find(KeyboardUiUtil.getInputRootView(), Sticker2ContainerLayout.class);
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) board.getChildAt(0)).getChildAt(0);
        waitFor(() -> tabs.getChildCount() > 0);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        final StickerEmojiMakerView makerView = find(board, StickerEmojiMakerView.class);
        waitFor(() -> makerView.getChildCount() > 0
                && makerView.getChildAt(makerView.getChildCount() - 1).hasOnClickListeners());
        makerView.getChildAt(makerView.getChildCount() - 1).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Sticker2EmojiMakerStartActivity.class.getName(), started.getComponent().getClassName());
        Sticker2EmojiMakerStartActivity activity =
                Robolectric.buildActivity(Sticker2EmojiMakerStartActivity.class, started).setup().get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(makerPkg, opened.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    /** Opened as a store card opens it: fetched by key; download unpacks the pack into the local packs. */
    @Test
    public void onlineStickerDetailDownloadsThePack() throws Exception {
        serve();
        ImeTestSupport.keyboardEnabledAndCurrent();
        Item item = new Item();
        item.key = "cats";
        item.name = "Cats";
        StickerOnlineDetailActivity activity = Robolectric.buildActivity(StickerOnlineDetailActivity.class,
                StickerOnlineDetailActivity.createIntent(app, item, "home")).setup().get();
        final TextView name = activity.findViewById(R.id.sticker_name);
        waitFor(() -> "Cats".equals(name.getText().toString()));
        assertEquals("Cat faces", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        View download = activity.findViewById(R.id.btn_download);
        final View downloaded = activity.findViewById(R.id.btn_downloaded);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        waitFor(() -> downloaded.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, downloaded.getVisibility());
        List<Sticker> packs = com.bralerix.inputmethod.keyboard.sticker.StickerManager.getInstance().getStickers();
        assertEquals("cats", packs.get(0).stickerKey);
        assertEquals(1, com.bralerix.inputmethod.keyboard.sticker.StickerManager.getInstance()
                .loadLocalStickers(app, null, 1, packs.get(0).localPath).size());
    }

    /** Rule: a pack recorded as downloaded whose files are gone is offered for download again. */
    @Test
    public void onlinePackWithoutItsFilesIsNotShownAsDownloaded() throws Exception {
        Sticker pack = new Sticker();
        pack.stickerKey = "dogs";
        pack.name = "Dogs";
        pack.channelType = 1;
        pack.hasDownload = true;
        pack.localPath = new File(app.getFilesDir(), "stickers/dogs").getAbsolutePath();
        com.bralerix.inputmethod.keyboard.sticker.StickerManager.getInstance().addSticker(pack);
        Sticker shown = new Sticker();
        shown.stickerKey = "dogs";
        shown.name = "Dogs";
        shown.channelType = 1;
        StickerOnlineDetailActivity activity = Robolectric.buildActivity(StickerOnlineDetailActivity.class,
                StickerOnlineDetailActivity.createIntent(app, shown, 0, "local")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_downloaded).getVisibility());

        assertTrue(new File(pack.localPath).mkdirs());
        activity = Robolectric.buildActivity(StickerOnlineDetailActivity.class,
                StickerOnlineDetailActivity.createIntent(app, shown, 0, "local")).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_downloaded).getVisibility());
    }
}
