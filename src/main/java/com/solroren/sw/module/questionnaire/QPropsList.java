package com.solroren.sw.module.questionnaire;

import java.util.ArrayList;

/**
 * The questionnaires read by DbQList, in query order.
 */
public class QPropsList extends ArrayList<QProps> {
}
