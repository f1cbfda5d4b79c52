package com.solroren.dbProviders.mainDb.questionnaire.randomQuestion;

public class RQModel {
}
