/*
 * Row type of ImageRecognitionDao.getRecognitionSceneList: id, name and an integer count.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition;

public class ImageRecognitionModel {
    public int count;
    public String id;
    public String name;
}
