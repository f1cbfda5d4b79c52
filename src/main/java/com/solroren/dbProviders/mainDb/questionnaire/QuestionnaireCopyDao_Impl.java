/*
 * Runs a caller-built query and maps each row into a QuestionnaireCopyModel with section id, name,
 * repeat block id and step number, returned as a read-only list. Like the other DAOs, it rejects
 * text still holding a :name: token and resolves column indices once before looping. It also
 * closes the cursor in finally.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class QuestionnaireCopyDao_Impl extends QuestionnaireCopyDao {
  @Override
  public List<QuestionnaireCopyModel> getVisitedSectionsForCopy(String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final Cursor base = MainDbProvider.query(query);
    try {
      final List<QuestionnaireCopyModel> listResult = new ArrayList<QuestionnaireCopyModel>();
      final String[] columnNames = base.getColumnNames();
      final int val_sectionId = MainDbProvider.getColumnIndex(columnNames, "Section_Id");
      final int val_name = MainDbProvider.getColumnIndex(columnNames, "Name");
      final int val_repeatBlockId = MainDbProvider.getColumnIndex(columnNames, "repeatBlockId");
      final int val_stepNumber = MainDbProvider.getColumnIndex(columnNames, "stepNumber");
      while (base.moveToNext()) {
        final QuestionnaireCopyModel item = new QuestionnaireCopyModel();
        // Ids are kept as strings and may be null, whereas stepNumber below is read as a plain int
        // with no null check.
        item.sectionId = base.isNull(val_sectionId) ? null : base.getString(val_sectionId);
        item.name = base.isNull(val_name) ? null : base.getString(val_name);
        item.repeatBlockId = base.isNull(val_repeatBlockId) ? null : base.getString(val_repeatBlockId);
        item.stepNumber = base.getInt(val_stepNumber);
        listResult.add(item);
      }
      return Collections.unmodifiableList(listResult);
    } finally {
      if (base != null) {
        base.close();
      }
    }
  }
}
