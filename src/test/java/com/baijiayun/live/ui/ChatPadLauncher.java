/*
 * Runs a scripted chat between two ChatHostActivity instances and renders the teacher's window.
 * The student and then the teacher each send one message. The teacher pins the student's message
 * and asks for it to be translated from zh to en. Once the pin and the translation are both in the
 * teacher's view model, the decor view is laid out at 480x800, its visible texts are printed, and
 * it is drawn into a PNG.
 */
package com.baijiayun.live.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.baijiayun.live.ui.base.RouterViewModel;
import com.baijiayun.live.ui.chat.ChatPadFragment;
import com.baijiayun.live.ui.chat.ChatViewModel;
import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMessageModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the README's chat panel example, a teacher and a student in a room of an in-process
 * stand-in: they chat, the teacher pins the student's message, the student's message is
 * translated. Prints the teacher's panel and saves it to target/chat-pad.png.
 * Run it with mvn test -Dtest=ChatPadLauncher.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPadLauncher extends StandInTestBase {

    @Test
    public void run() throws Exception {
        ChatHostActivity teacher = host("PHYT01", "Teacher");
        ChatHostActivity student = host("PHYS01", "Student");
        room(student).getChatVM().sendMessage("老师好，今天有一个问题");
        // Each wait counts the messages in the teacher's view model, so the teacher sends only
        // after the student's message is in and message 0 stays the student's.
        await(() -> pad(teacher).getChatViewModel().getMessages().size() == 1);
        room(teacher).getChatVM().sendMessage("Hello everyone, thanks");
        await(() -> pad(teacher).getChatViewModel().getMessages().size() == 2);
        IMessageModel question = pad(teacher).getChatViewModel().getMessages().get(0);
        pad(teacher).addSticky(question);
        // key(question) names the entry the translation is kept under; the wait below needs
        // exactly one translation.
        pad(teacher).getChatViewModel().translateMessage(question.getContent(), ChatViewModel.Companion.key(question), "zh", "en");
        await(() -> pad(teacher).getChatViewModel().getStickyMessages().size() == 1
                && pad(teacher).getChatViewModel().getTranslations().size() == 1);

        View window = teacher.getWindow().getDecorView();
        // Measured and laid out at exactly the bitmap's size so print sees the final layout and
        // draw covers all of the 480x800 bitmap.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        print(window, "");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The result of mkdirs is not checked; opening the stream throws if target is still
        // missing.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/chat-pad.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/chat-pad.png");
    }

    /**
     * Walks the tree depth first and prints each TextView's non-empty text. A view that is not
     * VISIBLE is skipped along with all its children, and the indent is passed on unchanged, so
     * every line gets the same prefix.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    /**
     * Builds and resumes the activity with the extras ChatHostActivity reads, then waits until the
     * fragment has a chat view model before using it.
     */
    private static ChatHostActivity host(String code, String name) {
        Intent intent = new Intent().putExtra("code", code).putExtra("name", name);
        ChatHostActivity activity = Robolectric.buildActivity(ChatHostActivity.class, intent).setup().get();
        await(() -> pad(activity).getChatViewModel() != null);
        return activity;
    }

    /**
     * Takes the first fragment, the ChatPadFragment added in onCreate; any fragment added ahead of
     * it would make this cast throw.
     */
    private static ChatPadFragment pad(ChatHostActivity activity) {
        return (ChatPadFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static LiveRoom room(ChatHostActivity activity) {
        return new ViewModelProvider(activity).get(RouterViewModel.class).getLiveRoom();
    }
}
