/*
 * Routes room shape updates from other users to listeners and sends laser shapes to the room. The
 * constructor adds the first receiver and then runs start. start drops updates that have no shape
 * or that the current user sent. onShapeUpdate passes a laser update only to its own listener and
 * every other shape to each receiver.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shape updates of the room: the laser ("laser" id) goes to the laser listener, other shapes to
 * the receivers. A client's own updates come back from the room and are dropped.
 */
public class LPShapeViewModel extends LPBaseViewModel implements ShapeVM {

    /**
     * Receivers in the order added; addShapeReceiver keeps out null and duplicates.
     */
    private final List<LPShapeReceiverListener> receivers = new ArrayList<>();
    private LPShapeReceiverListener laserShapeListener;

    public LPShapeViewModel(LPSDKContext lpsdkContext, DocListVM docListVM, LPShapeReceiverListener listener) {
        super(lpsdkContext);
        addShapeReceiver(listener);
        start();
    }

    @Override
    public void start() {
        // Updates with no sender pass the filter; only those whose sender id equals the current
        // user's are dropped.
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservable("shape_update", LPResRoomShapeSingleModel.class)
                .filter(model -> model.shape != null && (model.from == null
                        || !model.from.userId.equals(getLPSDKContext().getCurrentUser().userId)))
                .subscribe(this::onShapeUpdate));
    }

    private void onShapeUpdate(LPResRoomShapeSingleModel model) {
        if ("laser".equals(model.shape.id)) {
            // With no laser listener set, a laser update is dropped and never passed to the
            // receivers.
            if (laserShapeListener != null) {
                laserShapeListener.updateShapeInfo(model);
            }
            return;
        }
        // Iterates a copy, so a receiver can add another receiver during its callback without
        // breaking the loop.
        for (LPShapeReceiverListener receiver : new ArrayList<>(receivers)) {
            receiver.updateShapeInfo(model);
        }
    }

    public void addShapeReceiver(LPShapeReceiverListener listener) {
        if (listener != null && !receivers.contains(listener)) {
            receivers.add(listener);
        }
    }

    public void setLaserShapeListener(LPShapeReceiverListener listener) {
        laserShapeListener = listener;
    }

    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel model) {
        // The model's own fields become the message body, with the message type added on top.
        JsonObject json = LPJsonUtils.toJsonObject(model);
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "shape_update_trigger");
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Both kinds of listener are dropped after the base class's cleanup.
        receivers.clear();
        laserShapeListener = null;
    }
}
