package com.solroren.sw.SWE.db.units;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Document (order) types and their flags.
 */
public class DbOrderTypes {

    private DbOrderTypes() {
    }

    public static boolean isReturn(int orderType) {
        return MainDbProvider.queryForInt(0, "SELECT ifnull(IsReturn,0) FROM tblOrderTypes WHERE OrderType=?", orderType) != 0;
    }

    public static boolean isBonus(int orderType) {
        return MainDbProvider.queryForInt(0, "SELECT ifnull(IsBonus,0) FROM tblOrderTypes WHERE OrderType=?", orderType) != 0;
    }

    /**
     * Whether the documents of the pay form are ordered in quants.
     */
    public static boolean useQuants(int payformId) {
        return MainDbProvider.queryForInt(0, "SELECT ifnull(t.IsQuant,0) FROM tblPayForms pf, tblOrderTypes t " +
                "WHERE pf.PayForm_Id=? AND pf.OrderType=t.OrderType", payformId) != 0;
    }

    public static int getOrderTypesByPayform(int payformId) {
        return MainDbProvider.queryForInt(-1, "SELECT OrderType FROM tblPayForms WHERE PayForm_Id=?", payformId);
    }

    /**
     * The order type of the pay form; a pay form type the pay form does not serve gives -1.
     */
    public static int getOrderTypesByPayform(int payformId, Integer payFormType) {
        if (payFormType == null)
            return getOrderTypesByPayform(payformId);
        return MainDbProvider.queryForInt(-1, "SELECT pf.OrderType FROM tblPayForms pf WHERE pf.PayForm_Id=? " +
                "AND (pf.PayFormType=? OR EXISTS(SELECT 1 FROM tblPayFormsByTypes t WHERE t.PayForm_Id=pf.PayForm_Id AND t.PayFormType=?))",
                payformId, payFormType, payFormType);
    }
}
