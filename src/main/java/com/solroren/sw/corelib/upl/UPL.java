/*
 * Supplies Drawable badges for UPL highlighting from three providers that are created lazily and
 * shared through static fields. A round provider and a pentagon provider draw the shapes, and a
 * highlight provider looks up the highlight items to draw. Each public method asks the highlight
 * provider for an item or list, then renders it with one of the drawable providers, returning null
 * when the lookup returns null. As an XBinder, onCreate rebuilds the highlight provider on a
 * background thread when the database is open. All three providers are created inside synchronized
 * static methods, so callers share one instance of each.
 */
package com.solroren.sw.corelib.upl;

import android.app.Service;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.XBinder;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.upl.enums.EUplType;

import java.util.HashSet;
import java.util.List;

public class UPL extends XBinder {
    private static UPLDrawableProviderRound mUPLProviderRound;
    private static UPLDrawableProviderPentagon mUPLProviderPentagon;
    private static UPLHilightProvider mUPLHilightProvider;

    /**
     * Passing reset=true drops the cached provider so its data is reloaded; if the database is
     * closed, the first getter call builds the provider lazily instead.
     */
    @Override
    public void onCreate(Service service) {
        Log.v("UPL", "onCreate");
        // The rebuild runs off the calling thread at minimum priority, so onCreate returns before
        // init has finished.
        if (MainDbProvider.isOpened()) {
            // rebuild the highlight provider in the background
            Thread thread = new Thread(() -> getUplHilightProviderImpl(true));
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * Static synchronized methods lock on UPL.class, so concurrent first calls create only one
     * provider, built with the application context.
     */
    private static synchronized UPLDrawableProviderRound getUplProviderRound() {
        if (mUPLProviderRound == null) {
            mUPLProviderRound = new UPLDrawableProviderRound(CoreApplication.getContext());
        }
        return mUPLProviderRound;
    }

    private static synchronized UPLDrawableProviderPentagon getUplProviderPentagon() {
        if (mUPLProviderPentagon == null) {
            mUPLProviderPentagon = new UPLDrawableProviderPentagon(CoreApplication.getContext());
        }
        return mUPLProviderPentagon;
    }

    /**
     * The normal lookup path never resets, so it reuses whatever instance exists.
     */
    private static UPLHilightProvider getUplHilightProvider() {
        return getUplHilightProviderImpl(false);
    }

    /**
     * init runs while the class lock is held, so a caller that arrives during the background
     * rebuild waits until it completes.
     */
    private static synchronized UPLHilightProvider getUplHilightProviderImpl(boolean reset) {
        if (reset) {
            mUPLHilightProvider = null;
        }
        if (mUPLHilightProvider == null) {
            mUPLHilightProvider = new UPLHilightProvider(CoreApplication.getContext());
            mUPLHilightProvider.init();
        }
        return mUPLHilightProvider;
    }

    public static Drawable getUPLDrawableRound(int color, int letterColor) {
        return getUplProviderRound().getUPLDrawable(color, letterColor);
    }

    public static Drawable getUPLDrawablePentagon(boolean addAdditionalLine, List<UPLHilightProvider.UPLHilightItem> highlightHeights) {
        return getUplProviderPentagon().getUPLDrawable(addAdditionalLine, highlightHeights);
    }

    public static UPLHilightProvider.UPLHilightItem getUPLHilightItem(String objectId, int descrCode) {
        return getUplHilightProvider().getByItemId(objectId, descrCode);
    }

    public static Drawable getUPLSPHighlightPentagon(int uplId, EUplObjectType objType) {
        List<UPLHilightProvider.UPLHilightItem> uplspList = getUplHilightProvider().getUPLSPList(uplId, objType);
        // A null list produces no drawable, and these badges are drawn without the additional
        // line.
        if (uplspList != null) {
            return getUPLDrawablePentagon(false, uplspList);
        } else {
            return null;
        }
    }

    public static Drawable getUPLProdsHilightPentagon(int objType, boolean addAdditionalLine, HashSet<Integer> idAddProps) {
        List<UPLHilightProvider.UPLHilightItem> uplHighlightList = getUplHilightProvider().getUPLHighlightList(objType, idAddProps);
        if (uplHighlightList != null){
            return getUPLDrawablePentagon(addAdditionalLine, uplHighlightList);
        } else {
            return null;
        }
    }

    public static Drawable getUPLPriceCutHilightPentagon(String pprKey, boolean addAdditionalLine, HashSet<Integer> idAddProps) {
        // Price-cut highlights are looked up by the pprKey with a null second argument.
        List<UPLHilightProvider.UPLHilightItem> uplHighlightList = getUplHilightProvider().getHighlightsList(EUplType.eUplPriceCut, null, pprKey, idAddProps);
        if (uplHighlightList != null){
        return getUPLDrawablePentagon(addAdditionalLine, uplHighlightList);} else {
            return null;
        }
    }

    public static Drawable getUPLHilightRound(EUplObjectType objectType, String nodeId, HashSet<Integer> idAddProps) {

        UPLHilightProvider.UPLHilightItem uplHilightItem = getUplHilightProvider().getUPL(objectType, nodeId, idAddProps);

        if (uplHilightItem != null) {

            // The item's foreColor becomes the round badge's color and its backColor becomes the
            // letter color.
            int colorValue = uplHilightItem.foreColor;
            int letterColorValue = uplHilightItem.backColor;
            return getUPLDrawableRound(colorValue, letterColorValue);
        }

        return null;
    }

    public static Drawable getUPLHilightPentagon(EUplObjectType objectType, String nodeId, HashSet<Integer> idAddProps) {

        List<UPLHilightProvider.UPLHilightItem> pentagonStructureHightlights = getUplHilightProvider().getUPLList(objectType, nodeId, idAddProps);

        if (pentagonStructureHightlights != null) {
            return getUPLDrawablePentagon(false, pentagonStructureHightlights);
        }

        return null;
    }

    /**
     * Nothing is released, so the static providers outlive the service.
     */
    @Override
    public void onDestroy() {
    }
}
