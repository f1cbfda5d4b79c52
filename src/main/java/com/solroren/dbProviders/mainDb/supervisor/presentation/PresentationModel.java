package com.solroren.dbProviders.mainDb.supervisor.presentation;

public class PresentationModel {
}
