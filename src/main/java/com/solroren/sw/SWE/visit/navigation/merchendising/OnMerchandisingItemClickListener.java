package com.solroren.sw.SWE.visit.navigation.merchendising;

import android.view.View;

/**
 * Taps on the rows of the merchandising list (facing places with their standards, or standards
 * with their facing places).
 */
public interface OnMerchandisingItemClickListener {
    /** A standard of a facing place, in the facing place view. */
    void onFacingPlaceClick(String fpTypeId, String fpId, String msId, boolean isRequired);

    /** A facing place of a standard, in the standard view. */
    void onStandardClick(String fpTypeId, String fpId, String msId, boolean isRequired);

    /** The photos of a facing place taken in the visit. */
    void onFacingPlaceContentClick(View view, String fpId);

    /** The picture of a facing place. */
    void onFacingPlacePhotoClick(View view, String fpId);

    /** The picture of a standard. */
    void onStandardContentClick(String standardId);

    /** The description of a standard. */
    void onStandardCommentClick(String comment);

    /** The content files of a facing place and standard. */
    void onContentClick(String facingPlaceId, String visitMerchStandartsId);
}
