package com.solroren.sw.SWE.visit.navigation.merchendising.photo.content;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;

/**
 * Photos of one facing place taken in the visit, before (page 0) and after (page 1) the work on
 * it. Extras: "KEY_OLCARD_ID" (visit card), "FpId" (facing place), "ContentType" (1 opens the
 * after page).
 */
public class MerchContentActivity extends AppCompatActivity {

    private static final String SQL_FACING_PLACE_NAME = "SELECT FP_ShortName FROM tblFacingPlaces WHERE FP_Id=?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_view);

        long olCardId = getIntent().getLongExtra("KEY_OLCARD_ID", -1);
        String fpId = getIntent().getStringExtra("FpId");
        int page = getIntent().getIntExtra("ContentType", 0) == 1 ? 1 : 0;

        String name = MainDbProvider.queryForString(SQL_FACING_PLACE_NAME, fpId);
        setTitle(name != null ? name : getString(R.string.label_merchandising_facing_places_photos_title));

        ViewPager pager = findViewById(R.id.content_pager);
        TabLayout tabs = findViewById(R.id.content_tab_layout);
        pager.setAdapter(new MerchContentPagerAdapter(getSupportFragmentManager(), this, olCardId, fpId, true));
        tabs.setupWithViewPager(pager);
        if (savedInstanceState == null) {
            pager.setCurrentItem(page, false);
        }
    }
}
