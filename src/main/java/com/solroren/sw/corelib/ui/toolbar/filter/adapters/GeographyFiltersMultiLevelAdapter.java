/*
 * Builds a drill-down geography filter list. The adapter shows GeographyValueModel rows, and its
 * DataProvider fills SQL templates over tblGeography to load either the root nodes or the children
 * of one node. When isLimitedOutlets is set, only nodes that contain outlets listed in
 * tmpOutletsIds are kept. Each model carries a name, guid, parent, child count and level, and can
 * be copied through a Parcel or JSON. getZeroNode picks the top of the tree once per provider, and
 * its level 0 makes getItems load the root query.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.GeographyValueEntity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class GeographyFiltersMultiLevelAdapter extends MLAdapter<GeographyFiltersMultiLevelAdapter.GeographyValueModel>
{
	public GeographyFiltersMultiLevelAdapter(Context context, final boolean isLimitedOutlets) {
		super(context, new DataProvider(isLimitedOutlets));
	}

	public GeographyValueModel getZeroNode() {
		return mDataProvider.getZeroNode();
	}

	@Override
	protected void bindView(View view, int position) {
		// Sets the row label from the model's name, then lets MLAdapter finish binding the row.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.mValue.setText(getItem(position).getName());
		super.bindView(view, position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).mId;
	}

	public static class GeographyValueModel implements IMLWValueModel
	{
		/**
		 * Set whenever an instance is built, so a model rebuilt from a Parcel or from JSON gets a
		 * fresh value and does not keep the earlier one.
		 */
		private static final AtomicLong sNextId = new AtomicLong();
		public final long mId = sNextId.incrementAndGet();
		private String mName;
		private String mGuid;
		private String mParentId;
		private int mChildCount;
		private int mLevel;

		public GeographyValueModel() {
		}

		public GeographyValueModel(GeographyValueEntity entity) {
			mName = entity.mName;
			mGuid = entity.mGuid;
			mParentId = entity.mParentId;
			mChildCount = entity.mChildCount;
			mLevel = entity.mLevel;
		}

		@Override
		public String getId() {
			return mGuid;
		}

		@Override
		public int getChildCount() {
			return mChildCount;
		}

		@Override
		public boolean hasParent() {
			// Root rows from getFirstLevelQuery select a null ParentId, so they report no parent.
			return mParentId != null;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The reading constructor depends on this order: three strings first, then two ints.
			dest.writeStringArray(new String[] { mName, mGuid, mParentId });
			dest.writeIntArray(new int[] { mChildCount, mLevel });
		}

		public static final Parcelable.Creator<GeographyValueModel> CREATOR = new Parcelable.Creator<GeographyValueModel>()
		{
			@Override
			public GeographyValueModel createFromParcel(Parcel in) {
				return new GeographyValueModel(in);
			}

			@Override
			public GeographyValueModel[] newArray(int size) {
				return new GeographyValueModel[size];
			}
		};

		private GeographyValueModel(Parcel in) {
			// The arrays are sized to match what writeToParcel wrote, because readStringArray and
			// readIntArray fill arrays that already exist.
			String[] buffStrings = new String[3];
			in.readStringArray(buffStrings);
			mName = buffStrings[0];
			mGuid = buffStrings[1];
			mParentId = buffStrings[2];
			int[] buffInts = new int[2];
			in.readIntArray(buffInts);
			mChildCount = buffInts[0];
			mLevel = buffInts[1];
		}

		@Override
		public JSONObject getJsonValue() throws JSONException {
			JSONObject value = new JSONObject();
			// These keys are the ones parseModel reads back.
			value.put("GeographyName", mName);
			value.put("GeographyId", mGuid);
			value.put("ParentId", mParentId);
			value.put("ChildCount", mChildCount);
			value.put("Level", mLevel);
			return value;
		}

		@Override
		public FilterValueModel parseModel(JSONObject object) {
			// A null object gives an empty model with null strings and zero counts.
			GeographyValueModel model = new GeographyValueModel();
			if (object != null) {
				model.mName = object.optString("GeographyName", null);
				model.mGuid = object.optString("GeographyId", null);
				model.mParentId = object.optString("ParentId", null);
				model.mChildCount = object.optInt("ChildCount");
				model.mLevel = object.optInt("Level");
			}
			return model;
		}

		@Override
		public String getSQL() {
			return null;
		}

		@Override
		public Object getPreviousState() {
			return null;
		}

		@Override
		public String getFilterTextValue() {
			return getName();
		}
	}

	static class DataProvider implements IDataProvider<GeographyValueModel>
	{
		/**
		 * The bracketed placeholders are filled by string replace. ChildCount counts the rows
		 * whose ParentId equals this row's GeographyId.
		 */
		private static final String SQL_CMD_GEOGRAPHY = "SELECT " +
				"g1.GeographyId, g1.GeographyName, g1.ParentId, g1.Level, " +
				"(SELECT COUNT(*) FROM tblGeography g2 WHERE g1.GeographyId = g2.ParentId) ChildCount " +
				"FROM tblGeography g1 " +
				"WHERE [condition] " +
				"[ol_ids_condition] " +
				"ORDER BY g1.GeographyName";
		/**
		 * Keeps a node only if that node, or a node below it by TreeNodeHierarchy prefix, holds an
		 * outlet listed in tmpOutletsIds.
		 */
		private static final String SQL_CMD_GEOGRAPHY_BY_OUTLETS = "AND " +
				"(SELECT 1 FROM tblGeography g WHERE g.TreeNodeHierarchy LIKE g1.TreeNodeHierarchy||'%' " +
				"AND g.GeographyId IN (SELECT DISTINCT o.GeographyId FROM [outletGeoTable] o, tmpOutletsIds i " +
				"WHERE o.Ol_id=i.OL_Id))";

		private boolean mIsLimitedOutlets;
		private GeographyValueModel geographyValueModel;

		public DataProvider(boolean isLimitedOutlets) {
			mIsLimitedOutlets = isLimitedOutlets;
		}

		private static List<GeographyValueModel> loadList(String sql) {
			return FiltersDao.get()
					.getGeographyValueModels(sql)
					.asList(GeographyValueModel::new);
		}

		private String getOutletGeoTable() {
			// The preference decides whether outlet geographies are read from the territories
			// table or from the outlets table.
			return Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get() ? "tblGeographyTerritories": "tblOutlets";
		}

		/**
		 * A level-0 item, either a real root or the synthetic "all" node, reloads the first level.
		 * Any other item queries its children by guid, so a guid of a'b becomes g1.ParentId =
		 * 'a''b'.
		 */
		@Override
		public List<GeographyValueModel> getItems(GeographyValueModel item) {
			// quotes in the id are doubled so it stays a single SQL literal
			String sql = (item.mLevel == 0) ? getFirstLevelQuery() :
					SQL_CMD_GEOGRAPHY.replace("[condition]", String.format(Locale.UK, "g1.ParentId = '%s'",
							String.valueOf(item.mGuid).replace("'", "''")));
			// The outlet clause is added after the condition is filled, in both branches. When
			// outlets are not limited, the placeholder is removed.
			return loadList(sql.replace("[ol_ids_condition]",
					(mIsLimitedOutlets? SQL_CMD_GEOGRAPHY_BY_OUTLETS.replace("[outletGeoTable]", getOutletGeoTable()) : "")));
		}

		@Override
		public GeographyValueModel getZeroNode() {
			// The result is cached for the life of the provider, so later calls skip the query.
			if (geographyValueModel == null) {
				List<GeographyValueModel> list = loadList(getFirstLevelQuery().
					replace("[ol_ids_condition]", (mIsLimitedOutlets ?
						SQL_CMD_GEOGRAPHY_BY_OUTLETS.replace("[outletGeoTable]", getOutletGeoTable()) : "")));
				// With three roots, the zero node is a synthetic "all" node with guid fakeId and a
				// child count of 3. With no roots, its count is 0. With exactly one root, that
				// root itself becomes the zero node.
				if (list.size() != 1) {
					GeographyValueModel node = new GeographyValueModel();
					node.mGuid = "fakeId";
					node.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
					node.mLevel = 0;
					node.mChildCount = list.size();
					geographyValueModel = node;
				} else {
					geographyValueModel = list.get(0);
				}
			}
			return geographyValueModel;
		}

		/**
		 * A root is a row whose ParentId matches no existing GeographyId. The second replace
		 * changes only the selected column, so roots carry a null ParentId.
		 */
		private String getFirstLevelQuery() {
			return SQL_CMD_GEOGRAPHY
					.replace("[condition]", "NOT EXISTS(SELECT 1 FROM tblGeography p WHERE p.GeographyId=g1.ParentId)")
					.replace("g1.ParentId,", "null ParentId,");
		}

		@Override
		public List<GeographyValueModel> getParents(GeographyValueModel childItem) {
			return null;
		}
	}
}
