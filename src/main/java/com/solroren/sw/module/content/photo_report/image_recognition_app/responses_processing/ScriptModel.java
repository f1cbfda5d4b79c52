package com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing;

import android.database.Cursor;

/**
 * One part of a stored script that turns recognition results into questionnaire answers.
 */
public class ScriptModel {
    private final int scriptId;
    private final int partId;
    private final String script;
    private final boolean useTemp;

    /**
     * Columns are read by position: ScriptId, PartId, Script and UseTemp (true only for 1).
     */
    public ScriptModel(Cursor cursor) {
        this.scriptId = cursor.getInt(0);
        this.partId = cursor.getInt(1);
        this.script = cursor.getString(2);
        this.useTemp = cursor.getInt(3) == 1;
    }

    public int getScriptId() {
        return scriptId;
    }

    public int getPartId() {
        return partId;
    }

    public String getScript() {
        return script;
    }

    public boolean useTemp() {
        return useTemp;
    }
}
