package com.solroren.dbProviders.mainDb.pos.requests;

public class PosRequestListModel {
}
