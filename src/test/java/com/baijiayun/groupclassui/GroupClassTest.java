package com.baijiayun.groupclassui;

import android.content.Intent;
import android.view.View;

import com.baijiayun.livecore.StandInTestBase;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w960dp-h600dp-land")
public class GroupClassTest extends StandInTestBase {

    /** Starts the class as InteractiveClassUI does and waits until the room is entered. */
    static GroupClassActivity open(String code, String name) {
        LPJoinCodeEnterRoomModel model = new LPJoinCodeEnterRoomModel();
        model.joinCode = code;
        model.userName = name;
        InteractiveClassUI.enterRoom(context(), model);
        Intent intent = shadowOf(context().getApplicationContext() instanceof android.app.Application
                ? (android.app.Application) context() : null).getNextStartedActivity();
        ActivityController<GroupClassActivity> controller = Robolectric.buildActivity(GroupClassActivity.class, intent).setup();
        GroupClassActivity activity = controller.get();
        await(() -> activity.findViewById(R.id.activity_group_class_loading_container).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void teacherEntersAndSeesTheToolbar() {
        GroupClassActivity teacher = open("PHYT01", "Ada");
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.activity_group_class_toolbox).getVisibility());
    }
}
