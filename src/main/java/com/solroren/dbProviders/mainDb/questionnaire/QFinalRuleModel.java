package com.solroren.dbProviders.mainDb.questionnaire;

public class QFinalRuleModel {
}
