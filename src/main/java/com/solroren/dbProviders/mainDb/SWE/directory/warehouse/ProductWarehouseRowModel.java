/*
 * One row of ProductWarehousesDao.getProductWarehousesList: a product's stock and initial stock in
 * a warehouse and in a van, with flags that allow editing each balance or letting it go negative.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.warehouse;

public class ProductWarehouseRowModel {
    public int mPosition;
    public boolean mAllowVANNegativeBalance;
    public boolean mAllowWarehouseNegativeBalance;
    public boolean mCanCopyInitStocks;
    public String mCustId;
    public boolean mEditVANBalance;
    public boolean mEditWareHouseBalance;
    public double mIniStock;
    public String mInitWarehouseId;
    public boolean mIsProductWeight;
    public int mProductId;
    public String mProductName;
    public double mRequired;
    public String mVANid;
    public double mVanStocks;
    public String mWarehouseId;
    public double mWarehouseStocks;
}
