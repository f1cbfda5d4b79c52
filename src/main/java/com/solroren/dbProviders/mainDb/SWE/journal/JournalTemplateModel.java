package com.solroren.dbProviders.mainDb.SWE.journal;

public class JournalTemplateModel {
}
