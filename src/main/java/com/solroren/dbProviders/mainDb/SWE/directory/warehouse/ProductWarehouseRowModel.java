package com.solroren.dbProviders.mainDb.SWE.directory.warehouse;

public class ProductWarehouseRowModel {
}
