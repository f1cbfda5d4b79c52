package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.module.questionnaire.widgets.StringInputWidget;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Filling a questionnaire opened from a visit (issue 17, job 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuestionnaireTestApplication.class)
public class QuestionnaireFillTest {

    @Before
    public void setUp() {
        QuestionnaireTestData.createDb();
        QuestionnaireTestData.visitWithQuestionnaire();
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
    }

    @Test
    public void opensThePageWithOneWidgetPerQuestion() {
        ActivityController<QuestionnairePagerActivity> controller = Robolectric.buildActivity(QuestionnairePagerActivity.class,
                QuestionnaireTestData.visitIntent(RuntimeEnvironment.getApplication())).setup();
        idle();
        QuestionnairePagerActivity activity = controller.get();
        List<StringInputWidget> texts = find(activity.getWindow().getDecorView(), StringInputWidget.class);
        assertNotNull(texts);
        assertEquals(3, texts.size());
    }

    static void idle() {
        for (int i = 0; i < 20; i++) {
            Robolectric.flushBackgroundThreadScheduler();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }
}
