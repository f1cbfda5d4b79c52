package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;

/**
 * Where RequiredEvalPhotoController steers the user (FP type, FP, standard and target), what is
 * still required there, and whether that differs from the place asked about.
 */
public class RequiredStandartParams {
    public String FPType_Id;
    public String FP_Id;
    public int MS_Id;
    public TargetType targetType;
    public boolean wasChanged;
    public Enforcement enforcement = new Enforcement();

    public RequiredStandartParams(String fpTypeId, String fpId, int msId, TargetType targetType) {
        FPType_Id = fpTypeId;
        FP_Id = fpId;
        MS_Id = msId;
        this.targetType = targetType;
    }

    /**
     * What is still required: evaluations not filled in, and photos before or after the visit.
     */
    public static class Enforcement {
        public boolean hasNotCheckEvaluations;
        public RequiredPhotoInfo mRequiredPhotoInfo = new RequiredPhotoInfo(false, false);

        /**
         * The message that tells the user what to complete before moving on, 0 when nothing is
         * required.
         */
        public int getMoveMessageId() {
            if (hasNotCheckEvaluations) {
                return R.string.msg_merchandising_fill_required_evaluations;
            } else if (mRequiredPhotoInfo.mStartRequired) {
                return R.string.msq_merchandising_warning_force_make_photo_before_visit;
            } else if (mRequiredPhotoInfo.mEndRequired) {
                return R.string.msq_merchandising_warning_force_make_photo_after_visit;
            }
            return 0;
        }
    }
}
