/*
 * Turns the rows of SQL that callers pass in against the main database into filter entity objects,
 * with one method per entity type. Each method first refuses SQL that still holds a colon-wrapped
 * placeholder. It then runs the SQL through MainDbProvider.query and finds each needed column's
 * index by name. Most methods return a lazy ResultSet: its local iterator maps the row under a
 * shared cursor and then steps that cursor forward, so the cursor stays open until the caller
 * closes the ResultSet. The single-row methods map only the first row inside try-with-resources
 * and return null when there is no row, while getCustomFilterModels copies every row into an
 * unmodifiable list before its cursor closes.
 */
package com.solroren.dbProviders.mainDb.filters;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.bautechnic.ProductFiltersMLValueEntity;
import com.solroren.dbProviders.mainDb.filters.customFilters.CustomFilterModel;
import com.solroren.dbProviders.mainDb.filters.customFilters.FavoriteFilterEntity;
import com.solroren.dbProviders.mainDb.filters.local_pos.LocalPosFiltersMLValueEntity;
import com.solroren.dbProviders.mainDb.filters.treeAdapter.ProductFiltersTreeListValueEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The class declares no fields, so each call works only from its sql argument and MainDbProvider,
 * and calls share no state with each other.
 */
final class FiltersDao_Impl extends FiltersDao {

	/**
	 * Returns a lazy view over the rows of sql and reads no row here. The caller owns the returned
	 * ResultSet and must close it to release the cursor, whether or not it iterates to the end.
	 */
	@Override
	public ResultSet<com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity> getEquipmentFilterEntitys(final String sql) {
		// matches tests the whole string, so SQL is refused if it holds a colon, a letter, at
		// least one more word character, then a colon. For example ":OutletId:" is refused, while
		// ":x:" passes because \w+ needs a second character after the letter. The check runs
		// before any query, so refused SQL opens no cursor.
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		// The local iterator class and the returned ResultSet both capture this one cursor, so
		// they share its position and its open or closed state.
		Cursor cursor = MainDbProvider.query(sql);
		
		// Moving to the first row lets hasNext test isAfterLast without moving. With zero rows the
		// cursor reports after-last, so iteration yields nothing.
		cursor.moveToFirst();
		
		// Keeps no row position of its own. Each next() maps the cursor's current row and then
		// advances it, so every instance made from one ResultSet walks the same cursor.
		class EquipmentFilterIterator implements Iterator<com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity> {
			
			/**
			 * Resolves the column indices once, so per-row reads do no name lookups. The names
			 * here are the aliases the SQL must produce: GroupId feeds mTypeId and TypeId feeds
			 * mModelId, in that crossed order.
			 */
			public EquipmentFilterIterator() {
				listCol = cursor.getColumnNames();
				idx_mTypeId = MainDbProvider.getColumnIndex(listCol, "GroupId");
				idx_mModelId = MainDbProvider.getColumnIndex(listCol, "TypeId");
				idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
				idx_mMembersCount = MainDbProvider.getColumnIndex(listCol, "MembersCount");
				idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
			}

			/**
			 * Column names and the indices resolved from them, fixed for the life of this
			 * iterator.
			 */
			private String[] listCol;
			private int idx_mTypeId;
			private int idx_mModelId;
			private int idx_mName;
			private int idx_mMembersCount;
			private int idx_mLevel;

			/**
			 * Only reads cursor state, so calling it repeatedly never skips a row.
			 */
			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			/**
			 * Does not check hasNext itself, so callers must call hasNext first. Only Name is
			 * null-checked and becomes null for a NULL column; the numeric columns have no such
			 * check.
			 */
			@Override
			public com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity next() {
				com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity obj = new com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity();
				obj.mTypeId = cursor.getLong(idx_mTypeId);
				obj.mModelId = cursor.getLong(idx_mModelId);
				obj.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				obj.mMembersCount = cursor.getInt(idx_mMembersCount);
				obj.mLevel = cursor.getInt(idx_mLevel);
				// Advancing after the reads, not before, is what makes the first call return the
				// row that the earlier moveToFirst chose.
				cursor.moveToNext();
				return obj;
			}
		};
		
		// iterator() builds a new iterator but never rewinds the cursor. A second pass continues
		// where the first one stopped, and after a full pass it yields nothing.
		return new ResultSet<com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity>() {
			@Override
			public Iterator<com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity> iterator() {
				return new EquipmentFilterIterator();
			}

			@Override
			public void close() {
				// The isClosed guard makes a repeated close call do nothing further.
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Same lazy cursor pattern as the equipment query, but both ids are read with getInt instead
	 * of getLong.
	 */
	@Override
	public ResultSet<com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity> getOutletTerClassValueModels(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class OutletTerClassIterator implements Iterator<com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity> {
			
			/**
			 * Expects the aliases TypeId, SubTypeId, Name, ChildCount and Lvl. The level column is
			 * named Lvl here, not Level as in the equipment queries.
			 */
			public OutletTerClassIterator() {
				listCol = cursor.getColumnNames();
				idx_mTypeId = MainDbProvider.getColumnIndex(listCol, "TypeId");
				idx_mSubTypeId = MainDbProvider.getColumnIndex(listCol, "SubTypeId");
				idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
				idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
				idx_mLvl = MainDbProvider.getColumnIndex(listCol, "Lvl");
			}

			private String[] listCol;
			private int idx_mTypeId;
			private int idx_mSubTypeId;
			private int idx_mName;
			private int idx_mChildCount;
			private int idx_mLvl;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity next() {
				com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity obj = new com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity();
				// The int ids, child count and level have no null check; only Name is
				// null-checked.
				obj.mTypeId = cursor.getInt(idx_mTypeId);
				obj.mSubTypeId = cursor.getInt(idx_mSubTypeId);
				obj.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				obj.mChildCount = cursor.getInt(idx_mChildCount);
				obj.mLvl = cursor.getInt(idx_mLvl);
				// Stepping after mapping keeps hasNext accurate for the row that follows.
				cursor.moveToNext();
				return obj;
			}
		};
		
		// Iterators from this ResultSet share the cursor and never rewind it, so take one pass per
		// ResultSet.
		return new ResultSet<com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity>() {
			@Override
			public Iterator<com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity> iterator() {
				return new OutletTerClassIterator();
			}

			@Override
			public void close() {
				// Closing is the caller's job; the guard lets the call repeat without error.
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Single-row version of the territory-class mapping, with the same column aliases. The cursor
	 * lives only inside try-with-resources, so it closes on return and on exception, and the
	 * caller has nothing to close.
	 */
	@Override
	public com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity getOutletTerClassValueModel(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		
		try (Cursor cursor = MainDbProvider.query(sql)) {
			
			// A false moveToFirst means zero rows and gives null. With several rows only the first
			// is mapped and the rest are ignored.
			if (cursor.moveToFirst()) {
				// Index lookups happen only once a row is known to exist, so an empty result skips
				// them.
				final String[] listCol = cursor.getColumnNames();
				final int idx_mTypeId = MainDbProvider.getColumnIndex(listCol, "TypeId");
				final int idx_mSubTypeId = MainDbProvider.getColumnIndex(listCol, "SubTypeId");
				final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
				final int idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
				final int idx_mLvl = MainDbProvider.getColumnIndex(listCol, "Lvl");
				
				com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity obj = new com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity();
				obj.mTypeId = cursor.getInt(idx_mTypeId);
				obj.mSubTypeId = cursor.getInt(idx_mSubTypeId);
				obj.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				obj.mChildCount = cursor.getInt(idx_mChildCount);
				obj.mLvl = cursor.getInt(idx_mLvl);
				return obj;
			} else {
				// Null, not an empty entity, signals that no row was found, so callers must check
				// for it.
				return null;
			}
		}
	}

	/**
	 * Lazy reader for the equipment filter values. Three long ids, from CategoryId, GroupId and
	 * TypeId, go into mCategory, mGroup and mType, along with name, member count and level.
	 */
	@Override
	public ResultSet<com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity> getEquipmentFilterValueModels(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		// Puts the cursor on row 0 before any iterator exists. The iterator's constructor does not
		// move it.
		cursor.moveToFirst();
		
		class EquipmentFilterValueIterator implements Iterator<com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity> {
			
			/**
			 * The aliases map straight onto same-named fields here; the crossed GroupId/TypeId
			 * order of the equipment query does not apply.
			 */
			public EquipmentFilterValueIterator() {
				listCol = cursor.getColumnNames();
				idx_mCategory = MainDbProvider.getColumnIndex(listCol, "CategoryId");
				idx_mGroup = MainDbProvider.getColumnIndex(listCol, "GroupId");
				idx_mType = MainDbProvider.getColumnIndex(listCol, "TypeId");
				idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
				idx_mMembersCount = MainDbProvider.getColumnIndex(listCol, "MembersCount");
				idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
			}

			private String[] listCol;
			private int idx_mCategory;
			private int idx_mGroup;
			private int idx_mType;
			private int idx_mName;
			private int idx_mMembersCount;
			private int idx_mLevel;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity next() {
				com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity obj = new com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity();
				// The id columns are read as long without a null check, so the SQL must supply a
				// value for every id.
				obj.mCategory = cursor.getLong(idx_mCategory);
				obj.mGroup = cursor.getLong(idx_mGroup);
				obj.mType = cursor.getLong(idx_mType);
				obj.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				obj.mMembersCount = cursor.getInt(idx_mMembersCount);
				obj.mLevel = cursor.getInt(idx_mLevel);
				// Advances so that the following hasNext reflects the row after the one just
				// returned.
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity>() {
			@Override
			public Iterator<com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity> iterator() {
				return new EquipmentFilterValueIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Lazy reader for outlet groups, using the lowercase aliases children, level and parrent. The
	 * id is text and may be null, while the parent is read as a plain int.
	 */
	@Override
	public ResultSet<com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity> getOutletGroupValueModels(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class OutletGroupIterator implements Iterator<com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity> {
			
			/**
			 * The lowercase alias spellings differ from the capitalized ones used by
			 * getOutletGroupValueModel2s, so SQL written for one method will not suit the other.
			 */
			public OutletGroupIterator() {
				listCol = cursor.getColumnNames();
				idx_mId = MainDbProvider.getColumnIndex(listCol, "Id");
				idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
				idx_mChildren = MainDbProvider.getColumnIndex(listCol, "children");
				idx_mLevel = MainDbProvider.getColumnIndex(listCol, "level");
				idx_mParrent = MainDbProvider.getColumnIndex(listCol, "parrent");
			}

			private String[] listCol;
			private int idx_mId;
			private int idx_mName;
			private int idx_mChildren;
			private int idx_mLevel;
			private int idx_mParrent;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity next() {
				com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity obj = new com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity();
				// Id is null-checked text, whereas children, level and parrent go straight to ints
				// with no null check.
				obj.mId = cursor.isNull(idx_mId) ? null : cursor.getString(idx_mId);
				obj.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				obj.mChildren = cursor.getInt(idx_mChildren);
				obj.mLevel = cursor.getInt(idx_mLevel);
				obj.mParrent = cursor.getInt(idx_mParrent);
				// The cursor moves only here, once per returned entity.
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity>() {
			@Override
			public Iterator<com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity> iterator() {
				return new OutletGroupIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Second outlet-group reader. It uses the capitalized aliases Children, Level and Parent, adds
	 * OutletGroup and OutletType, keeps Children as a nullable Integer and reads Parent as text.
	 */
	@Override
	public ResultSet<com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2> getOutletGroupValueModel2s(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class OutletGroupIterator2 implements Iterator<com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2> {
			
			/**
			 * Seven columns are resolved here, two more than getOutletGroupValueModels needs, and
			 * all seven must be present in the SQL's result.
			 */
			public OutletGroupIterator2() {
				listCol = cursor.getColumnNames();
				idx_mId = MainDbProvider.getColumnIndex(listCol, "Id");
				idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
				idx_mChildren = MainDbProvider.getColumnIndex(listCol, "Children");
				idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
				idx_mParrent = MainDbProvider.getColumnIndex(listCol, "Parent");
				idx_mGroup = MainDbProvider.getColumnIndex(listCol, "OutletGroup");
				idx_mType = MainDbProvider.getColumnIndex(listCol, "OutletType");
			}

			private String[] listCol;
			private int idx_mId;
			private int idx_mName;
			private int idx_mChildren;
			private int idx_mLevel;
			private int idx_mParrent;
			private int idx_mGroup;
			private int idx_mType;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2 next() {
				com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2 obj = new com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2();
				obj.mId = cursor.isNull(idx_mId) ? null : cursor.getString(idx_mId);
				obj.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				// A NULL Children becomes null rather than 0; for example NULL gives null and 3
				// gives Integer 3.
				obj.mChildren = cursor.isNull(idx_mChildren) ? null : (Integer) cursor.getInt(idx_mChildren);
				obj.mLevel = cursor.getInt(idx_mLevel);
				// Parent is nullable text here, unlike the int parrent of the first outlet-group
				// reader.
				obj.mParrent = cursor.isNull(idx_mParrent) ? null : cursor.getString(idx_mParrent);
				// Group and type are plain ints without a null check.
				obj.mGroup = cursor.getInt(idx_mGroup);
				obj.mType = cursor.getInt(idx_mType);
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2>() {
			@Override
			public Iterator<com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2> iterator() {
				return new OutletGroupIterator2();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Lazy reader for geography values. The aliases GeographyName and GeographyId feed mName and
	 * mGuid, and ParentId is kept as nullable text.
	 */
	@Override
	public ResultSet<GeographyValueEntity> getGeographyValueModels(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class GeographyIterator implements Iterator<GeographyValueEntity> {
			
			/**
			 * GeographyName and GeographyId are the aliases looked up; the fields they feed are
			 * named differently.
			 */
			public GeographyIterator() {
				listCol = cursor.getColumnNames();
				idx_mName = MainDbProvider.getColumnIndex(listCol, "GeographyName");
				idx_mGuid = MainDbProvider.getColumnIndex(listCol, "GeographyId");
				idx_mParentId = MainDbProvider.getColumnIndex(listCol, "ParentId");
				idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
				idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
			}

			private String[] listCol;
			private int idx_mName;
			private int idx_mGuid;
			private int idx_mParentId;
			private int idx_mChildCount;
			private int idx_mLevel;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public GeographyValueEntity next() {
				GeographyValueEntity obj = new GeographyValueEntity();
				obj.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				// The id and parent id are read as text, so rows can link by string ids, and a
				// NULL parent gives null.
				obj.mGuid = cursor.isNull(idx_mGuid) ? null : cursor.getString(idx_mGuid);
				obj.mParentId = cursor.isNull(idx_mParentId) ? null : cursor.getString(idx_mParentId);
				// Child count and level are plain ints, read without a null check.
				obj.mChildCount = cursor.getInt(idx_mChildCount);
				obj.mLevel = cursor.getInt(idx_mLevel);
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<GeographyValueEntity>() {
			@Override
			public Iterator<GeographyValueEntity> iterator() {
				return new GeographyIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Lazy reader for plain list items: an int FilterIntId and the nullable text columns
	 * FilterStringId and FilterValue.
	 */
	@Override
	public ResultSet<ListItemValueEntity> getListItemValueModels(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class ListItemValueIterator implements Iterator<ListItemValueEntity> {
			
			/**
			 * Three aliases are looked up; the coloured variant below adds FilterIsColored to
			 * these same three.
			 */
			public ListItemValueIterator() {
				listCol = cursor.getColumnNames();
				idx_filterIntId = MainDbProvider.getColumnIndex(listCol, "FilterIntId");
				idx_filterStringId = MainDbProvider.getColumnIndex(listCol, "FilterStringId");
				idx_filterValue = MainDbProvider.getColumnIndex(listCol, "FilterValue");
			}

			private String[] listCol;
			private int idx_filterIntId;
			private int idx_filterStringId;
			private int idx_filterValue;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public ListItemValueEntity next() {
				ListItemValueEntity obj = new ListItemValueEntity();
				// FilterIntId has no null check, while both text columns become null for NULL.
				obj.filterIntId = cursor.getInt(idx_filterIntId);
				obj.filterStringId = cursor.isNull(idx_filterStringId) ? null : cursor.getString(idx_filterStringId);
				obj.filterValue = cursor.isNull(idx_filterValue) ? null : cursor.getString(idx_filterValue);
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<ListItemValueEntity>() {
			@Override
			public Iterator<ListItemValueEntity> iterator() {
				return new ListItemValueIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Same as getListItemValueModels plus a FilterIsColored flag, which is turned into a boolean.
	 */
	@Override
	public ResultSet<ListItemValueEntityColored> getListItemValueModelColoreds(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class ListItemValueColoredIterator implements Iterator<ListItemValueEntityColored> {
			
			public ListItemValueColoredIterator() {
				listCol = cursor.getColumnNames();
				// FilterIsColored must be in the SQL's result alongside the three plain list-item
				// columns.
				idx_filterIsColored = MainDbProvider.getColumnIndex(listCol, "FilterIsColored");
				idx_filterIntId = MainDbProvider.getColumnIndex(listCol, "FilterIntId");
				idx_filterStringId = MainDbProvider.getColumnIndex(listCol, "FilterStringId");
				idx_filterValue = MainDbProvider.getColumnIndex(listCol, "FilterValue");
			}

			private String[] listCol;
			private int idx_filterIsColored;
			private int idx_filterIntId;
			private int idx_filterStringId;
			private int idx_filterValue;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public ListItemValueEntityColored next() {
				ListItemValueEntityColored obj = new ListItemValueEntityColored();
				// Any nonzero value counts as true: 1 gives true, 0 gives false, and 5 also gives
				// true.
				obj.filterIsColored = cursor.getLong(idx_filterIsColored) != 0;
				obj.filterIntId = cursor.getInt(idx_filterIntId);
				obj.filterStringId = cursor.isNull(idx_filterStringId) ? null : cursor.getString(idx_filterStringId);
				obj.filterValue = cursor.isNull(idx_filterValue) ? null : cursor.getString(idx_filterValue);
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<ListItemValueEntityColored>() {
			@Override
			public Iterator<ListItemValueEntityColored> iterator() {
				return new ListItemValueColoredIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Lazy reader for investment classifications. InvestmentClassificationId feeds mGuid, and
	 * there is no level column.
	 */
	@Override
	public ResultSet<com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity> getClassificationValueEntitys(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class ClassificationValueIterator implements Iterator<com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity> {
			
			public ClassificationValueIterator() {
				listCol = cursor.getColumnNames();
				// Four aliases are resolved: the id, Name, ParentId and ChildCount.
				idx_mGuid = MainDbProvider.getColumnIndex(listCol, "InvestmentClassificationId");
				idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
				idx_mParentId = MainDbProvider.getColumnIndex(listCol, "ParentId");
				idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
			}

			private String[] listCol;
			private int idx_mGuid;
			private int idx_mName;
			private int idx_mParentId;
			private int idx_mChildCount;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity next() {
				com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity obj = new com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity();
				// The id and parent id are nullable text, so a root row with a NULL ParentId gets
				// a null mParentId.
				obj.mGuid = cursor.isNull(idx_mGuid) ? null : cursor.getString(idx_mGuid);
				obj.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				obj.mParentId = cursor.isNull(idx_mParentId) ? null : cursor.getString(idx_mParentId);
				// ChildCount is the only numeric column and has no null check.
				obj.mChildCount = cursor.getInt(idx_mChildCount);
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity>() {
			@Override
			public Iterator<com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity> iterator() {
				return new ClassificationValueIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Lazy reader for org-structure nodes: text id and parent id, int level and child count, and a
	 * Delegated flag.
	 */
	@Override
	public ResultSet<com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity> getOrgStrValueEntitys(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class OrgStrValueIterator implements Iterator<com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity> {
			
			public OrgStrValueIterator() {
				listCol = cursor.getColumnNames();
				idx_mId = MainDbProvider.getColumnIndex(listCol, "Id");
				idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
				idx_mParentId = MainDbProvider.getColumnIndex(listCol, "ParentId");
				idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
				idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
				// The column alias is Delegated, while the field it feeds is mIsDelegated.
				idx_mIsDelegated = MainDbProvider.getColumnIndex(listCol, "Delegated");
			}

			private String[] listCol;
			private int idx_mId;
			private int idx_mName;
			private int idx_mParentId;
			private int idx_mLevel;
			private int idx_mChildCount;
			private int idx_mIsDelegated;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity next() {
				com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity obj = new com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity();
				obj.mId = cursor.isNull(idx_mId) ? null : cursor.getString(idx_mId);
				obj.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				obj.mParentId = cursor.isNull(idx_mParentId) ? null : cursor.getString(idx_mParentId);
				obj.mLevel = cursor.getInt(idx_mLevel);
				obj.mChildCount = cursor.getInt(idx_mChildCount);
				// Nonzero means delegated: 1 gives true and 0 gives false.
				obj.mIsDelegated = cursor.getLong(idx_mIsDelegated) != 0;
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity>() {
			@Override
			public Iterator<com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity> iterator() {
				return new OrgStrValueIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Lazy reader using the same lowercase aliases children, level and parrent as
	 * getOutletGroupValueModels, but here the id is read as an int, not as text.
	 */
	@Override
	public ResultSet<com.solroren.dbProviders.mainDb.filters.outlets.OutletAltClassificationValueEntity> getOutletAltClassificationValueEntitys(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class OutletAltClassificationIterator implements Iterator<com.solroren.dbProviders.mainDb.filters.outlets.OutletAltClassificationValueEntity> {
			
			public OutletAltClassificationIterator() {
				listCol = cursor.getColumnNames();
				// The lookup names match the first outlet-group reader exactly, so the same SQL
				// shape can serve both readers.
				idx_id = MainDbProvider.getColumnIndex(listCol, "Id");
				idx_name = MainDbProvider.getColumnIndex(listCol, "Name");
				idx_childrenCount = MainDbProvider.getColumnIndex(listCol, "children");
				idx_level = MainDbProvider.getColumnIndex(listCol, "level");
				idx_parrent = MainDbProvider.getColumnIndex(listCol, "parrent");
			}

			private String[] listCol;
			private int idx_id;
			private int idx_name;
			private int idx_childrenCount;
			private int idx_level;
			private int idx_parrent;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public com.solroren.dbProviders.mainDb.filters.outlets.OutletAltClassificationValueEntity next() {
				com.solroren.dbProviders.mainDb.filters.outlets.OutletAltClassificationValueEntity obj = new com.solroren.dbProviders.mainDb.filters.outlets.OutletAltClassificationValueEntity();
				// Id, children count, level and parrent are all plain ints with no null check;
				// only name is null-checked.
				obj.id = cursor.getInt(idx_id);
				obj.name = cursor.isNull(idx_name) ? null : cursor.getString(idx_name);
				obj.childrenCount = cursor.getInt(idx_childrenCount);
				obj.level = cursor.getInt(idx_level);
				obj.parrent = cursor.getInt(idx_parrent);
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<com.solroren.dbProviders.mainDb.filters.outlets.OutletAltClassificationValueEntity>() {
			@Override
			public Iterator<com.solroren.dbProviders.mainDb.filters.outlets.OutletAltClassificationValueEntity> iterator() {
				return new OutletAltClassificationIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Lazy reader for entries with integer ids. KLADR_ID, KLADR_Name and Parent_ID feed the id,
	 * name and nullable parent.
	 */
	@Override
	public ResultSet<com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity> getKladrValueEntitys(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class KladrValueIterator implements Iterator<com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity> {
			
			public KladrValueIterator() {
				listCol = cursor.getColumnNames();
				// The aliases are KLADR_ID, KLADR_Name and Parent_ID, along with ChildCount and
				// Level.
				idx_mId = MainDbProvider.getColumnIndex(listCol, "KLADR_ID");
				idx_mName = MainDbProvider.getColumnIndex(listCol, "KLADR_Name");
				idx_mParentId = MainDbProvider.getColumnIndex(listCol, "Parent_ID");
				idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
				idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
			}

			private String[] listCol;
			private int idx_mId;
			private int idx_mName;
			private int idx_mParentId;
			private int idx_mChildCount;
			private int idx_mLevel;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity next() {
				com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity obj = new com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity();
				obj.mId = cursor.getInt(idx_mId);
				obj.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				// A NULL Parent_ID gives null, so top-level rows are told apart from a parent id
				// of 0; for example NULL gives null and 12 gives Integer 12.
				obj.mParentId = cursor.isNull(idx_mParentId) ? null : (Integer) cursor.getInt(idx_mParentId);
				obj.mChildCount = cursor.getInt(idx_mChildCount);
				obj.mLevel = cursor.getInt(idx_mLevel);
				// Advancing once per call keeps rows and returned entities one-to-one.
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity>() {
			@Override
			public Iterator<com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity> iterator() {
				return new KladrValueIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Single-row version of the reader above, with the same aliases. It returns null when nothing
	 * matches and closes its cursor before returning.
	 */
	@Override
	public com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity getKladrValueEntity(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		
		try (Cursor cursor = MainDbProvider.query(sql)) {
			
			// With several rows only the first is mapped; add ordering or a limit in the SQL if a
			// particular row is wanted.
			if (cursor.moveToFirst()) {
				final String[] listCol = cursor.getColumnNames();
				final int idx_mId = MainDbProvider.getColumnIndex(listCol, "KLADR_ID");
				final int idx_mName = MainDbProvider.getColumnIndex(listCol, "KLADR_Name");
				final int idx_mParentId = MainDbProvider.getColumnIndex(listCol, "Parent_ID");
				final int idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
				final int idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
				
				com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity obj = new com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity();
				obj.mId = cursor.getInt(idx_mId);
				obj.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				// Same nullable parent rule as the lazy reader: NULL gives null, and any other
				// value is boxed.
				obj.mParentId = cursor.isNull(idx_mParentId) ? null : (Integer) cursor.getInt(idx_mParentId);
				obj.mChildCount = cursor.getInt(idx_mChildCount);
				obj.mLevel = cursor.getInt(idx_mLevel);
				return obj;
			} else {
				return null;
			}
		}
	}

	/**
	 * Lazy reader for local POS filter levels: three long ids, from POSCategory_ID, POSGroup_Id
	 * and POSType_Id, plus level name, member count and Lvl.
	 */
	@Override
	public ResultSet<LocalPosFiltersMLValueEntity> getLocalPosFiltersMLValueEntitys(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class LocalPosFiltersMLValueIterator implements Iterator<LocalPosFiltersMLValueEntity> {
			
			public LocalPosFiltersMLValueIterator() {
				listCol = cursor.getColumnNames();
				// The alias spellings must match exactly as written: POSCategory_ID ends in
				// upper-case ID, while the other two end in Id.
				idx_categoryId = MainDbProvider.getColumnIndex(listCol, "POSCategory_ID");
				idx_groupId = MainDbProvider.getColumnIndex(listCol, "POSGroup_Id");
				idx_typeId = MainDbProvider.getColumnIndex(listCol, "POSType_Id");
				idx_levelName = MainDbProvider.getColumnIndex(listCol, "LevelName");
				idx_membersCount = MainDbProvider.getColumnIndex(listCol, "MembersCount");
				idx_lvl = MainDbProvider.getColumnIndex(listCol, "Lvl");
			}

			private String[] listCol;
			private int idx_categoryId;
			private int idx_groupId;
			private int idx_typeId;
			private int idx_levelName;
			private int idx_membersCount;
			private int idx_lvl;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public LocalPosFiltersMLValueEntity next() {
				LocalPosFiltersMLValueEntity obj = new LocalPosFiltersMLValueEntity();
				// The ids are read as long without a null check.
				obj.categoryId = cursor.getLong(idx_categoryId);
				obj.groupId = cursor.getLong(idx_groupId);
				obj.typeId = cursor.getLong(idx_typeId);
				obj.levelName = cursor.isNull(idx_levelName) ? null : cursor.getString(idx_levelName);
				obj.membersCount = cursor.getInt(idx_membersCount);
				obj.lvl = cursor.getInt(idx_lvl);
				cursor.moveToNext();
				return obj;
			}
		};
		
		// One pass per ResultSet, and the caller closes it when done.
		return new ResultSet<LocalPosFiltersMLValueEntity>() {
			@Override
			public Iterator<LocalPosFiltersMLValueEntity> iterator() {
				return new LocalPosFiltersMLValueIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Lazy reader using lowercase aliases id, parent, name and childs. Id and parent are nullable
	 * text, and childs is an int.
	 */
	@Override
	public ResultSet<com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity> getPCTValueEntitys(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class PCTValueIterator implements Iterator<com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity> {
			
			public PCTValueIterator() {
				listCol = cursor.getColumnNames();
				// The parent column is looked up as parent but stored in parentId.
				idx_id = MainDbProvider.getColumnIndex(listCol, "id");
				idx_parentId = MainDbProvider.getColumnIndex(listCol, "parent");
				idx_name = MainDbProvider.getColumnIndex(listCol, "name");
				idx_childs = MainDbProvider.getColumnIndex(listCol, "childs");
			}

			private String[] listCol;
			private int idx_id;
			private int idx_parentId;
			private int idx_name;
			private int idx_childs;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity next() {
				com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity obj = new com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity();
				// The three text columns each become null for NULL; only childs has no null check.
				obj.id = cursor.isNull(idx_id) ? null : cursor.getString(idx_id);
				obj.parentId = cursor.isNull(idx_parentId) ? null : cursor.getString(idx_parentId);
				obj.name = cursor.isNull(idx_name) ? null : cursor.getString(idx_name);
				obj.childs = cursor.getInt(idx_childs);
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity>() {
			@Override
			public Iterator<com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity> iterator() {
				return new PCTValueIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Single-row version of the reader above, with the same four aliases. It returns null for an
	 * empty result and closes its cursor itself.
	 */
	@Override
	public com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity getPCTValueEntity(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		
		try (Cursor cursor = MainDbProvider.query(sql)) {
			
			// Only the first row is mapped, and any rows after it are dropped.
			if (cursor.moveToFirst()) {
				final String[] listCol = cursor.getColumnNames();
				final int idx_id = MainDbProvider.getColumnIndex(listCol, "id");
				final int idx_parentId = MainDbProvider.getColumnIndex(listCol, "parent");
				final int idx_name = MainDbProvider.getColumnIndex(listCol, "name");
				final int idx_childs = MainDbProvider.getColumnIndex(listCol, "childs");
				
				com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity obj = new com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity();
				obj.id = cursor.isNull(idx_id) ? null : cursor.getString(idx_id);
				obj.parentId = cursor.isNull(idx_parentId) ? null : cursor.getString(idx_parentId);
				obj.name = cursor.isNull(idx_name) ? null : cursor.getString(idx_name);
				obj.childs = cursor.getInt(idx_childs);
				return obj;
			} else {
				return null;
			}
		}
	}

	/**
	 * Lazy reader for product filter levels: long ids from ProdCategory_Id, ProdGroup_Id and
	 * ProductType_Id, plus LevelName, MembersCount and Level.
	 */
	@Override
	public ResultSet<ProductFiltersMLValueEntity> getProductFiltersMLValueEntitys(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class ProductFiltersMLValueIterator implements Iterator<ProductFiltersMLValueEntity> {
			
			public ProductFiltersMLValueIterator() {
				listCol = cursor.getColumnNames();
				// These aliases differ from the POS ones: ProdCategory_Id and ProdGroup_Id, but
				// ProductType_Id.
				idx_categoryId = MainDbProvider.getColumnIndex(listCol, "ProdCategory_Id");
				idx_groupId = MainDbProvider.getColumnIndex(listCol, "ProdGroup_Id");
				idx_typeId = MainDbProvider.getColumnIndex(listCol, "ProductType_Id");
				idx_levelName = MainDbProvider.getColumnIndex(listCol, "LevelName");
				idx_membersCount = MainDbProvider.getColumnIndex(listCol, "MembersCount");
				idx_level = MainDbProvider.getColumnIndex(listCol, "Level");
			}

			private String[] listCol;
			private int idx_categoryId;
			private int idx_groupId;
			private int idx_typeId;
			private int idx_levelName;
			private int idx_membersCount;
			private int idx_level;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public ProductFiltersMLValueEntity next() {
				ProductFiltersMLValueEntity obj = new ProductFiltersMLValueEntity();
				// The ids are read as long with no null check, so each row needs all three.
				obj.categoryId = cursor.getLong(idx_categoryId);
				obj.groupId = cursor.getLong(idx_groupId);
				obj.typeId = cursor.getLong(idx_typeId);
				obj.levelName = cursor.isNull(idx_levelName) ? null : cursor.getString(idx_levelName);
				obj.membersCount = cursor.getInt(idx_membersCount);
				obj.level = cursor.getInt(idx_level);
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<ProductFiltersMLValueEntity>() {
			@Override
			public Iterator<ProductFiltersMLValueEntity> iterator() {
				return new ProductFiltersMLValueIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Reads exactly the same six columns as getProductFiltersMLValueEntitys, but maps them into
	 * ProductFiltersTreeListValueEntity.
	 */
	@Override
	public ResultSet<ProductFiltersTreeListValueEntity> getProductFiltersTreeListValueEntitys(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class ProductFiltersTreeListValueIterator implements Iterator<ProductFiltersTreeListValueEntity> {
			
			public ProductFiltersTreeListValueIterator() {
				listCol = cursor.getColumnNames();
				// The alias set is identical to the product filter reader above, so one SQL text
				// can feed either method.
				idx_categoryId = MainDbProvider.getColumnIndex(listCol, "ProdCategory_Id");
				idx_groupId = MainDbProvider.getColumnIndex(listCol, "ProdGroup_Id");
				idx_typeId = MainDbProvider.getColumnIndex(listCol, "ProductType_Id");
				idx_levelName = MainDbProvider.getColumnIndex(listCol, "LevelName");
				idx_membersCount = MainDbProvider.getColumnIndex(listCol, "MembersCount");
				idx_level = MainDbProvider.getColumnIndex(listCol, "Level");
			}

			private String[] listCol;
			private int idx_categoryId;
			private int idx_groupId;
			private int idx_typeId;
			private int idx_levelName;
			private int idx_membersCount;
			private int idx_level;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public ProductFiltersTreeListValueEntity next() {
				ProductFiltersTreeListValueEntity obj = new ProductFiltersTreeListValueEntity();
				// The field mapping matches the product filter reader above, line for line.
				obj.categoryId = cursor.getLong(idx_categoryId);
				obj.groupId = cursor.getLong(idx_groupId);
				obj.typeId = cursor.getLong(idx_typeId);
				obj.levelName = cursor.isNull(idx_levelName) ? null : cursor.getString(idx_levelName);
				obj.membersCount = cursor.getInt(idx_membersCount);
				obj.level = cursor.getInt(idx_level);
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<ProductFiltersTreeListValueEntity>() {
			@Override
			public Iterator<ProductFiltersTreeListValueEntity> iterator() {
				return new ProductFiltersTreeListValueIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Unlike the lazy readers, this one reads every row before returning, so the cursor is closed
	 * when the method ends and the caller gets a list that does not depend on it.
	 */
	@Override
	public List<CustomFilterModel> getCustomFilterModels(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		
		try (Cursor cursor = MainDbProvider.query(sql)) {
			
			// Indices are resolved before the loop, even when the result turns out to be empty.
			final List<CustomFilterModel> value = new ArrayList<>();
			final String[] listCol = cursor.getColumnNames();
			final int idx_mFilterId = MainDbProvider.getColumnIndex(listCol, "Id");
			final int idx_mFilterName = MainDbProvider.getColumnIndex(listCol, "FilterName");
			final int idx_mFilter = MainDbProvider.getColumnIndex(listCol, "Filter");
			final int idx_mFilterPrepared = MainDbProvider.getColumnIndex(listCol, "FilterPrepared");
			
			// A freshly returned cursor sits before the first row, so the first moveToNext lands
			// on row 0. The loop stops when moveToNext returns false.
			while (cursor.moveToNext()) {
				CustomFilterModel obj = new CustomFilterModel();
				// Id goes to an int with no null check, and the three text columns may be null.
				obj.mFilterId = cursor.getInt(idx_mFilterId);
				obj.mFilterName = cursor.isNull(idx_mFilterName) ? null : cursor.getString(idx_mFilterName);
				obj.mFilter = cursor.isNull(idx_mFilter) ? null : cursor.getString(idx_mFilter);
				obj.mFilterPrepared = cursor.isNull(idx_mFilterPrepared) ? null : cursor.getString(idx_mFilterPrepared);
				value.add(obj);
			}
			// Callers cannot add or remove entries. An empty result gives an empty list, never
			// null.
			return Collections.unmodifiableList(value);
		}
	}

	/**
	 * Lazy reader for favorite filters: four nullable text columns plus IsDefault, which is kept
	 * as a nullable Integer.
	 */
	@Override
	public ResultSet<FavoriteFilterEntity> getFavoriteFilterEntitys(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(sql);
		
		cursor.moveToFirst();
		
		class FavoriteFilterIterator implements Iterator<FavoriteFilterEntity> {
			
			public FavoriteFilterIterator() {
				listCol = cursor.getColumnNames();
				// Five aliases are resolved: FilterTag, FilterId, FilterName, FilterExpression and
				// IsDefault.
				idx_mFilterTag = MainDbProvider.getColumnIndex(listCol, "FilterTag");
				idx_mFilterId = MainDbProvider.getColumnIndex(listCol, "FilterId");
				idx_mFilterName = MainDbProvider.getColumnIndex(listCol, "FilterName");
				idx_mFilterExpression = MainDbProvider.getColumnIndex(listCol, "FilterExpression");
				idx_mIsDefault = MainDbProvider.getColumnIndex(listCol, "IsDefault");
			}

			private String[] listCol;
			private int idx_mFilterTag;
			private int idx_mFilterId;
			private int idx_mFilterName;
			private int idx_mFilterExpression;
			private int idx_mIsDefault;

			@Override
			public boolean hasNext() {
				return !cursor.isAfterLast();
			}

			@Override
			public FavoriteFilterEntity next() {
				FavoriteFilterEntity obj = new FavoriteFilterEntity();
				obj.mFilterTag = cursor.isNull(idx_mFilterTag) ? null : cursor.getString(idx_mFilterTag);
				obj.mFilterId = cursor.isNull(idx_mFilterId) ? null : cursor.getString(idx_mFilterId);
				obj.mFilterName = cursor.isNull(idx_mFilterName) ? null : cursor.getString(idx_mFilterName);
				obj.mFilterExpression = cursor.isNull(idx_mFilterExpression) ? null : cursor.getString(idx_mFilterExpression);
				// IsDefault keeps NULL apart from zero: NULL gives null, 0 gives Integer 0, and 1
				// gives Integer 1.
				obj.mIsDefault = cursor.isNull(idx_mIsDefault) ? null : (Integer) cursor.getInt(idx_mIsDefault);
				cursor.moveToNext();
				return obj;
			}
		};
		
		return new ResultSet<FavoriteFilterEntity>() {
			@Override
			public Iterator<FavoriteFilterEntity> iterator() {
				return new FavoriteFilterIterator();
			}

			@Override
			public void close() {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		};
	}

	/**
	 * Single-row version of the favorite reader, with the same five aliases and null checks. It
	 * returns null when no row matches.
	 */
	@Override
	public FavoriteFilterEntity getFavoriteFilterEntity(final String sql) {
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		
		try (Cursor cursor = MainDbProvider.query(sql)) {
			
			// Only the first matching row is mapped. The try-with-resources block closes the
			// cursor on both the found and the not-found path.
			if (cursor.moveToFirst()) {
				final String[] listCol = cursor.getColumnNames();
				final int idx_mFilterTag = MainDbProvider.getColumnIndex(listCol, "FilterTag");
				final int idx_mFilterId = MainDbProvider.getColumnIndex(listCol, "FilterId");
				final int idx_mFilterName = MainDbProvider.getColumnIndex(listCol, "FilterName");
				final int idx_mFilterExpression = MainDbProvider.getColumnIndex(listCol, "FilterExpression");
				final int idx_mIsDefault = MainDbProvider.getColumnIndex(listCol, "IsDefault");
				
				FavoriteFilterEntity obj = new FavoriteFilterEntity();
				obj.mFilterTag = cursor.isNull(idx_mFilterTag) ? null : cursor.getString(idx_mFilterTag);
				obj.mFilterId = cursor.isNull(idx_mFilterId) ? null : cursor.getString(idx_mFilterId);
				obj.mFilterName = cursor.isNull(idx_mFilterName) ? null : cursor.getString(idx_mFilterName);
				obj.mFilterExpression = cursor.isNull(idx_mFilterExpression) ? null : cursor.getString(idx_mFilterExpression);
				// The same IsDefault rule applies as in the lazy reader, so null means the column
				// was NULL, not zero.
				obj.mIsDefault = cursor.isNull(idx_mIsDefault) ? null : (Integer) cursor.getInt(idx_mIsDefault);
				return obj;
			} else {
				return null;
			}
		}
	}

}
