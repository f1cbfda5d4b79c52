/*
 * Seeds one category with two groups, one with Status 2 and one with Status 9, plus one type under
 * the first group. It then walks the tree a level at a time, passing the ids read from each
 * level's rows into the next query.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import static org.junit.Assert.assertEquals;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The product tree of the order's filter page: categories expand into their
 * groups and groups into their types, each row carrying its parents' ids for the order list.
 */
@RunWith(RobolectricTestRunner.class)
public class DbProductFilterTest {

    @Before
    public void setUp() {
        MainDbFixture.create();
        MainDbProvider.execSQL("INSERT INTO tblProductCategory(ProdCategory_Id, ProdCategoryName, SortOrder, Status) VALUES(1, 'Drinks', 1, 2)");
        MainDbProvider.execSQL("INSERT INTO tblProductGroups(ProdGroup_Id, ProdGroupName, SortOrder, ProdCategory_Id, Status) VALUES(10, 'Juice', 1, 1, 2)");
        // Group 11 carries Status 9; getGroups returning a single row shows it is left out of the
        // tree.
        MainDbProvider.execSQL("INSERT INTO tblProductGroups(ProdGroup_Id, ProdGroupName, SortOrder, ProdCategory_Id, Status) VALUES(11, 'Old', 2, 1, 9)");
        MainDbProvider.execSQL("INSERT INTO tblProductTypes(ProductType_Id, ProdTypeName, ProdGroup_Id, SortOrder, Status) VALUES(100, 'Apple', 10, 1, 2)");
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
    }

    @Test
    public void treeExpandsCategoryToGroupToType() {
        List<ProductTreeListModel> categories = DbProductFilter.getCategories(2);
        assertEquals(1, categories.size());
        ProductTreeListModel category = categories.get(0);
        // A category row has no group of its own, and its groupId is Long.MAX_VALUE rather than
        // zero or a real id.
        assertEquals(Long.MAX_VALUE, category.groupId);

        List<ProductTreeListModel> groups = DbProductFilter.getGroups(category.categoryId, 3);
        assertEquals(1, groups.size());
        assertEquals(2, groups.get(0).level);

        List<ProductTreeListModel> types = DbProductFilter.getTypes(groups.get(0).categoryId, groups.get(0).groupId);
        assertEquals(1, types.size());
        assertEquals(100, types.get(0).typeId);
        // tblProductTypes is seeded with no category column, so the categoryId 1 on the type row
        // comes from the category id passed to getTypes and from group 10.
        assertEquals(1, types.get(0).categoryId);
        assertEquals(3, types.get(0).level);
    }
}
