/*
 * Shared by the activity, its panels and its dialogs, which all get the same instance scoped to
 * the activity through ViewModelProvider. One side sets a MutableLiveData, and its observers
 * react. The plain public fields hold the room and flags, and they are read and written directly
 * without notifying anyone.
 */
package com.baijiayun.liveshow.ui.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import kotlin.Pair;
import kotlin.Unit;

/**
 * The live show screen's bus: the room, its state and the actions that the activity, its panels
 * and dialogs hand each other.
 */
public class RouterViewModel extends ViewModel {

    /**
     * Null until assigned. ChatViewModel.subscribe dereferences it, so it must be set before that
     * call.
     */
    public LiveRoom liveRoom;
    public boolean isReConnect;
    /**
     * Starts true; ErrorFragmentModel keeps its own copy, which the error page passes on when
     * asking to re-enter.
     */
    public boolean checkUnique = true;
    public long lastClickTimeMillis;

    /**
     * Unit means the value is only a signal; observers react to the posting, not to the content.
     */
    public final MutableLiveData<Unit> actionExit = new MutableLiveData<>();
    public final MutableLiveData<Boolean> actionNavigateToMain = new MutableLiveData<>();
    public final MutableLiveData<LPError> actionShowError = new MutableLiveData<>();
    /**
     * ErrorPadFragment posts this just before actionReEnterRoom, so the error is dismissed first.
     */
    public final MutableLiveData<Unit> actionDismissError = new MutableLiveData<>();
    /**
     * (check the unique teacher, quit and enter anew rather than reconnect the same room)
     */
    public final MutableLiveData<Pair<Boolean, Boolean>> actionReEnterRoom = new MutableLiveData<>();
    public final MutableLiveData<Boolean> actionShowSendMessageFragment = new MutableLiveData<>();
    public final MutableLiveData<Boolean> shouldShowTecSupport = new MutableLiveData<>();
    public final MutableLiveData<Integer> giftCount = new MutableLiveData<>();
    public final MutableLiveData<Integer> userCount = new MutableLiveData<>();
    public final MutableLiveData<Integer> actionLiveLikeCount = new MutableLiveData<>();
    public final MutableLiveData<LPLiveGiftModel> actionLiveGiftSend = new MutableLiveData<>();
    public final MutableLiveData<Boolean> actionAttachLocalVideo = new MutableLiveData<>();
    public final MutableLiveData<Pair<Boolean, Boolean>> notifyLocalPlayableChanged = new MutableLiveData<>();
    public final MutableLiveData<Boolean> notifyLocalVideoChanged = new MutableLiveData<>();
    /**
     * Kept private and exposed through isTeacherIn, which returns the LiveData itself rather than
     * a boolean.
     */
    private final MutableLiveData<IUserModel> teacherIn = new MutableLiveData<>();
    private final MutableLiveData<Boolean> classStarted = new MutableLiveData<>();

    public boolean isLiveRoomInitialized() {
        return liveRoom != null;
    }

    public void setCheckUnique(boolean checkUnique) {
        this.checkUnique = checkUnique;
    }

    /**
     * The teacher in the room, or null.
     */
    public MutableLiveData<IUserModel> isTeacherIn() {
        return teacherIn;
    }

    /**
     * Hands out the mutable LiveData, so any holder can both observe it and post to it.
     */
    public MutableLiveData<Boolean> isClassStarted() {
        return classStarted;
    }
}
