package com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition;

import java.util.List;

/**
 * Queries of this DAO; ImageRecognitionDao_Impl carries them out.
 */
public abstract class ImageRecognitionDao {
    public abstract List<ImageRecognitionModel> getRecognitionSceneList(String query);

    public static ImageRecognitionDao get() {
        return new ImageRecognitionDao_Impl();
    }
}
