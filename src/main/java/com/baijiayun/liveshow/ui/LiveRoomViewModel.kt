/*
 * Forwards live room events to the router view model's observable values, always on the main
 * thread. These events are likes, gifts, kick-out errors, class start and end, teacher presence,
 * gift totals and online user counts. Gift broadcasts go into a queue that a 500 ms timer drains
 * one at a time, except a lone gift from the current user, which is shown at once. The timer
 * starts when the object is built, not in subscribe. It is also put in compositeDisposable with
 * the other subscriptions, so disposing that stops it too.
 */
package com.baijiayun.liveshow.ui

import android.text.TextUtils
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.liveshow.ui.base.BaseViewModel
import com.baijiayun.liveshow.ui.base.RouterViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class LiveRoomViewModel(val routerViewModel: RouterViewModel) : BaseViewModel() {

    /**
     * First-in, first-out queue: resetGiftSendHandler appends at the end and the timer removes the
     * head. Both shown callers run on the main thread.
     */
    private val waitingToShowGifts: ArrayList<LPLiveGiftModel> = ArrayList()

    /**
     * Pops at most one gift per tick, so a full queue of 20 takes about 10 seconds to show.
     */
    private val giftSendHandler = Observable.interval(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (waitingToShowGifts.size > 0) {
                    val model = waitingToShowGifts.removeAt(0)
                    routerViewModel.actionLiveGiftSend.value = model
                }
            }


    override fun subscribe() {

        with(routerViewModel) {
            compositeDisposable.addAll(

                    liveRoom.liveShowVM.observableOfLiveLikeCountChange.observeOn(AndroidSchedulers.mainThread())
                            .subscribe { count -> routerViewModel.actionLiveLikeCount.value = count },

                    liveRoom.liveShowVM.observableOfSendGift.observeOn(AndroidSchedulers.mainThread())
                            .subscribe { lpLiveGiftModels ->
                                if (lpLiveGiftModels.size == 1 && lpLiveGiftModels[0].userId?.equals(liveRoom.currentUser.userId) == true) {
                                    // Bypasses the queue so the sender sees their own gift without
                                    // waiting behind others.
                                    routerViewModel.actionLiveGiftSend.value = lpLiveGiftModels[0]
                                } else {
                                    resetGiftSendHandler(lpLiveGiftModels)
                                }
                            },
                    giftSendHandler,

                    liveRoom.getObservableOfKickOutWithError().observeOn(AndroidSchedulers.mainThread())
                            .subscribe { routerViewModel.actionShowError.value = it },
                    liveRoom.observableOfClassStart.observeOn(AndroidSchedulers.mainThread())
                            .subscribe { routerViewModel.isClassStarted().value = true },
                    liveRoom.observableOfClassEnd.observeOn(AndroidSchedulers.mainThread())
                            .subscribe { routerViewModel.isClassStarted().value = false },

                    //老师进入离开
                    liveRoom.observableOfUserIn
                            .filter { it.user.type == LPConstants.LPUserType.Teacher }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { routerViewModel.isTeacherIn().value = it.user },
                    liveRoom.observableOfUserOut
                            .filter { TextUtils.equals(it, liveRoom.teacherUser?.userId) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { routerViewModel.isTeacherIn().value = null }
            )


            // The reply comes back through the like-count subscriber added above, so that
            // subscriber must exist before this request.
            liveRoom.liveShowVM.requestLiveLikeCount()

            // Only teachers and assistants track gift totals, seeded from the current map and
            // recomputed on each change.
            if (liveRoom.isTeacherOrAssistant) {
                giftCount.value = getAllGiftCount(liveRoom.liveShowVM.giftAll)
                compositeDisposable.add(
                        liveRoom.liveShowVM.observableOfGiftChange.observeOn(AndroidSchedulers.mainThread())
                                .subscribe { map -> giftCount.value = getAllGiftCount(map) }
                )
            }


            // Seeds the count before the streams below fire.
            userCount.value = liveRoom.onlineUserVM.allCount
            // List events are throttled to one per second and then read allCount, not the event
            // itself.
            compositeDisposable.addAll(
                    liveRoom.onlineUserVM.observableOfOnLineUserCount.observeOn(AndroidSchedulers.mainThread())
                            .subscribe { onLineUserCount -> userCount.value = onLineUserCount },
                    liveRoom.onlineUserVM.observableOfOnlineUser
                            .throttleLast(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { userCount.value = liveRoom.onlineUserVM.allCount }
            )
        }
    }

    /**
     * Keeps only the newest 20 queued gifts. For example, 15 queued plus 10 new makes 25, so the
     * first 5 are dropped.
     */
    internal fun resetGiftSendHandler(newGiftSendModels: List<LPLiveGiftModel>) {
        waitingToShowGifts.addAll(newGiftSendModels)
        if (waitingToShowGifts.size > 20) {
            // copy the last 20 before clearing, the sub list is only a view of the backing list
            val list = ArrayList(waitingToShowGifts.subList(waitingToShowGifts.size - 20, waitingToShowGifts.size))
            waitingToShowGifts.clear()
            waitingToShowGifts.addAll(list)
        } else if (waitingToShowGifts.size == 0) {

        }
    }

    /**
     * Sums each model's count. An empty map gives 0.
     */
    private fun getAllGiftCount(giftAll: Map<Int, LPLiveGiftModel>): Int {
        var count = 0
        for (model in giftAll.values) {
            count += model.count
        }
        return count
    }
}
