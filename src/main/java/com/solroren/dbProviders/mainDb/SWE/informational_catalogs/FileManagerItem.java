package com.solroren.dbProviders.mainDb.SWE.informational_catalogs;

public class FileManagerItem {
}
