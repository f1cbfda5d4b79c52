package com.solroren.sw.SWE.db.units.Pricing;

import java.util.ArrayList;

/**
 * The decline reasons of a contract with the free-text comment.
 */
public class DeclineReasonsList extends ArrayList<DeclineReasonPropertiesStructure> {
    private final long mContractId;
    private String mComment;

    public DeclineReasonsList(long contractId) {
        mContractId = contractId;
    }

    public void setComment(String comment) {
        mComment = comment;
    }
}
