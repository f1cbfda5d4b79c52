/*
 * Returns the short currency name linked to the country record.
 */
package com.solroren.sw.SWE.db.units;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Класс для получения некоторой информации о стране.
 */

public class DbCountryInfo {

	/**
	 * LIMIT 1 keeps only the first matching country and currency pair.
	 */
	private static final String sCURRENCY_NAME_QUERY = "SELECT CurrencyShortName " +
			"FROM tblCountry o, tblCurrencies u " +
			"WHERE o.CurrencyID=u.CurrencyID LIMIT 1";

	private DbCountryInfo() {
	}

	public static String getCurrencyName() {
		return MainDbProvider.queryForString(sCURRENCY_NAME_QUERY);
	}
}
