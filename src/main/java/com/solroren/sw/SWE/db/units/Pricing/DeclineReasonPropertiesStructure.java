package com.solroren.sw.SWE.db.units.Pricing;

/**
 * A reason to decline taking part in a contract, checked or not for the contract.
 */
public class DeclineReasonPropertiesStructure {
    public final long contractId;
    public final int reasonId;
    public final String name;
    public boolean isChecked;

    public DeclineReasonPropertiesStructure(long contractId, int reasonId, String name) {
        this.contractId = contractId;
        this.reasonId = reasonId;
        this.name = name;
    }
}
