/*
 * Business outlet that persists itself through DbOutlet. The copy constructor clones a loaded
 * business outlet. save() turns filledValues() into a parameterized UPDATE of tblOutlets_E, and
 * finalSave() commits that row to tblOutlets. Both run synchronized on the instance. Before
 * binding, prepareValues normalizes sentinel values: -1, -2 and -1.0 become null, or "0" for
 * Cust_Id. ParentComp_Id is kept only as a braced string, and CPCode passes unchanged.
 */
package com.solroren.sw.SWE.outlet_editor.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class Outlet extends com.solroren.sw.SWE.biz.outlet.Outlet
{
    Outlet(com.solroren.sw.SWE.biz.outlet.Outlet outlet)
    {
        // Arguments are positional and must follow the parent constructor's parameter order
        // exactly.
        super(outlet.getRawTransactionList(),
                outlet.getRawIsVisible(),
                outlet.getOutletId(),
                outlet.getSubTypeId(),
                outlet.getAreaId(),
                outlet.getGeographyId(),
                outlet.getName(),
                outlet.getTraidingName(),
                outlet.getDirector(),
                outlet.getAddress(),
                outlet.getDeliveryAddress(),
                outlet.getPhone(),
                outlet.getFax(),
                outlet.getEmail(),
                outlet.getAccountant(),
                outlet.getAccountantPhone(),
                outlet.getMarkManager(),
                outlet.getMarkManagerPhone(),
                outlet.getPurchManager(),
                outlet.getJuliandayOpenTime(),
                outlet.getJuliandayCloseTime(),
                outlet.getJuliandayBreakTimeFrom(),
                outlet.getJuliandayBreakTimeTo(),
                outlet.getZkpo(),
                outlet.getIpn(),
                outlet.getVatN(),
                outlet.getRR(),
                outlet.getNetworkId(),
                outlet.getSize(),
                outlet.getWHSize(),
                outlet.getVisitRateId(),
                outlet.getStockCoverDays(),
                outlet.getDeliveryDelay(),
                outlet.getCashFlowId(),
                outlet.getCode(),
                outlet.getProximity(),
                outlet.getLocation(),
                outlet.getVisitFrequency(),
                outlet.getBankCode(),
                outlet.getBankName(),
                outlet.getBankAddress(),
                outlet.getOwnerId(),
                outlet.getContractNumber(),
                outlet.getJuliandayContractDate(),
                outlet.getParentCompId(),
                outlet.getJuliandayCreationDate(),
                outlet.getCpCode(),
                outlet.getDcAllow(),
                outlet.getDistrCenter(),
                outlet.getDistrShare(),
                outlet.getDcDelivery(),
                outlet.getDcPayer(),
                outlet.getLicenseUsage(),
                outlet.getJuliandayContractDateFinish(),
                outlet.getAtId(),
                outlet.getCustId(),
                outlet.getStatus(),
                outlet.getSyncStatus()
                );
    }

    public static Outlet getOutletNew(long id)
    {
        // Loads the business outlet by id and wraps it in this persisting subclass.
        return new Outlet(com.solroren.sw.SWE.biz.outlet.Outlet.loadFromCursor(id));
    }

    @Override
    public void finalSave()
    {
        // The lock on this keeps finalSave and save from interleaving on the same object.
        synchronized (this)
        {
            DbOutlet.finalSaveOutlet(mOutletId);
        }
    }

    @Override
    public void save()
    {
        synchronized (this)
        {
            ContentValues values = super.filledValues();
            StringBuilder fields = new StringBuilder();
            // fields and valuesList grow in the same loop iteration, so the nth "?" binds the nth
            // value.
            List<Object> valuesList = new ArrayList<Object>(values.size());

            prepareValues(fields, values, valuesList);
            // For example, {OLName:"A", Status:-1} gives "OLName=?, Status=?" with arguments ["A",
            // null].
            DbOutlet.saveOutlet(mOutletId, fields.toString(), valuesList.toArray(new Object[valuesList.size()]));
        }
    }

    private void prepareValues(StringBuilder fields, ContentValues values, List<Object> valuesList)
    {
        String prefix = "";
        for (String key : values.keySet())
        {
            Object val = values.get(key);
            if (key.equals("Cust_Id"))
            {
                // Cust_Id sentinels are stored as the string "0" rather than null.
                if (val == null || val.toString().equals("-1") || val.toString().equals("-2") || val.toString().equals("-1.0"))
                    valuesList.add(String.valueOf(0));
                else
                    valuesList.add(val);
            } else if (key.equals("ParentComp_Id"))
            {
                // Only braced strings are kept: "{AB}" stays, while "AB" or a Long becomes null.
                if (!isParentCompValueValid(val)) {
                    valuesList.add(null);
                } else {
                    valuesList.add(val);
                }
            } else if (key.equals("CPCode")) {
                // CPCode skips the sentinel check, so "-1" is stored literally.
                valuesList.add(val);
            } else
            {
                val = checkForNegativeValues(val);
                valuesList.add(val);
            }

            // The prefix is empty for the first key and ", " after it.
            fields.append(prefix);
            prefix = ", ";
            fields.append(key);
            fields.append("=");
            fields.append("?");
        }
    }

    /**
     * True only for a String that starts with "{" and ends with "}", for example "{}".
     */
    private boolean isParentCompValueValid(Object val) {
        boolean result = false;
        if (val != null && val instanceof String) {
            String value = (String) val;
            if (value.startsWith("{") && value.endsWith("}")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Compares string forms, so Integer -1, Long -1, Double -1.0 and String "-1" all map to null,
     * while Double -2.0 ("-2.0") is kept.
     */
    private Object checkForNegativeValues(Object val) {
        return val == null || val.toString().equals("-1") || val.toString().equals("-2") || val.toString().equals("-1.0")
                ? null
                : val;
    }
}
