package com.solroren.sw.core.singel_view;

public class SingleViewOwnerFragment extends androidx.fragment.app.Fragment {}
