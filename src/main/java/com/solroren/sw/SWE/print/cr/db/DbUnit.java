package com.solroren.sw.SWE.print.cr.db;

import com.solroren.dbProviders.mainDb.SWE.payment.PrintModel;
import com.solroren.dbProviders.mainDb.SWE.payment.PrintDao;
import com.solroren.sw.SWE.payment.PaymentType;

import java.util.List;

/**
 * Lines of the fiscal receipt of a payment: the products of the partial payment table with the
 * quantity the payment covers (all the remaining one when it is full).
 */
public class DbUnit {

    private static final String sGET_PROD_TO_PRINT_QUERY = "SELECT Product_Id, ProductName name, Price price, [qty] qty, " +
            "round((round(BasePrice*(1+VAT/100),2)-Price)*[qty],2) totalDiscAmount, VAT " +
            "FROM tmpPartialPaymentDetails WHERE [qty]<>0 ORDER BY rowid";

    private DbUnit() {
    }

    public static List<PrintModel> getProdToPrint(PaymentType type) {
        return PrintDao.get().getProdToPrint(sGET_PROD_TO_PRINT_QUERY
                .replace("[qty]", type == PaymentType.FULL ? "Ordered" : "Product_qty"));
    }
}
