package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

public class LocalPosModel {
}
