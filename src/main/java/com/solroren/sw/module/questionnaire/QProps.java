package com.solroren.sw.module.questionnaire;

/**
 * One questionnaire of DbQList: its document, texts, obligation (EQuestionnaireObligatoryType
 * code), whether a response already falls in the current cycle, and the cycle code.
 */
public class QProps {

    private final String mDocumentId;
    private final String mName;
    private final String mDetails;
    private final int mIsObligatory;
    private final boolean mHasActualResponses;
    private final int mCycle;

    public QProps(String documentId, String name, String details, int isObligatory,
                  boolean hasActualResponses, int cycle) {
        mDocumentId = documentId;
        mName = name;
        mDetails = details;
        mIsObligatory = isObligatory;
        mHasActualResponses = hasActualResponses;
        mCycle = cycle;
    }

    public int getIsObligatory() {
        return mIsObligatory;
    }

    public boolean hasActualResponses() {
        return mHasActualResponses;
    }

    public int getCycle() {
        return mCycle;
    }
}
