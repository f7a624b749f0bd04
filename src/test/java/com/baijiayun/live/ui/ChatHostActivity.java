/*
 * Hosts ChatPadFragment in a bare FrameLayout and enters a live room with the "code" and "name"
 * intent extras as join code and user name. On success the LiveRoom goes to the activity-scoped
 * RouterViewModel and its navigate-to-main flag is set; on failure the error message is shown in a
 * toast.
 */
package com.baijiayun.live.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.baijiayun.live.ui.base.RouterViewModel;
import com.baijiayun.live.ui.chat.ChatPadFragment;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;

/**
 * The README's example: enters a room by the join code of the intent and hosts the chat panel.
 */
public class ChatHostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and the fragment's views are built
        // with it.
        setTheme(R.style.BaseAppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The generated id gives the fragment transaction a container to add into.
        container.setId(View.generateViewId());
        setContentView(container);
        getSupportFragmentManager().beginTransaction().add(container.getId(), new ChatPadFragment()).commit();

        // Read from this activity's ViewModelProvider, the same way ChatPadLauncher and
        // ChatPadTest get the room from it.
        RouterViewModel router = new ViewModelProvider(this).get(RouterViewModel.class);
        LPJoinCodeEnterRoomModel model = new LPJoinCodeEnterRoomModel();
        model.joinCode = getIntent().getStringExtra("code");
        model.userName = getIntent().getStringExtra("name");
        LiveSDK.enterRoom(this, model, new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalStep) {
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                // The room is stored before the flag is set, so whatever reacts to the flag can
                // read it.
                router.setLiveRoom(liveRoom);
                router.getActionNavigateToMain().setValue(true);
            }

            @Override
            public void onLaunchError(LPError error) {
                Toast.makeText(ChatHostActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
