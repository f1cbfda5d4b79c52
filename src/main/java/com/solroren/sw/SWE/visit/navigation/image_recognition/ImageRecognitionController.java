/*
 * Data side of the image-recognition activity: it is offered when the outlet has recognition
 * scenes. When a saved visit is opened again, its recognition photos and their meta data are
 * copied back into the working set; saving keeps the working set, cancelling drops it and puts
 * the saved rows back.
 */
package com.solroren.sw.SWE.visit.navigation.image_recognition;

import android.content.ContentValues;

import com.solroren.sw.SWE.visit.navigation.biz.BizController;
import com.solroren.sw.SWE.visit.navigation.image_recognition.db.DbImageRecognition;
import com.solroren.sw.corelib.controller.AbsController;

import java.util.List;

public class ImageRecognitionController extends AbsController {

    @Override
    public boolean hasData(ContentValues values) {
        Boolean isNew = values.getAsBoolean(BizController.TAG_VALUES_IS_NEW);
        if (isNew != null && !isNew) {
            DbImageRecognition.restoreImageRecognitionActivity(DbImageRecognition.getCurrentOlCardId());
        }
        return DbImageRecognition.anyImageRecognitionSceneExist(DbImageRecognition.getCurrentOutletId());
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        return DbImageRecognition.getSaveQueries(DbImageRecognition.getCurrentOlCardId());
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        return DbImageRecognition.getCancelQueries(DbImageRecognition.getCurrentOlCardId());
    }
}
