/*
 * Tests the chat panel with a teacher and a student, each a ChatHostActivity entered before every
 * test whose room is quit afterward. Actions go through the panel's menus and clicks, or straight
 * through a LiveRoom's chat view model or room server. The tests then wait for each client's view
 * model or message list to show the result. Pins are shared and collapsed in the sticky bar and
 * removed from the bar, from their message, or by closing a pinned picture. Translations show only
 * on the client that asked, and the teacher's or an assistant's user menu forbids and kicks.
 */
package com.baijiayun.live.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.live.ui.base.RouterViewModel;
import com.baijiayun.live.ui.chat.ChatPadFragment;
import com.baijiayun.live.ui.chat.preview.ChatPictureViewFragment;
import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.viewmodels.impl.LPBaseViewModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The chat panel of the README's host activity, a teacher and a student in one room of the stand-in.
 */
public class ChatPadTest extends StandInTestBase {

    /**
     * Set again in enterBoth before each test.
     */
    private ChatHostActivity teacher, student;

    @Before
    public void enterBoth() {
        teacher = host("PHYT01", "Teacher");
        student = host("PHYS01", "Student");
        // The teacher seeing two users means both have joined before any test sends a message.
        await(() -> room(teacher).getCurrentUserCount() == 2);
    }

    @After
    public void quitBoth() {
        // Only these two rooms are quit here; a test that opens more clients quits them itself.
        room(teacher).quitRoom();
        room(student).quitRoom();
    }

    private static ChatHostActivity host(String code, String name) {
        Intent intent = new Intent().putExtra("code", code).putExtra("name", name);
        ChatHostActivity activity = Robolectric.buildActivity(ChatHostActivity.class, intent).setup().get();
        await(() -> pad(activity).getChatViewModel() != null);
        return activity;
    }

    private static ChatPadFragment pad(ChatHostActivity activity) {
        return (ChatPadFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static LiveRoom room(ChatHostActivity activity) {
        return new ViewModelProvider(activity).get(RouterViewModel.class).getLiveRoom();
    }

    private static View message(ChatHostActivity activity, int position) {
        // findViewHolderForAdapterPosition only sees bound holders, so the list is measured and
        // laid out at 480x1600 first. A position that is not laid out gives null, and reading
        // itemView then throws.
        RecyclerView list = pad(activity).recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Returns null for a view that is not VISIBLE, so a null check means a translation or
        // cancel button is hidden, not merely empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Long-presses a message and picks the menu item of that title. */
    private static void menu(View anchor, int title, boolean longPress) {
        // Clearing the shadow's latest menu makes sure the menu read below came from this press.
        // Items are looked up with the string resource id passed as title, and
        // performIdentifierAction returns false, so the assert does not hold, when no item has
        // that id.
        ShadowPopupMenu.setLatestPopupMenu(null);
        if (longPress) anchor.performLongClick(); else anchor.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().performIdentifierAction(title, 0));
    }

    private static int stickyCount(ChatHostActivity activity) {
        return pad(activity).getChatViewModel().getStickyMessages().size();
    }

    /** The pinned messages the bar shows. */
    private static List<View> stickyViews(ChatHostActivity activity) {
        // Counts only VISIBLE children of the bar, which is how the tests tell the collapsed bar
        // from the expanded one.
        ViewGroup bar = activity.findViewById(R.id.chat_sticky_container);
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) shown.add(bar.getChildAt(i));
        }
        return shown;
    }

    /**
     * The teacher sends first and the student waits for it, so position 0 is the teacher's message
     * and 1 the student's on both clients.
     */
    private void sendBoth() {
        room(teacher).getChatVM().sendMessage("老师你好");
        await(() -> pad(student).recyclerView.getAdapter().getItemCount() == 1);
        room(student).getChatVM().sendMessage("Hello teacher!");
        await(() -> pad(teacher).recyclerView.getAdapter().getItemCount() == 2 && pad(student).recyclerView.getAdapter().getItemCount() == 2);
    }

    @Test
    public void pinnedMessagesReachEveryClientAndCollapse() {
        sendBoth();
        assertEquals("Hello teacher!", text(message(teacher, 1), R.id.chat_message_content));
        assertEquals("老师你好", text(message(student, 0), R.id.chat_message_content));

        // Pins go through the teacher's long-press menu, and the student's count proves that each
        // one reached the other client.
        menu(message(teacher, 0), R.string.live_chat_sticky, true);
        await(() -> stickyCount(student) == 1);
        menu(message(teacher, 1), R.string.live_chat_sticky, true);
        await(() -> stickyCount(student) == 2 && stickyCount(teacher) == 2);

        // Collapsed: the newest pin only, with the count; the student may not unpin.
        for (ChatHostActivity a : new ChatHostActivity[] {teacher, student}) {
            List<View> shown = stickyViews(a);
            assertEquals(1, shown.size());
            assertTrue(text(shown.get(0), R.id.fragment_chat_sticky_content).contains("Hello teacher!"));
            assertEquals("2", text(shown.get(0), R.id.fragment_chat_sticky_count));
        }
        // Clicking the pinned content expands the student's bar to both pins with no visible
        // cancel button, and the collapse button brings it back to one row.
        stickyViews(student).get(0).findViewById(R.id.fragment_chat_sticky_content).performClick();
        assertEquals(2, stickyViews(student).size());
        assertNull(text(stickyViews(student).get(0), R.id.fragment_chat_cancel_sticky));
        student.findViewById(R.id.chat_sticky_collapse).performClick();
        assertEquals(1, stickyViews(student).size());

        // The teacher unpins one from the expanded bar and the other from its message.
        stickyViews(teacher).get(0).findViewById(R.id.fragment_chat_sticky_content).performClick();
        // Expanded, the teacher's first row is the newest pin, the student's message, and
        // cancelling it leaves one pin on every client.
        assertEquals("Student", text(stickyViews(teacher).get(0), R.id.fragment_chat_sticky_user));
        stickyViews(teacher).get(0).findViewById(R.id.fragment_chat_cancel_sticky).performClick();
        await(() -> stickyCount(student) == 1);
        // The remaining pin, message 0, is removed through its own long-press menu, which now
        // offers cancel; with no pins left, the student's bar container is GONE.
        menu(message(teacher, 0), R.string.live_chat_cancel_sticky, true);
        await(() -> stickyCount(student) == 0 && stickyCount(teacher) == 0);
        assertEquals(View.GONE, student.findViewById(R.id.chat_sticky_container).getVisibility());
    }

    @Test
    public void closingAPinnedPictureUnpinsIt() {
        JsonObject image = new JsonObject();
        image.addProperty("message_type", "message_trigger");
        image.addProperty("type", "image");
        image.addProperty("url", server.webUrl() + "pic/board.png");
        ((LPBaseViewModel) room(student).getChatVM()).getLPSDKContext().getRoomServer().sendRequest(image);
        await(() -> pad(teacher).recyclerView.getAdapter().getItemCount() == 1);
        menu(message(teacher, 0), R.string.live_chat_sticky, true);
        await(() -> stickyCount(teacher) == 1 && stickyCount(student) == 1);

        View pin = stickyViews(teacher).get(0);
        // A pinned picture ends with the click-to-watch text instead of showing its url.
        assertTrue(text(pin, R.id.fragment_chat_sticky_content).endsWith(student.getString(R.string.live_chat_sticky_click_watch_pic)));
        // The pin's content is clicked before its image, and the image click opens the preview as
        // chat_picture in the pad's child fragment manager.
        pin.findViewById(R.id.fragment_chat_sticky_content).performClick();
        pin.findViewById(R.id.fragment_chat_sticky_image).performClick();
        await(() -> pad(teacher).getChildFragmentManager().findFragmentByTag("chat_picture") != null);
        ChatPictureViewFragment picture = (ChatPictureViewFragment) pad(teacher).getChildFragmentManager().findFragmentByTag("chat_picture");
        await(() -> picture.getView() != null);
        // Closing the preview of a pinned picture unpins it for the student too and removes the
        // preview fragment.
        picture.requireView().findViewById(R.id.chat_picture_close).performClick();
        await(() -> stickyCount(student) == 0 && pad(teacher).getChildFragmentManager().findFragmentByTag("chat_picture") == null);
    }

    @Test
    public void translatesByScriptAndShowsTheAnswerWithTheMessage() {
        sendBoth();
        // The student asks to translate both messages. Each translation shows under its own
        // message on the student's side, and none shows on the teacher's.
        menu(message(student, 0), R.string.live_chat_translate, true);
        menu(message(student, 1), R.string.live_chat_translate, true);
        await(() -> text(message(student, 1), R.id.chat_message_translation) != null
                && text(message(student, 0), R.id.chat_message_translation) != null);
        assertEquals("[stand-in translation] teacher hello", text(message(student, 0), R.id.chat_message_translation));
        assertEquals("[stand-in translation] 你好老师!", text(message(student, 1), R.id.chat_message_translation));
        assertNull(text(message(teacher, 0), R.id.chat_message_translation));
    }

    @Test
    public void teachersUserMenuReachesTheRoom() {
        sendBoth();
        List<Boolean> forbids = new ArrayList<>();
        List<String> kicks = new ArrayList<>();
        // Subscribes to the student's forbid and kick-out events before any menu action, so none
        // is missed.
        room(student).getObservableOfIsSelfChatForbid().subscribe(forbids::add);
        room(student).getObservableOfKickOut().subscribe(kicks::add);

        ShadowPopupMenu.setLatestPopupMenu(null);
        // A student clicking a name gets no user menu, and neither does the teacher clicking their
        // own name.
        message(student, 0).findViewById(R.id.chat_message_name).performClick();
        assertNull("a student gets no user menu", ShadowPopupMenu.getLatestPopupMenu());
        message(teacher, 0).findViewById(R.id.chat_message_name).performClick();
        assertNull("nor anyone on their own name", ShadowPopupMenu.getLatestPopupMenu());

        // The teacher's menu on the student's name forbids, unforbids and kicks out, and each
        // action is observed in the student's room.
        View name = message(teacher, 1).findViewById(R.id.chat_message_name);
        menu(name, R.string.live_chat_forbid, false);
        await(() -> forbids.contains(true));
        menu(name, R.string.live_chat_unforbid, false);
        await(() -> forbids.contains(false));
        menu(name, R.string.live_chat_kick_out, false);
        await(() -> kicks.size() == 1);
    }

    @Test
    public void anAssistantKicksOnlyWithTheForbidAndKickAuth() {
        // Dee's kick reaches the student and Ben's does not, so kicking depends on which assistant
        // asks.
        ChatHostActivity ben = host("PHYA01", "Ben"), dee = host("PHYA02", "Dee");
        List<String> kicks = new ArrayList<>();
        room(student).getObservableOfKickOut().subscribe(kicks::add);
        room(student).getChatVM().sendMessage("Hello");
        await(() -> pad(ben).recyclerView.getAdapter().getItemCount() == 1 && pad(dee).recyclerView.getAdapter().getItemCount() == 1);
        menu(message(ben, 0).findViewById(R.id.chat_message_name), R.string.live_chat_kick_out, false);
        // Ben's follow-up message bounds the wait: it ends when either a kick or that message
        // reaches the student, and the kick list must then still be empty.
        room(ben).getChatVM().sendMessage("Still here?");
        await(() -> !kicks.isEmpty() || pad(student).recyclerView.getAdapter().getItemCount() == 2);
        assertTrue(kicks.isEmpty());
        menu(message(dee, 0).findViewById(R.id.chat_message_name), R.string.live_chat_kick_out, false);
        await(() -> kicks.size() == 1);
        // Ben and Dee are quit here, since quitBoth quits only the teacher and the student.
        room(ben).quitRoom();
        room(dee).quitRoom();
    }
}
