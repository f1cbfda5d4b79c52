/*
 * Tests the investment classification tree and the classification filter on the investment list
 * against a freshly created main database, with no screens. setUp seeds two root nodes: Equipment,
 * with a child Coolers and a grandchild Small coolers, and Marketing. Each node gets one
 * investment. The test walks the tree through ClassificationFiltersAdapter.DataProvider. It then
 * builds investment lists through DbInvestment with no filter, with Coolers picked, and after a
 * reset.
 */
package com.solroren.sw.supervisor.investment;

import static org.junit.Assert.assertEquals;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.investment.InvestmentModel;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.supervisor.investment.db.ClassificationValueModel;
import com.solroren.sw.supervisor.investment.db.DbInvestment;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Event execution, investment page: the classification filter offers the top classifications,
 * then a node's children, and picking a node lists the investments of that node and of all its
 * descendants.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class InvestmentClassificationFilterTest {

    @Before
    public void setUp() {
        // The database must exist before the seed rows are inserted; tearDown closes it after each
        // test.
        MainDbFixture.create();
        MainDbProvider.execSQL("INSERT INTO tblInvestmentClassification (InvestmentClassificationId, ParentId, Name) VALUES"
                + " (1, NULL, 'Equipment'), (2, 1, 'Coolers'), (3, 2, 'Small coolers'), (4, NULL, 'Marketing')");
        // One investment per node: A at Equipment (1), B at Coolers (2), C at Small coolers (3)
        // and D at Marketing (4), all with Status 2.
        MainDbProvider.execSQL("INSERT INTO tblInvestments (InvestmentId, InvestmentClassificationId, Name, Price, Unit_Id, Status) VALUES"
                + " ('A', 1, 'Rack', 10, 1, 2), ('B', 2, 'Cooler', 20, 1, 2), ('C', 3, 'Mini cooler', 30, 1, 2), ('D', 4, 'Poster', 5, 1, 2)");
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
    }

    @Test
    public void aPickedClassificationListsItsSubtree() {
        ClassificationFiltersAdapter.DataProvider provider = new ClassificationFiltersAdapter.DataProvider();
        // The zero node is the tree's top, so its items are the two nodes with a NULL ParentId,
        // Equipment first.
        List<ClassificationValueModel> roots = provider.getItems(provider.getZeroNode());
        assertEquals(2, roots.size());
        ClassificationValueModel equipment = roots.get(0);
        assertEquals("Equipment", equipment.getName());
        // Only direct children count: Coolers is counted, Small coolers is not.
        assertEquals(1, equipment.getChildCount());
        ClassificationValueModel coolers = provider.getItems(equipment).get(0);
        assertEquals("Coolers", coolers.getName());

        // no classification picked: every investment
        InvestmentsListState state = new InvestmentsListState();
        // An empty state lists all four seeded investments.
        assertEquals(4, DbInvestment.createInvestmentsList(state).getItems().size());

        // as InvestmentFragment.onFilterSelected stores the picked node
        state.mCurrentClassificationGuid = coolers.getId();
        // Picking Coolers (id 2) lists B at node 2 and C at node 3, whose parent is 2. A at the
        // parent node and D in the other tree are left out.
        assertEquals(listOf("Cooler", "Mini cooler"), names(DbInvestment.createInvestmentsList(state).getItems()));

        // reset clears the picked node, so the list goes back to all four.
        state.reset();
        assertEquals(4, DbInvestment.createInvestmentsList(state).getItems().size());
    }

    private static List<String> listOf(String... names) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, names);
        return list;
    }

    private static List<String> names(List<InvestmentModel> items) {
        List<String> list = new ArrayList<>();
        for (InvestmentModel item : items)
            list.add(item.mName);
        // Sorting makes the comparison independent of the order in which the query returns rows.
        Collections.sort(list);
        return list;
    }
}
