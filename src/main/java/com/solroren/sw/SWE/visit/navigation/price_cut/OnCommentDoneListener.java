package com.solroren.sw.SWE.visit.navigation.price_cut;

/**
 * Told by the price monitoring comment dialog after it saved a changed comment.
 */
public interface OnCommentDoneListener {
    void onCommentDone();
}
