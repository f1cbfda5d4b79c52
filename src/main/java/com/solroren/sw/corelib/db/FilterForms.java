package com.solroren.sw.corelib.db;

/**
 * The forms of a visit that a check rule can point at (tblActivityCheckRules.FormFilter). The ids
 * must equal the FormFilter values the server sends: 1 is ordering, also taken for a rule with no
 * form; 4, 7 and 9 are the merchandising general, equipment and production forms.
 */
public enum FilterForms {
    Ordering(1),
    OrderTotal(2),
    DocumentsList(3),
    Merchandising_General(4),
    PreOrder(5),
    PreOrderTotal(6),
    Merchandising_Equipment(7),
    PriseCut(8),
    Merchandising_Production(9),
    OrderingBP(10),
    Merchandising_StandartsList(11),
    Merchandising_Mandatory_Questionnaire(12);

    public final int mFormId;

    FilterForms(int formId) {
        mFormId = formId;
    }

    /**
     * The form with the id, or null.
     */
    public static FilterForms getFormById(int formId) {
        for (FilterForms form : values())
            if (form.mFormId == formId)
                return form;
        return null;
    }
}
