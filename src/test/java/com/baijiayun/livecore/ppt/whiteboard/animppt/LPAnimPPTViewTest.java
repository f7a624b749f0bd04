/*
 * Drives an animated-PPT web view against a live room and checks both directions of its message
 * bridge. Each test enters a room and opens a RecordingView on a document. It then plays the
 * page's side by calling the registered JavaScript interface with name/data envelopes, and reads
 * the scripts the view evaluates as the page's inbox. take and received parse those scripts and
 * remove the one they match, so each reply is used once and later lookups see only the rest. The
 * listener appends one short string per callback to events, and tests compare that list in order.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import android.app.Activity;
import android.content.Context;
import android.webkit.ValueCallback;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.viewmodels.impl.PPTVM;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LPAnimPPTViewTest extends StandInTestBase {

    /** Keeps every script the web view is asked to run. */
    static class RecordingView extends LPAnimPPTView {
        /**
         * Scripts in call order; take removes entries as they are matched, so the list shrinks
         * while a test runs.
         */
        final List<String> scripts = new ArrayList<>();

        RecordingView(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            // Records first and still runs the script through the real web view, so the page
            // behaves as it would without recording.
            scripts.add(script);
            super.evaluateJavascript(script, resultCallback);
        }
    }

    /**
     * Filled by the listener below; JUnit builds a new test instance per method, so each test
     * starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private final LPAnimPPTView.OnAnimPPTListener listener = new LPAnimPPTView.OnAnimPPTListener() {
        public void onClassRoomConnect() { events.add("connect"); }
        public void onClassRoomReceiveData() { events.add("data"); }
        public void onPageChangeStart(boolean isStepChange) { events.add("start " + isStepChange); }
        public void onPageChangeFinish(LPAnimPPTPageChangeEndModel m) { events.add("finish " + m.docId + " " + m.page + " " + m.step); }
        public void onPageSize(int width, int height, boolean relative) { events.add("size " + width + "x" + height + " " + relative); }
        public void onRecordsAllReq() { events.add("records"); }
        public void onPageCountChange(String docId, int pageCount) { events.add("count " + docId + " " + pageCount); }
        // Reads doc_id from the first play_modes entry, so a model without that array, or with an
        // empty one, throws inside the callback.
        public void onH5DataChange(LPJsonModel m) { events.add("h5 " + m.data.getAsJsonArray("play_modes").get(0).getAsJsonObject().get("doc_id").getAsString()); }
    };

    /**
     * Waits until the room's document list has at least one entry, so views opened afterwards can
     * find their document; the cast assumes enter returns a LiveRoomImpl.
     */
    private static LiveRoomImpl enterWithDocs(String code) {
        LiveRoom room = enter(code, "Reader");
        await(() -> !room.getDocListVM().getDocumentList().isEmpty());
        return (LiveRoomImpl) room;
    }

    /**
     * The listener is attached before init, so callbacks raised during init are recorded; the view
     * sits in a set-up Activity so it has a window.
     */
    private RecordingView open(LiveRoom room, String docId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingView view = new RecordingView(activity);
        activity.setContentView(view);
        view.setOnAnimPPTListener(listener);
        view.init(room, docId);
        return view;
    }

    /** The page calls the bridge object the view gave it. */
    private static void page(LPAnimPPTView view, String name, String data) {
        // The view registers itself under this interface name, so the cast gets it back and
        // sendMessage takes the same path a call from the page would.
        LPAnimPPTView bridge = (LPAnimPPTView) shadowOf(view).getJavascriptInterface("nativeBridge");
        // data is spliced in unquoted, so callers must pass a JSON value; name "log" with
        // {"text":"ready"} gives {"name":"log","data":{"text":"ready"}}.
        bridge.sendMessage("{\"name\":\"" + name + "\",\"data\":" + data + "}");
    }

    private static Predicate<JsonObject> type(String messageType) {
        // Yields false rather than throwing for data with no message_type field.
        return d -> d.has("message_type") && messageType.equals(d.get("message_type").getAsString());
    }

    private static JsonObject take(RecordingView view, String name, Predicate<JsonObject> data) {
        for (Iterator<String> it = view.scripts.iterator(); it.hasNext(); ) {
            String script = it.next();
            // Every script looked at before a match must have the window.receiveMessage(…, false)
            // shape; otherwise the test fails with that script as its message.
            assertTrue(script, script.startsWith("window.receiveMessage(") && script.endsWith(", false)"));
            // Cuts the 22 characters of "window.receiveMessage(" and the 8 of ", false)", leaving
            // the JSON argument.
            JsonObject msg = JsonParser.parseString(script.substring(22, script.length() - 8)).getAsJsonObject();
            if (name.equals(msg.get("name").getAsString()) && data.test(msg.getAsJsonObject("data"))) {
                // Removing the match lets a later call with the same filter find the next such
                // message instead of this one.
                it.remove();
                return msg.getAsJsonObject("data");
            }
        }
        // No recorded script matches yet; received keeps polling, while direct callers use this to
        // assert a message never came.
        return null;
    }

    /** Waits until the page is sent such a message, and takes it. */
    private static JsonObject received(RecordingView view, String name, Predicate<JsonObject> data) {
        // A one-slot array because the lambda may only capture effectively final locals; await
        // polls until take finds a match.
        JsonObject[] found = new JsonObject[1];
        await(() -> (found[0] = take(view, name, data)) != null);
        return found[0];
    }

    private static List<String> ids(List<LPDocumentModel> docs) {
        List<String> ids = new ArrayList<>();
        for (LPDocumentModel doc : docs) ids.add(doc.id);
        return ids;
    }

    private static List<Integer> pageIds(JsonObject docAll) {
        List<Integer> ids = new ArrayList<>();
        // Only the first doc_list entry is read, so an empty doc_list throws here.
        JsonArray array = docAll.getAsJsonArray("doc_list").get(0).getAsJsonObject().getAsJsonObject("page_info").getAsJsonArray("page_ids");
        for (int i = 0; i < array.size(); i++) ids.add(array.get(i).getAsInt());
        return ids;
    }

    @Test
    public void pageStartUpIsAnsweredLocally() {
        LiveRoomImpl teacher = enterWithDocs("PHYT01");
        RecordingView view = open(teacher, "0");
        WhiteboardView.DocPageInfo info = new WhiteboardView.DocPageInfo();
        info.url = "http://127.0.0.1:8090/wb/1.png";
        info.urlPrefix = "http://127.0.0.1:8090/wb/";
        // Set before the page asks for doc_all, whose board entry must echo url and urlPrefix.
        view.setWhiteboardPageInfo(info);
        // init has already loaded the page, with the document id in its query string.
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("web/animppt?doc_id=0"));

        page(view, "log", "{\"text\":\"ready\"}");
        // server_info_req travels over the ms channel and is answered on ms_receive; any message
        // there is taken, and its webrtc token must equal the room's master info.
        page(view, "ms_send", "{\"message_type\":\"server_info_req\"}");
        assertEquals(teacher.getMasterInfo().webRTCInfo.get("token"),
                received(view, "ms_receive", d -> true).getAsJsonObject("webrtc_info").get("token").getAsString());
        page(view, "rs_send", "{\"message_type\":\"login_req\"}");
        assertEquals(teacher.getCurrentUser().getUserId(),
                received(view, "rs_receive", type("login_res")).getAsJsonObject("user").get("id").getAsString());
        // The teacher's page turn is answered with page_change on the same view, and page 1 set
        // here is what the later doc_all_res reports.
        page(view, "rs_send", "{\"message_type\":\"page_change_trigger\",\"doc_id\":\"0\",\"page\":1,\"step\":0,\"page_id\":2}");
        assertEquals(1, received(view, "rs_receive", type("page_change")).get("page").getAsInt());
        page(view, "rs_send", "{\"message_type\":\"user_active_req\"}");
        assertTrue(received(view, "rs_receive", type("user_active_res")).has("user_list"));
        page(view, "rs_send", "{\"message_type\":\"doc_all_req\"}");
        JsonObject all = received(view, "rs_receive", type("doc_all_res"));
        JsonObject board = all.getAsJsonArray("doc_list").get(0).getAsJsonObject();
        // A view on document "0" gets exactly one doc_list entry, the board, carrying the page
        // info set above.
        assertEquals(1, all.getAsJsonArray("doc_list").size());
        assertEquals(info.url, board.getAsJsonObject("page_info").get("url").getAsString());
        assertEquals(info.urlPrefix, board.getAsJsonObject("page_info").get("url_prefix").getAsString());
        assertEquals(1, all.get("page").getAsInt());
        // The whole exchange raises only these two callbacks, in this order.
        assertEquals(Arrays.asList("connect", "data"), events);
        view.destroy();
        teacher.quitRoom();
    }

    @Test
    public void roomMessagesReachThePageAndItsDocState() {
        LiveRoomImpl teacher = enterWithDocs("PHYT01");
        RecordingView board = open(teacher, "0");
        RecordingView doc = open(teacher, "503");
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"doc_add_trigger\",\"doc\":{\"id\":\"503\",\"name\":\"Energy\",\"page_info\":{\"total_pages\":4}}}");
        assertEquals("Energy", received(doc, "rs_receive", type("doc_add")).getAsJsonObject("doc").get("name").getAsString());
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"page_add_trigger\",\"doc_id\":\"0\"}");
        // The new board page's id is kept to follow it through page_change, doc_all and page_del.
        int added = received(board, "rs_receive", type("page_add")).get("page_id").getAsInt();
        // take returns the first matching page_change in order, so if this change for document 502
        // reached the board view, the check below would read page 2 instead of 3.
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"page_change_trigger\",\"doc_id\":\"502\",\"page\":2}");
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"page_change_trigger\",\"doc_id\":\"0\",\"page\":3,\"page_id\":" + added + "}");
        assertEquals(3, received(board, "rs_receive", type("page_change")).get("page").getAsInt());
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"h5_play_mode_change_trigger\",\"play_modes\":[{\"doc_id\":\"0\",\"play_mode\":1}]}");
        // The listener reports the play-mode change as "h5 0", taken from the first play_modes
        // entry.
        await(() -> events.contains("h5 0"));

        page(board, "rs_send", "{\"message_type\":\"doc_all_req\"}");
        JsonObject all = received(board, "rs_receive", type("doc_all_res"));
        // After turning to the added page, doc_all reports it as the current page and as the last
        // of page_ids.
        assertEquals(added, all.get("page_id").getAsInt());
        assertEquals(added, (int) pageIds(all).get(pageIds(all).size() - 1));
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"page_del_trigger\",\"page_id\":" + added + "}");
        received(board, "rs_receive", type("page_del"));
        page(board, "rs_send", "{\"message_type\":\"doc_all_req\"}");
        // Once page_del has arrived, the board's page list no longer holds the added id.
        assertTrue(!pageIds(received(board, "rs_receive", type("doc_all_res"))).contains(added));

        page(doc, "rs_send", "{\"message_type\":\"doc_all_req\"}");
        assertEquals("503", received(doc, "rs_receive", type("doc_all_res")).getAsJsonArray("doc_list").get(0).getAsJsonObject().get("id").getAsString());
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"doc_del_trigger\",\"doc_id\":\"503\"}");
        received(doc, "rs_receive", type("doc_del"));
        page(doc, "rs_send", "{\"message_type\":\"doc_all_req\"}");
        // After doc_del for its own document, the doc view's doc_all_res has an empty doc_list.
        assertEquals(0, received(doc, "rs_receive", type("doc_all_res")).getAsJsonArray("doc_list").size());
        // Across both views: exactly one h5 event, then four data events, and no connect.
        assertEquals(Arrays.asList("h5 0", "data", "data", "data", "data"), events);
        board.destroy();
        doc.destroy();
        teacher.quitRoom();
    }

    @Test
    public void aViewOpenedOnEnteringHasTheRoomsDocuments() {
        RecordingView[] view = new RecordingView[1];
        Launch launch = new Launch() {
            @Override
            public void onLaunchSuccess(LiveRoom room) {
                super.onLaunchSuccess(room);
                // Opened inside the launch callback, right as entry succeeds, without first
                // waiting for the document list; doc_all must still list 501 first.
                view[0] = open(room, "501");
            }
        };
        LiveSDK.enterRoom(context(), "PHYS01", "Reader", null, null, launch);
        LiveRoom student = launch.await();
        page(view[0], "rs_send", "{\"message_type\":\"doc_all_req\"}");
        JsonArray docs = received(view[0], "rs_receive", type("doc_all_res")).getAsJsonArray("doc_list");
        assertEquals("501", docs.get(0).getAsJsonObject().get("id").getAsString());
        view[0].destroy();
        student.quitRoom();
    }

    @Test
    public void pageEventsReachTheListener() {
        LiveRoomImpl student = enterWithDocs("PHYS01");
        RecordingView view = open(student, "501");
        // Each page event below maps to one listener call; use_relative_page 1 arrives as relative
        // true, and page_change_end fills docId, page and step.
        page(view, "page_change_start", "{\"is_step_change\":true}");
        page(view, "page_change_end", "{\"doc_id\":\"501\",\"page\":4,\"step\":2}");
        page(view, "size_change", "{\"width\":800,\"height\":450,\"use_relative_page\":1}");
        page(view, "page_count_change", "{\"doc_id\":\"501\",\"page_count\":13}");
        page(view, "h5_records_all_req", "{}");
        // Waits for all five callbacks before comparing their order.
        await(() -> events.size() == 5);
        assertEquals(Arrays.asList("start true", "finish 501 4 2", "size 800x450 true", "count 501 13", "records"), events);
        view.destroy();
        student.quitRoom();
    }

    @Test
    public void docListFollowsTheRoom() {
        LiveRoomImpl student = enterWithDocs("PHYS01");
        DocListVM docs = student.getDocListVM();
        assertEquals(Arrays.asList("0", "501", "502"), ids(docs.getDocumentList()));
        // The document's extraModel carries page 3, and an unknown id gives null rather than
        // throwing.
        assertEquals(3, docs.getDocument("501").extraModel.page);
        assertNull(docs.getDocument("999"));
        List<List<String>> shown = new ArrayList<>();
        // The callback records each list it receives; the expected history shows one call at
        // creation and one per add and per delete.
        PPTVM ppt = student.createPPTViewModel(list -> shown.add(ids(list)));

        LiveRoom teacher = enter("PHYT01", "Ada");
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"doc_add_trigger\",\"doc\":{\"id\":\"504\",\"name\":\"Waves\"}}");
        // Waits on the document list itself, so the callback history is checked only after both
        // changes apply.
        await(() -> docs.getDocument("504") != null);
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"doc_del_trigger\",\"doc_id\":\"504\"}");
        await(() -> docs.getDocument("504") == null);
        assertEquals(Arrays.asList(Arrays.asList("0", "501", "502"), Arrays.asList("0", "501", "502", "504"),
                Arrays.asList("0", "501", "502")), shown);
        ppt.destroy();
        teacher.quitRoom();
        student.quitRoom();
    }

    @Test
    public void aStudentsPageTurnStaysLocal() {
        LiveRoomImpl student = enterWithDocs("PHYS01");
        RecordingView view = open(student, "502");
        page(view, "rs_send", "{\"message_type\":\"page_change_trigger\",\"doc_id\":\"502\",\"page\":5}");
        // Sent after the page turn and awaited first, so the check that no page_change came back
        // relies on replies being recorded in send order.
        page(view, "rs_send", "{\"message_type\":\"h5_play_mode_change_trigger\",\"play_modes\":[{\"doc_id\":\"502\",\"play_mode\":0}]}");
        received(view, "rs_receive", type("h5_play_mode_change"));
        assertNull(take(view, "rs_receive", type("page_change")));
        view.destroy();
        student.quitRoom();
    }

    @Test
    public void aPreviewOpensAtTheStartAndSendsNothing() {
        LiveRoomImpl teacher = enterWithDocs("CHMT01");
        RecordingView view = open(teacher, "601");
        // Preview is switched on after init, before the page sends anything.
        view.setPreviewDoc(true);
        page(view, "rs_send", "{\"message_type\":\"page_change_trigger\",\"doc_id\":\"601\",\"page\":2}");
        page(view, "rs_send", "{\"message_type\":\"doc_all_req\"}");
        JsonObject all = received(view, "rs_receive", type("doc_all_res"));
        assertEquals("601", all.get("doc_id").getAsString());
        // The page's turn to page 2 is not applied; doc_all still reports doc 601 at page 0.
        assertEquals(0, all.get("page").getAsInt());
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"h5_play_mode_change_trigger\",\"play_modes\":[{\"doc_id\":\"601\",\"play_mode\":0}]}");
        // A room message after the page turn proves messages still reach the view, so the missing
        // page_change is not a stalled bridge.
        received(view, "rs_receive", type("h5_play_mode_change"));
        assertNull(take(view, "rs_receive", type("page_change")));
        view.destroy();
        teacher.quitRoom();
    }

    @Test
    public void deletingAPageTheViewDoesNotKnowKeepsItsPages() {
        LiveRoomImpl teacher = enterWithDocs("PHYT01");
        List<Integer> known = new ArrayList<>();
        // The board's page ids before any page is added, which the view must still report at the
        // end.
        for (int id : teacher.getDocListVM().getDocument("0").pageInfoModel.pageIds) known.add(id);
        List<JsonObject> adds = new ArrayList<>();
        // Watches the room's raw JS command stream for the new page id, because no view is open
        // yet to receive page_add.
        teacher.getObservableOfJSCommand().map(JsonParser::parseString).map(e -> e.getAsJsonObject())
                .filter(type("page_add")::test).subscribe(adds::add);
        teacher.sendJSCommonRoomRequest("{\"message_type\":\"page_add_trigger\",\"doc_id\":\"0\"}");
        await(() -> !adds.isEmpty());
        // Opened only after the page_add was seen, so this view was not open to receive it.
        RecordingView view = open(teacher, "0");
        // The JsonElement's toString is spliced in, giving the id as a JSON number.
        page(view, "rs_send", "{\"message_type\":\"page_del_trigger\",\"page_id\":" + adds.get(0).get("page_id") + "}");
        received(view, "rs_receive", type("page_del"));
        page(view, "rs_send", "{\"message_type\":\"doc_all_req\"}");
        // Deleting a page id the view never received leaves its page_ids equal to the list
        // captured before the add.
        assertEquals(known, pageIds(received(view, "rs_receive", type("doc_all_res"))));
        view.destroy();
        teacher.quitRoom();
    }
}
