/*
 * Declares a destroy call and the listener through which shape changes reach a drawing surface. It
 * covers single shapes appended or updated, batches updated or drawn, and the deletion of one
 * shape or all of them.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;

public interface ShapeVM {

    void destroy();

    interface LPShapeReceiverListener {
        void appendShape(LPResRoomShapeSingleModel shapeModel);

        void updateShapeInfo(LPResRoomShapeSingleModel shapeModel);

        void updateShape(LPResRoomShapeMultipleModel shapeModel);

        void deleteShape(LPResRoomShapeDelModel shapeModel);

        /**
         * deleteAllShape is overloaded. One version takes a server delete message and the other a
         * mock clear-cache model.
         */
        void deleteAllShape(LPResRoomShapeDelModel shapeModel);

        void deleteAllShape(LPMockClearCacheModel shapeModel);

        void drawAllShape(LPResRoomShapeMultipleModel shapeModel);
    }
}
