package com.solroren.dbProviders.mainDb.general.alt_classification;

public class AltClassificationModel {
}
