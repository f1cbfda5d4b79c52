/*
 * Loads the past visit card dates of one customer for display. getVisitsDates fills a SQL template
 * and hands it to VisitsDatesDao, then rewrites each returned cardDate from year-month-day to
 * day-month-two-digit-year through formatDate and the two format factories.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.VisitsDatesDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.VisitsDatesModel;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class DbVisitsDates {

    private final static Logger LOG = Logger.getLogger(DbVisitsDates.class);

    /**
     * Skips the card that has Edit 1. If no such card exists, the subquery gives NULL, so no row
     * passes. Sorting uses the card's date joined with its begin time, newest first, and the
     * SAVE_VISIT_HISTORY preference caps the row count.
     */
    private static final String SQL_GET_CUSTOMER_CARD_DATES =
            "SELECT date(OLCardDate) CardDate," +
            "  date(OLCardDate)|| time(BeginTime)TimeStamp" +
            " FROM tblOutletCardH " +
            " WHERE OL_Id = '[olId]'" +
            " AND OLCard_Id<>(SELECT chin.OLCard_Id FROM tblOutletCardH chin WHERE chin.Edit=1)" +
            " ORDER BY TimeStamp DESC LIMIT [SaveVisitHistory]";

    public static List<VisitsDatesModel> getVisitsDates(String customerId) {
        // the customer id is placed inside a quoted literal, so its quotes are doubled
        String query = SQL_GET_CUSTOMER_CARD_DATES
                .replace("[olId]", customerId.replace("'", "''"))
                .replace("[SaveVisitHistory]", UserPrefs.getObj().SAVE_VISIT_HISTORY.get());
        List<VisitsDatesModel> list = VisitsDatesDao.get().getVisitsDatesList(query);
        for (VisitsDatesModel model : list) {
            // A date that fails to parse is logged and left in its original text, so one bad row
            // does not stop the rest.
            try {
                String newDate = formatDate(model.cardDate);
                model.cardDate = newDate;
            } catch (ParseException e) {
                LOG.error(e);
            }
        }
        return list;
    }

    private static String formatDate(String oldDate) throws ParseException {
        Date dateStr = getFormatFrom().parse(oldDate);
        return getFormatTo().format(dateStr);
    }

    /**
     * A fresh formatter per call keeps any SimpleDateFormat from being shared between threads.
     * Locale.US keeps the digits and parsing independent of the device locale.
     */
    private static SimpleDateFormat getFormatFrom() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    private static SimpleDateFormat getFormatTo() {
        return new SimpleDateFormat("dd-MM-yy", Locale.US);
    }
}
