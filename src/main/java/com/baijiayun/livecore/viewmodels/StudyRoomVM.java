package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomQuestion;
import com.baijiayun.livecore.models.LPStudyUserStatus;

import java.util.List;

import io.reactivex.Observable;

/**
 * The study room: its mode, the users' study times, the room's note, the current user's hang
 * state, and quick questions with the tutors' answers.
 */
public interface StudyRoomVM {

    LPConstants.StudyRoomMode getStudyRoomMode();

    /** The mode now, then each switch. */
    Observable<LPConstants.StudyRoomMode> getObservableOfStudyRoomMode();

    /** A tutor (teacher or assistant) switches the room's mode. */
    void requestStudyRoomModeSwitch(LPConstants.StudyRoomMode mode);

    /** The users' study states and times, on request and on each change. */
    Observable<List<LPStudyUserStatus>> getObservableOfTimeRank();

    void requestTimeRank();

    /** The room's note on entering, then each new one. */
    Observable<LPStudyRoomNote> getObservableOfStudyRoomNote();

    /** A tutor leaves a note for the room. */
    void requestStudyRoomNote(LPStudyRoomNote note);

    /** Whether the current user is hung up (away from the room), on each change. */
    Observable<Boolean> getObservableOfHangUp();

    void requestHangUp(boolean hangUp);

    /** Asks the tutors for help. */
    void requestQuickQuestion();

    /** The questions asked, for the tutors. */
    Observable<LPStudyRoomQuestion> getObservableOfQuestion();

    void requestTutorAnswer(LPStudyRoomQuestion question, String answer);

    /** The tutors' answers to the current user's questions. */
    Observable<LPStudyRoomQuestion> getObservableOfTutorAnswer();

    void requestQuestionRecord();

    /** The current user's questions with their answers. */
    Observable<List<LPStudyRoomQuestion>> getObservableOfQuestionRecord();

    void destroy();
}
