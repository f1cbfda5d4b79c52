/*
 * Grades how strongly a custom field must be filled: 0 not required, 1 recommended, 2 required.
 */
package com.solroren.sw.SWE.outlet_editor.customfields;

public enum  LevelRequiredFields {
    notRequiredField(0),
    recommendedField(1),
    requiredField(2);

    private int requiredLevel;

    LevelRequiredFields(int requiredLevel){
        this.requiredLevel = requiredLevel;
    }

    public int getLevel() {
        return requiredLevel;
    }

}
