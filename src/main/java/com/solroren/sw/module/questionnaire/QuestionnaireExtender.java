/*
 * Lets list callers ask, for each row position, whether a questionnaire already has a response and
 * whether it uses a cycle.
 */
package com.solroren.sw.module.questionnaire;

public interface QuestionnaireExtender {
    /**
     * Tells if questionnaire at specified position has response.
     *
     * @param position position
     * @return true if questionnaire has response
     */
    boolean hasActualResponse(int position);

    /**
     * @return false if questionnaire is bound to Outlet Request entity
     */
    boolean useCycle(int position);
}
